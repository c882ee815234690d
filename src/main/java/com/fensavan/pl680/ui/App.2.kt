package com.fensavan.pl680.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.UiState

// Top status bar: draws the logo mark, the product name, the online or offline badge and the clock.
@Composable
private fun TopStrip(s: UiState) {
    Row(
        Modifier.fillMaxWidth().height(28.dp)
            .background(Brush.verticalGradient(listOf(Color(0xFF101315), Color(0xFF0C0F10), Color(0xFF0A0C0D))))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // All geometry is a fraction of the canvas size, so the mark scales with the box. At 15dp
        // the stroke is 0.08 × 15 = 1.2dp.
        Canvas(Modifier.size(15.dp)) {
            val w = size.width; val h = size.height; val tint = Color(0xFF767D80)
            drawRoundRect(tint, Offset(w*0.08f, h*0.36f), Size(w*0.74f, h*0.46f),
                cornerRadius = CornerRadius(w*0.10f), style = Stroke(w*0.08f))
            drawLine(tint, Offset(w*0.50f, h*0.36f), Offset(w*0.68f, h*0.12f), strokeWidth = w*0.08f)
            drawCircle(tint, w*0.07f, Offset(w*0.28f, h*0.60f))
        }
        Spacer(Modifier.width(7.dp))
        Text("FENSAVAN", color = Color(0xFFD9DCD7), fontSize = 10.sp,
             fontWeight = FontWeight.Black, letterSpacing = 2.4.sp)
        Spacer(Modifier.width(7.dp))
        // Border comes before padding in the chain, so the outline wraps the text plus its 3dp/1dp
        // inset rather than hugging the glyphs.
        Box(Modifier.border(1.dp, Color(0xFF5A2A24), RoundedCornerShape(1.dp))
            .padding(horizontal = 3.dp, vertical = 1.dp)) {
            Text("PL-680", color = Color(0xFFCF5A4E), fontSize = 6.sp, fontFamily = mono,
                 letterSpacing = 0.8.sp)
        }
        // The weighted spacer takes all leftover width, pushing the dot, status label and clock to
        // the right edge.
        Spacer(Modifier.weight(1f))
        // Corner radius 2dp is half the 4dp side, so the clipped square renders as a circle. A
        // larger dot needs a matching radius.
        Box(Modifier.size(4.dp).clip(RoundedCornerShape(2.dp))
            .background(if (s.online) Color(0xFF9DC59A) else C.red))
        Spacer(Modifier.width(5.dp))
        // The same online flag picks the dot colour above, so the dot and label always agree.
        Text(if (s.online) "在线 ONLINE" else "离线 OFFLINE", color = Color(0xFF8A9194),
             fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        Spacer(Modifier.width(10.dp))
        Text(s.clock, color = C.textFaint, fontSize = 7.sp, fontFamily = mono,
             letterSpacing = 0.5.sp)
    }
}
