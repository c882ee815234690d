/*
 * Renders the body of a dialog for adding a station by direct stream link: a header row, a hint
 * line, two text fields and a cancel/confirm button row. The fields read and write the
 * caller-owned name and link states directly, so typed text lives outside this function and
 * survives recomposition. Cancel calls app.closeLink(). Confirm hands the current name and link
 * values to app.addLink. The siblings are emitted without a container of their own, so the
 * caller's layout arranges them.
 */
package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensavan.pl680.RadioApp

@Composable
internal fun LinkOverlayContent(name: MutableState<String>, link: MutableState<String>, app: RadioApp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("添加直链电台", color = Color(0xFFD9DDDA), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // The weighted spacer takes all free width, pushing the English tag to the right edge.
        Spacer(Modifier.weight(1f))
        Text("DIRECT LINK", color = Color(0xFF8A3A33), fontSize = 6.5.sp, letterSpacing = 1.2.sp, fontFamily = mono)
    }
    Spacer(Modifier.height(8.dp))
    Text("支持 http/https 的 mp3 / aac / m3u8 直播地址", color = Color(0xFF6B7275), fontSize = 9.sp)
    Spacer(Modifier.height(10.dp))
    // The placeholder marks the name as optional; whatever is typed, even empty, goes to addLink
    // unchanged.
    FieldBox(name.value, { name.value = it }, "名称（可留空）", small = false)
    Spacer(Modifier.height(8.dp))
    FieldBox(link.value, { link.value = it }, "https://example.com/live.m3u8", small = true)
    Spacer(Modifier.height(14.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.weight(1f))
        KeyCap("取消", Modifier.width(72.dp), height = 30.dp, fontFamily = FontFamily.Default, fontSize = 10.sp, onClick = { app.closeLink() })
        Spacer(Modifier.width(8.dp))
        // The remembered interaction source persists across recompositions, and with indication
        // set to null the confirm box shows no press ripple.
        val s = remember { MutableInteractionSource() }
        Box(
            Modifier
                .width(96.dp).height(30.dp).clip(RoundedCornerShape(3.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFFD5483A), Color(0xFFB8372C))))
                .border(1.dp, Color(0xFF6D211A), RoundedCornerShape(3.dp))
                .clickable(interactionSource = s, indication = null) {
                    // Values are read at tap time, so the latest typed text is used.
                    app.addLink(name.value, link.value)
                },
            contentAlignment = Alignment.Center,
        ) { Text("添加并播放", color = Color(0xFFFFF4F1), fontSize = 10.sp) }
    }
}
