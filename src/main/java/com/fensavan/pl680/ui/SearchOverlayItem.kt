package com.fensavan.pl680.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.Station
import com.fensavan.pl680.UiState

internal class SearchOverlayItem(
    private val items: List<Station>,
    private val ui: UiState,
    private val app: RadioApp,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Active and favourite states are checked by station id, while play goes by position in
        // this list.
        val s = items[index]
        StationRow(
            s = s,
            i = index,
            activeSt = s.id == ui.currentId,
            isFav = ui.favs.contains(s.id),
            onPlay = remember(app, index) {
                {
                    // Playback starts before the search overlay closes, so one tap both plays the
                    // row and dismisses search.
                    app.playRow(index)
                    app.closeSearch()
                }
            },
            onFav = remember(app, s) { { app.toggleFav(s.id) } },
        )
    }
}
