/*
 * Draws the navigation filter chip at a list index. The chip is on when the UI's nav value equals
 * that index, shows the count as trailing text and is capped at 24 dp wide. A tap passes the index
 * to the app's nav picker.
 */
package com.fensavan.pl680.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

internal class NavRowItem(
    private val items: List<Pair<String, Int>>,
    private val ui: UiState,
    private val app: RadioApp,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Each pair is a label and its count; for example, the pair ("Jazz", 12) shows Jazz with a
        // trailing 12.
        val (label, count) = items[index]
        FilterChip(
            label = label,
            on = ui.nav == index,
            trailing = count.toString(),
            maxWidth = 24.dp,
            onClick = remember(app, index) {
                {
                    app.pickNav(
                        index,
                    )
                }
            },
        )
    }
}
