package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.Catalog
import com.fensavan.pl680.Station

// One station's row: index, name, area, tagline, codec badge and star toggle.
@Composable
private fun StationRow(
    station: Station,
    index: Int,
    selected: Boolean,
    starred: Boolean,
    onClick: () -> Unit,
    onStarClick: () -> Unit,
) {
    // Both clickables pass a null indication, so taps show no ripple. The interaction source is
    // remembered so it stays the same object across recompositions.
    Column(
        Modifier
            .fillMaxWidth()
            .then(
                if (selected)
                    Modifier.background(
                        Brush.horizontalGradient(listOf(Color(0xFF33201E), Color(0xFF1A1D20))))
                else Modifier
            )
            .clickable(remember { MutableInteractionSource() }, null, onClick = { onClick() })
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "%02d".format(index + 1),
                color = if (selected) Color(0xFFC6D1C2) else Color(0xFF5C6366),
                fontSize = 7.5.sp,
                fontFamily = mono,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(28.dp),
            )
            Box(
                modifier = Modifier.size(4.dp).clip(RoundedCornerShape(2.dp)).background(
                    if (selected) C.red else Color(0xFF3A3F42)
                )
            )
            Spacer(Modifier.width(9.dp))
            // The weight lets this column take only the width left over, so the badge and star
            // always keep their size. Long names are ellipsized instead.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = station.name,
                    color = if (selected) Color(0xFFF4F5EF) else Color(0xFFE2E5DF),
                    fontSize = 12.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(1.dp))
                Row {
                    Text(
                        text = Catalog.areaOf(station),
                        color = Color(0xFFA08D88),
                        fontSize = 9.sp,
                        maxLines = 1,
                    )
                    Text(" · ", color = C.textMono, fontSize = 9.sp)
                    Text(
                        text = Catalog.tagline(station),
                        color = C.textMono,
                        fontSize = 9.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(Modifier.width(6.dp))
            MiniBadge(
                text = Catalog.codecOf(station),
                fg = if (station.hls) Color(0xFFD3A08F) else Color(0xFF7D8487),
                border = if (station.hls) Color(0xFF4A2622) else Color(0xFF23282A),
            )
            // The star has its own clickable, nested inside the row's clickable. Compose gives the
            // tap to this inner handler, so starring a station does not also select it.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clickable(remember { MutableInteractionSource() }, null, onClick = { onStarClick() }),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (starred) "★" else "☆",
                    color = if (starred) C.redText else Color(0xFF6F7679),
                    fontSize = 13.sp,
                )
            }
        }
        // A 1dp divider under each row, tinted when the row is selected.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(if (selected) Color(0xFF3A2624) else C.rowLine)
        )
    }
}
