package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

// Stacks the speaker, the LCD panel and the keypad in a padded, bordered card.
@Composable
private fun DeckCard(app: RadioApp, state: UiState, compact: Boolean) {
    // Modifier order matters: the first padding is an outer margin, clip precedes the background
    // so the gradient gets rounded corners, and the last padding insets the content 8dp inside the
    // border.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, C.stroke, RoundedCornerShape(8.dp))
            .background(Brush.verticalGradient(listOf(C.cardTop, C.cardBot)))
            .padding(8.dp),
    ) {
        // Smaller speaker grille in compact layouts
        Speaker(if (compact) 50.dp else 62.dp)
        // Panel and keypad take the same compact flag as the speaker, so all three switch sizes
        // together.
        LcdPanel(state, compact)
        Keypad(app, state, compact)
    }
}
