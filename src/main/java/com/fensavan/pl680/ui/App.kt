package com.fensavan.pl680.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensavan.pl680.RadioApp

// ─────────────────────────────────────────────────────────────
// Root: gradient shell with overlays
// ─────────────────────────────────────────────────────────────
@Composable
fun FensavanApp(app: RadioApp) {
    val s = app.ui
    val anyOverlay = app.anyOverlay()
    // Back is consumed only while an overlay is open. Otherwise it falls through to the default
    // back behaviour.
    BackHandler(enabled = anyOverlay) { app.closeOverlays() }

    // Periodic refresh every 15 s. Stops on dispose.
    LaunchedEffect(Unit) {
        // The first tick runs at once, before any delay. The Unit key keeps recompositions from
        // restarting the loop.
        while (true) {
            app.tick()
            kotlinx.coroutines.delay(15_000)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize().background(C.bg)) {
        // Compact layout on screens shorter than 850 dp.
        val compact = maxHeight < 850.dp
        // Insets come before the 8 dp padding, so the gap sits inside the system bars. The clip
        // precedes the gradient, so the background gets rounded corners.
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(8.dp)
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, Color(0xFF070809), RoundedCornerShape(12.dp))
                .background(
                    Brush.verticalGradient(
                        0.0f to C.shellTop, 0.46f to C.shellMid, 1.0f to C.shellBot
                    )
                )
        ) {
            TopStrip(s)
            BezelRow(app, s, compact)
            DeckCard(app, s, compact)
            Spacer(Modifier.height(8.dp))
            // The weight lets the list take the leftover height, which keeps StatusBar at the
            // bottom.
            ListCard(app, s, Modifier.weight(1f))
            StatusBar(s)
        }

        // Overlays come after the Column in the Box, so they draw over the shell. If several are
        // open, the later ones draw on top.
        if (s.settingsOpen) SettingsOverlay(app)
        if (s.filterOpen) FilterOverlay(app)
        if (s.linkOpen) LinkOverlay(app)
        if (s.searchOpen) SearchOverlay(app)
    }
}
