package com.fensavan.pl680.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

// The radio's key panel: volume, station navigation, favourite, play/pause,
// mute, settings and the status / volume readouts.
@Composable
private fun Keypad(app: RadioApp, state: UiState, tiny: Boolean) {
    // Compact layouts use shorter key heights.
    val keyH = if (tiny) 32.dp else 36.dp
    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        // 上一排: 音量- / 音量+ / 上一台 / 下一台 / 收藏
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each press changes volume by 5.
            KeyUnit("[音量−]", "−", Modifier.weight(1f), false, keyH) { app.adjustVolume(-5) }
            KeyUnit("[音量+]", "+", Modifier.weight(1f), false, keyH) { app.adjustVolume(5) }
            KeyUnit("[上一台]", "<<", Modifier.weight(1f), false, keyH) { app.prev() }
            KeyUnit("[下一台]", ">>", Modifier.weight(1f), false, keyH) { app.next() }
            // The star lights only when a station is current and its id is in favs; with no
            // current station the null comparison with true gives false.
            KeyUnit("[收藏当前台]", "★", Modifier.weight(1f), state.currentId?.let { state.favs.contains(it) } == true, keyH) {
                // With no current station the tap does nothing.
                state.currentId?.let { app.toggleFav(it) }
            }
        }
        Spacer(Modifier.height(6.dp))
        // PLAY 大键
        KeyCap(label = if (state.playing) "|| PAUSE" else "> PLAY", modifier = Modifier.fillMaxWidth(), h = if (tiny) 36.dp else 40.dp, on = state.playing, size = 12.sp) { app.togglePlay() }
        Spacer(Modifier.height(6.dp))
        // 底排: 静音 / 设置 / 状态 / VOL 旋钮
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            KeyCap("MUTE", Modifier.width(68.dp), 30.dp, on = state.muted, size = 9.sp) { app.toggleMute() }
            Spacer(Modifier.width(7.dp))
            KeyCap("SET", Modifier.width(68.dp), 30.dp, on = state.settingsOpen, size = 9.sp) { app.openSettings() }
            // This weighted spacer takes the leftover width, pushing the status text and knob to
            // the right edge.
            Spacer(Modifier.weight(1f))
            // 播放状态指示
            Text(
                if (state.playing) "● ON AIR" else "○ STANDBY",
                color = if (state.playing) Color(0xFFCF5A4E) else Color(0xFF4C5254),
                fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.6.sp,
            )
            Spacer(Modifier.width(10.dp))
            // VOL 旋钮（静音时归零）
            Knob(value = if (state.muted) 0 else state.volume, modifier = Modifier.size(34.dp))
            Spacer(Modifier.width(5.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("VOL", color = C.textFaint, fontSize = 5.2.sp, fontFamily = mono, letterSpacing = 0.6.sp)
                // While muted this shows "MUTE" in place of the volume number.
                Text(if (state.muted) "MUTE" else "${state.volume}", color = C.textDim, fontSize = 8.sp, fontFamily = mono)
            }
        }
    }
}

/**
 * Any nav value other than 1–3 falls back to the station library title; keep this numbering in
 * step with listEn.
 */
private fun listTitle(nav: Int) = when (nav) { 1 -> "我的收藏"; 2 -> "最近播放"; 3 -> "我的直链"; else -> "电台库" }
private fun listEn(nav: Int) = when (nav) { 1 -> "FAVORITES"; 2 -> "RECENT"; 3 -> "LINKS"; else -> "MEMORY" }
