/*
 * Holds the radio UI's fixed colours as Compose Color values in one object, so composables in this
 * package can refer to them by name, such as C.redText and C.textFaint in the settings panel.
 */
package com.fensavan.pl680.ui

import androidx.compose.ui.graphics.Color

/** Shared colour palette of the radio UI. */
object C {
    val bg = Color(0xFF0A0B0C)
    val shellTop = Color(0xFF1C1F22)
    val shellMid = Color(0xFF171A1D)
    val shellBot = Color(0xFF131619)
    val red = Color(0xFFE0483C)
    val redText = Color(0xFFFF6A5D)
    val text = Color(0xFFDDE0DB)
    val textSoft = Color(0xFFC2C7C7)
    val textDim = Color(0xFF8D9497)
    val textFaint = Color(0xFF5F6669)
    val textMono = Color(0xFF7B8285)
    val lcdTop = Color(0xFFBDC7B8)
    val lcdMid = Color(0xFFAAB5A4)
    val lcdBot = Color(0xFF97A291)
    val lcdInk = Color(0xFF2B362E)
    val lcdDim = Color(0xFF4B573F)
    val lcdBezel = Color(0xFF0A0C0D)
    val keyTop = Color(0xFF2B3034)
    val keyBot = Color(0xFF191C1F)
    val keyActiveTop = Color(0xFF3A2220)
    val keyActiveBot = Color(0xFF2A1A19)
    val keyEdge = Color(0xFF080A0B)
    val keyText = Color(0xFFC6CBCC)
    val keyTextActive = Color(0xFFFFB3AA)
    val cardTop = Color(0xFF1C1F22)
    val cardBot = Color(0xFF14171A)
    val panelTop = Color(0xFF1F2327)
    val panelBot = Color(0xFF15181B)
    val stroke = Color(0xFF090B0C)
    /**
     * The alpha byte 0x0B out of 0xFF makes this white about 4 percent opaque, so it only faintly
     * lightens whatever it is drawn over.
     */
    val hair = Color(0x0BFFFFFF)
    val rowLine = Color(0xFF1F2326)
}
