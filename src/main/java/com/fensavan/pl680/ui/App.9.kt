package com.fensavan.pl680.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// A small round-cornered key with a gradient face, edge border and click handling,
// showing a magnifying-glass icon drawn on its canvas.
@Composable private fun SearchKey(active: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(3.dp)
    // Clickable without an indication, using its own interaction source.
    val interactionSource = remember { MutableInteractionSource() }
    // Clip comes before background so the gradient follows the rounded corners. Only the top
    // colour changes when active.
    Box(
        Modifier.size(30.dp, 22.dp).clip(shape)
            .background(Brush.verticalGradient(listOf(
                if (active) C.keyActiveTop else C.keyTop, C.keyBot)))
            .border(1.dp, C.keyEdge, shape)
            .clickable(interactionSource, null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Canvas(Modifier.size(11.dp)) {
            val ic = if (active) C.keyTextActive else C.keyText
            // Ring and handle share this width, converted to pixels for the current density.
            val w = 1.2f.dp.toPx()
            // Lens ring and handle
            drawCircle(ic, radius = size.minDimension * 0.30f,
                center = Offset(size.width * 0.42f, size.height * 0.42f), style = Stroke(w))
            // The handle starts where the ring crosses the 45° diagonal: on 11dp, 4.62 + 3.3/√2 ≈
            // 6.95dp. It ends at 10.23dp, and its 0.6dp round cap stays inside 11dp.
            drawLine(ic,
                Offset(size.width * 0.63f, size.height * 0.63f),
                Offset(size.width * 0.93f, size.height * 0.93f), w, cap = StrokeCap.Round)
        }
    }
}
