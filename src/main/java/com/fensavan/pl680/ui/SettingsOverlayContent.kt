/*
 * Lays out the settings panel body: a title row, two labelled groups of toggle rows, and a footer
 * with the close key. Each row shows its current flag from ui.settings and, on tap, sends the
 * option key and the negated flag to app.setOption, so a new value appears only once an updated
 * UiState recomposes this function. The children go straight into the caller's layout, so the
 * caller's container decides how the rows and spacers stack.
 */
package com.fensavan.pl680.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

/** Body of the settings panel: playback and tuning toggles plus the close key. */
@Composable
fun SettingsOverlayContent(ui: UiState, app: RadioApp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("设置", color = Color(0xFFD9DDDA), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // weight(1f) takes the leftover width and pushes the English label to the row's right
        // edge.
        Spacer(Modifier.weight(1f))
        Text("SETTINGS", color = Color(0xFF8A3A33), fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 1.2.sp)
    }

    Spacer(Modifier.height(10.dp))
    Text("播放", color = C.redText, fontSize = 6.2.sp, fontFamily = mono, letterSpacing = 1.2.sp)
    Spacer(Modifier.height(3.dp))
    SetRow("启动后自动播放", "AUTOPLAY ON LAUNCH", ui.settings.autoplay, { app.setOption("autoplay", !ui.settings.autoplay) })
    SetRow("接着上次电台", "RESUME LAST STATION", ui.settings.resume, { app.setOption("resume", !ui.settings.resume) })
    SetRow("后台继续播放", "PLAY IN BACKGROUND", ui.settings.background, { app.setOption("background", !ui.settings.background) })

    Spacer(Modifier.height(12.dp))
    Text("调谐", color = C.redText, fontSize = 6.2.sp, fontFamily = mono, letterSpacing = 1.2.sp)
    Spacer(Modifier.height(3.dp))
    SetRow("随机播放", "SHUFFLE", ui.settings.shuffle, { app.setOption("shuffle", !ui.settings.shuffle) })
    SetRow("失败自动换台", "SKIP DEAD STATIONS", ui.settings.skip, { app.setOption("skip", !ui.settings.skip) })

    Spacer(Modifier.height(14.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("FENSAVAN PL-680 · 本地记忆", color = C.textFaint, fontSize = 6.2.sp, fontFamily = mono)
        Spacer(Modifier.weight(1f))
        // The fixed 74 dp width keeps the key a set size while the spacer before it absorbs the
        // rest of the row.
        KeyCap("完成", Modifier.width(74.dp), height = 30.dp, fontFamily = FontFamily.Default, fontSize = 10.sp, onClick = { app.closeSettings() })
    }
}
