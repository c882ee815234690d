package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The clip comes before the border so the grille is cut to the same 4.dp rounded corners the
 * border traces. Width follows the parent; only the height comes from the caller.
 */
@Composable
private fun Speaker(height: Dp) = Box(
    Modifier.fillMaxWidth().height(height)
        .clip(RoundedCornerShape(4.dp))
        .border(1.dp, Color(0xFF050606), RoundedCornerShape(4.dp)),
) {
    // Box draws its children in order, so the grille is painted first and the labels sit on top of
    // it.
    Grille(Modifier.fillMaxSize())
    // Both label columns rest on the bottom edge even though their heights differ.
    Row(
        Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Column {
            Text("PL-680", color = Color(0xFFF5F5EF), fontSize = 22.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            Box(
                Modifier
                    .clip(RoundedCornerShape(1.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFFC33A2E), Color(0xFF97271E))))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
            ) { Text("PLL SYNTHESIZED RECEIVER", color = Color(0xFFF4E9E4), fontSize = 4.6.sp, fontFamily = mono, letterSpacing = 0.6.sp) }
        }
        // The weighted spacer takes all leftover width, pushing the right column to the far edge.
        Spacer(Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.End) {
            Text("FM STEREO / LW / MW / SW SSB / AIR", color = Color(0xFFA7ADAE), fontSize = 4.8.sp, fontFamily = mono, letterSpacing = 0.3.sp)
            Text("FENSAVAN", color = Color(0xFFDFE2DD), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 2.6.sp)
        }
    }
}
