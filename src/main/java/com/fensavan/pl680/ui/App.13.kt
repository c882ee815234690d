package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.Catalog
import com.fensavan.pl680.RadioApp

// Filter overlay: a bottom-anchored panel with a header, tag and region chips,
// and the reset and done buttons. Tapping outside the panel closes it.
@Composable
private fun FilterOverlay(app: RadioApp) {
    val ui = app.ui
    val cat = ui.catalog

    // number of stations per region, recomputed when the catalog changes
    val regionCount = remember(cat) {
        // One full catalog scan per region. It runs again only when a different catalog instance
        // arrives, not on every recomposition.
        Catalog.REGIONS.associateWith { r -> cat.count { s -> Catalog.matchesRegion(s, r) } }
    }

    // Tapping anywhere outside the panel closes the overlay. The null indication means no ripple
    // is drawn.
    Box(Modifier.fillMaxSize().background(Color(0x9E040506))
        .clickable(remember { MutableInteractionSource() }, null) { app.closeFilter() },
        contentAlignment = Alignment.BottomCenter) {
        // The empty click handler swallows taps on the panel so they do not fall through to the
        // backdrop and close the overlay.
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .border(1.dp, Color(0xFF0A0C0D), RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .background(Brush.verticalGradient(listOf(C.panelTop, C.panelBot)))
                .clickable(remember { MutableInteractionSource() }, null) { }
                .padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            // header
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionLabel("分类", "BAND")
                Spacer(Modifier.weight(1f))
                Text("×", Modifier.size(26.dp).clickable(remember { MutableInteractionSource() }, null) { app.closeFilter() },
                    color = C.textDim, fontSize = 16.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(10.dp))

            // tag chips
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The chip passes its index to pickTag, while selection compares ui.tag with the
                // tag value itself.
                Catalog.TAGS.forEachIndexed { i, (name, tag) ->
                    FilterChip(name, ui.tag == tag, onClick = { app.pickTag(i) })
                }
            }
            Spacer(Modifier.height(14.dp))
            SectionLabel("地方", "AREA")
            Spacer(Modifier.height(10.dp))

            // region chips with station counts
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Every region has a key in regionCount, so the zero fallback there only satisfies
                // the nullable map lookup.
                Catalog.REGIONS.forEach { r ->
                    FilterChip(r, ui.region == r, count = (regionCount[r] ?: 0).toString(), onClick = { app.pickRegion(r) })
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                KeyCap("重置", Modifier.width(70.dp), h = 30.dp, fontFamily = FontFamily.Default, fontSize = 10.sp, onClick = { app.clearFilters() })
                Spacer(Modifier.weight(1f))
                // Done only closes the overlay. Tag and region picks are already sent to app as
                // each chip is tapped.
                KeyCap("完成", Modifier.width(80.dp), h = 30.dp, fontFamily = FontFamily.Default, fontSize = 10.sp, onClick = { app.closeFilter() })
            }
        }
    }
}
