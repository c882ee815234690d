package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.UiState

@Composable
private fun LcdPanel(state: UiState, compact: Boolean) {
    // Segment-digit size, smaller in compact mode.
    val sW = if (compact) 30.dp else 33.dp
    val sH = if (compact) 68.dp else 78.dp
    val shape5 = RoundedCornerShape(5.dp)
    // Top padding comes before clip, so the gap stays outside the rounded frame. Clip comes before
    // background, so the bezel fill follows the corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(shape5)
            .border(1.dp, Color(0xFF040505), shape5) // - panel screen frame
            .background(C.lcdBezel)
            .padding(6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(2.dp))
                .background(
                    Brush.verticalGradient(
                        0f to C.lcdTop, 0.46f to C.lcdMid, 1f to C.lcdBot
                    )
                )
                .padding(horizontal = 11.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── status row ──
            Row(
                modifier = Modifier.height(20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                SignalBars(state.playing)
                Spacer(Modifier.width(8.dp))
                // - STEREO badge: thin bordered box with a small
                //   centred label.
                Box(
                    modifier = Modifier
                        .border(1.dp, C.lcdInk.copy(alpha = 0.3f), RoundedCornerShape(1.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "STEREO", color = C.lcdInk, fontSize = 5.4.sp, fontFamily = mono,
                        letterSpacing = 0.8.sp, lineHeight = 6.sp, maxLines = 1
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    state.lcdStatus, color = Color(0xFF3F4C43), fontSize = 6.8.sp,
                    fontFamily = mono, letterSpacing = 0.8.sp, maxLines = 1
                )
                // Takes up all spare width, pinning the clock to the right edge.
                Spacer(Modifier.weight(1f))
                ClockDigits(state.clock)
            }

            // The fixed-height status rows and these spacers keep the panel height the same
            // whatever the text content.
            Spacer(Modifier.height(6.dp))

            // ── big frequency row with decimal point ──
            val f = state.freqDigits
            // Bottom alignment lines the name column up with the digit baseline. The column's 4dp
            // bottom padding lifts the text slightly above it.
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                // freqDigits needs at least four entries; fewer throws when indexed here. The row
                // is fixed-width: 4 × 33 + 9 + 4 × 3 + 10 = 163dp before the name column (151dp
                // when compact).
                SegDigit(f[0], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(3.dp))
                SegDigit(f[1], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(3.dp))
                // - decimal point between the 2nd and 3rd digits,
                //   shown in FM only. It sits near the bottom of the
                //   readout, a tenth of its height up.
                Box(
                    Modifier.width(9.dp).height(sH),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Exact, case-sensitive match; any other mode string leaves the slot empty.
                    if (state.lcdMode == "FM") {
                        // The bottom padding scales with the digit height: 7.8dp at 78dp, 6.8dp at
                        // 68dp.
                        Box(
                            Modifier.align(Alignment.BottomCenter)
                                .padding(bottom = sH * 0.10f)
                                .size(4.dp).clip(RoundedCornerShape(2.dp)).background(C.lcdInk)
                        )
                    }
                }
                Spacer(Modifier.width(3.dp))
                SegDigit(f[2], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(3.dp))
                SegDigit(f[3], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(10.dp))
                // Weight gives this column only the width left after the digits. Single-line
                // ellipsis keeps a long name from pushing the digits or growing the row.
                Column(
                    modifier = Modifier.weight(1f).padding(bottom = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        state.lcdName, color = Color(0xFF253028), fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        state.lcdMeta, color = C.lcdDim, fontSize = 7.sp, fontFamily = mono,
                        textAlign = TextAlign.End,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Spacer(Modifier.height(2.dp))

            // ── bottom status row ──
            Row(
                modifier = Modifier.height(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // - band badge: bordered box around the mode label.
                Box(
                    modifier = Modifier
                        .border(1.dp, Color(0xFF7D887A), RoundedCornerShape(1.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        state.lcdMode, color = C.lcdInk, fontSize = 8.sp,
                        fontWeight = FontWeight.Bold, fontFamily = mono, lineHeight = 9.sp,
                        maxLines = 1
                    )
                }
                // Pushes the range legend to the right edge, opposite the band badge.
                Spacer(Modifier.weight(1f))
                Text(
                    "FM 87.5–108 · MW 522–1620", color = C.lcdDim, fontSize = 6.sp, fontFamily = mono,
                    maxLines = 1
                )
            }
        }
    }
}
