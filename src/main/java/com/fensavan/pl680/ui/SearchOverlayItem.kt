/*
 * Draws the station at a search-result index as a row, selected when its id matches the current id
 * and starred when the favourites contain it. A star tap toggles that station's favourite.
 */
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
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val s = items[index]
        StationRow(
            station = s,
            index = index,
            selected = s.id == ui.currentId,
            starred = ui.favs.contains(s.id),
            onClick = remember(app, index) {
                {
                    app.playRow(index)
                    app.closeSearch()
                }
            },
            onStarClick = remember(app, s) { { app.toggleFav(s.id) } },
        )
    }
}
