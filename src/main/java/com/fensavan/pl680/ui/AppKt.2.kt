package com.fensavan.pl680.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensavan.pl680.RadioApp

// Settings overlay: a scrim that closes the settings screen, holding the settings panel card.
@Composable
private fun SettingsOverlay(app: RadioApp) {
    val ui = app.ui
    // remember keyed on app keeps one dismiss callback across recompositions, creating a new one
    // only when app changes.
    Scrim(onDismiss = remember(app) { app::closeSettings }) {
        PanelCard(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 26.dp),
            content = { SettingsOverlayPanel(ui, app) }
        )
    }
}
