package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.UiState

@Composable
private fun StatusBar(s: UiState) {
    Row(
        Modifier.fillMaxWidth().height(22.dp).background(Color(0xFF101214)).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("FENSAVAN PL-680", color = Color(0xFFAEB4B3), fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        Spacer(Modifier.width(6.dp)); Text("·", color = Color(0xFF6F7679), fontSize = 6.5.sp, fontFamily = mono); Spacer(Modifier.width(6.dp))
        // The dot turns red whenever s.online is false.
        Box(Modifier.size(4.dp).clip(RoundedCornerShape(2.dp)).background(if (s.online) Color(0xFF9DC59A) else C.red))
        Spacer(Modifier.width(5.dp))
        Text("radio-browser.info", color = Color(0xFF6F7679), fontSize = 6.5.sp, fontFamily = mono)
        // The weighted spacer pushes the last label to the right edge.
        Spacer(Modifier.weight(1f))
        Text("本地记忆 · 直连", color = Color(0xFF666D70), fontSize = 6.5.sp, fontFamily = mono)
    }
}

@Composable
private fun Scrim(onClick: () -> Unit, imeAware: Boolean = false, content: @Composable () -> Unit) {
    // Remembered so the same interaction source is kept across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val base = Modifier.fillMaxSize().background(Color(0x9E040506))
    // imePadding comes after background, so the dim still covers the whole screen while the
    // content centres in the space above the keyboard. With indication null, tapping the backdrop
    // calls onClick without a ripple.
    val mod = (if (imeAware) base.imePadding() else base).clickable(interactionSource = interaction, indication = null, onClick = onClick)
    Box(mod, contentAlignment = Alignment.Center) { content() }
}

@Composable
private fun PanelCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    // Clip comes first so the gradient fill stays inside the rounded corners. The card's own
    // clickable takes taps inside it, so they never reach an enclosing clickable such as the Scrim
    // backdrop.
    Column(
        modifier
            .clip(RoundedCornerShape(9.dp))
            .border(1.dp, Color(0xFF0A0C0D), RoundedCornerShape(9.dp))
            .background(Brush.verticalGradient(listOf(C.panelTop, C.panelBot)))
            // Consumes taps on the card without any visual feedback.
            .clickable(interactionSource = interaction, indication = null, onClick = {})
            .padding(16.dp)
    ) { content() }
}
