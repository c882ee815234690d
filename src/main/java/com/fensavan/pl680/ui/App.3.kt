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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

/* ─────────────────────────  TOP BEZEL ROW  ───────────────────────── */

@Composable
private fun BezelRow(app: RadioApp, state: UiState, compact: Boolean) {
    // Remembered so the same source survives recomposition. With indication set to null, a tap
    // gives no ripple on the power button.
    val interaction = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .height(if (compact) 38.dp else 42.dp)
            .background(
                Brush.verticalGradient(listOf(Color(0xFF23272B), Color(0xFF1A1D20), Color(0xFF17191C)))
            )
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Power button — tap to toggle playback
        Box(
            Modifier
                .width(if (compact) 62.dp else 72.dp).height(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFFEF5548), Color(0xFFD13A2E), Color(0xFFA92A20))))
                .border(1.dp, Color(0xFF6F1913), RoundedCornerShape(2.dp))
                .clickable(interactionSource = interaction, indication = null) { app.togglePlay() },
        ) {
            // Padding comes before background, so the white stripe is inset 10dp from each side of
            // the button. With a 72dp button it is 52dp wide, centred on a 2dp line.
            Box(Modifier.fillMaxWidth().height(2.dp).align(Alignment.Center).padding(horizontal = 10.dp)
                .background(Brush.horizontalGradient(listOf(Color(0xFFD13A2E), Color.White, Color(0xFFD13A2E)))))
        }
        Spacer(Modifier.width(8.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("电源", color = C.textDim, fontSize = 6.sp, fontFamily = mono, letterSpacing = 1.sp)
            Text("POWER", color = C.textFaint, fontSize = 5.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        }
        // The row is start-arranged, so this weighted spacer takes all leftover width and pushes
        // the brand block against the right edge.
        Spacer(Modifier.weight(1f))
        // End alignment right-aligns both brand lines under each other, whichever one is wider.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            Text("FENSAVAN", color = Color(0xFFF5F5EF), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 3.sp)
            Text("PL-680 · PLL SYNTHESIZED RECEIVER", color = Color(0xFF848B8E), fontSize = 5.2.sp, fontFamily = mono, letterSpacing = 0.6.sp)
        }
    }
}
