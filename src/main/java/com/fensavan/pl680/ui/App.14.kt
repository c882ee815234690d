package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

@Composable
private fun SearchOverlay(app: RadioApp) {
    val s = app.ui
    // remember keeps one requester across recompositions, so SearchRow and the effect above share
    // the same instance.
    val focus = remember { FocusRequester() }
    // The list state is held here, not inside the LazyColumn branch, so it survives while an empty
    // result hides the list.
    val listState = rememberLazyListState()

    // Runs once when the overlay enters composition. Effects run after composition, so SearchRow
    // has already attached this requester to its field; without that attachment requestFocus
    // throws.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // 新查询时列表复位到首行。
    val queryKey = s.query
    // Keyed on the query, so the effect restarts on every change.
    LaunchedEffect(queryKey) { listState.scrollToItem(0) }

    // 半透明覆盖层：避开系统栏与输入法。
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xC2050708))
            .windowInsetsPadding(WindowInsets.systemBars)
            .imePadding()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clip(RoundedCornerShape(9.dp))
                .border(1.dp, Color(0xFF0A0C0D), RoundedCornerShape(9.dp))
                .background(Brush.verticalGradient(listOf(C.panelTop, C.panelBot)))
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                SectionLabel("搜索", "SEARCH")
                // Pushes the cancel key to the right edge.
                Spacer(Modifier.weight(1f))
                // 取消：关闭搜索。
                KeyCap(
                    "取消",
                    onClick = { app.closeSearch() },
                    height = 24.dp,
                    fontFamily = FontFamily.Default, fontSize = 9.sp,
                    modifier = Modifier.width(56.dp)
                )
            }
            Spacer(Modifier.height(8.dp))
            SearchRow(app, s, focus)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    "${s.pool.size} 个结果",
                    color = C.textMono, fontSize = 6.5.sp, fontFamily = mono
                )
                Spacer(Modifier.weight(1f))
                Text("点击即收听", color = C.textFaint, fontSize = 6.5.sp, fontFamily = mono)
            }
            Spacer(Modifier.height(4.dp))
            // 1dp 分隔线。
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF24282B)))

            // An empty pool shows the hint in place of the list. It takes the same weighted space,
            // so the panel height does not change.
            if (s.pool.isEmpty()) {
                // 0 结果：居中提示。
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text("没有匹配的电台 · 换个关键词试试", color = C.textFaint, fontSize = 10.sp)
                }
            } else {
                // weight(1f) gives the list only the height left after the header rows, so it
                // scrolls inside the panel.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 4.dp)
                ) {
                    // Items are keyed by id so rows keep their state when the pool changes; ids
                    // must be unique within the pool, as LazyColumn rejects a repeated key.
                    itemsIndexed(s.pool, key = { _, st -> st.id }) { i, st ->
                        SearchItem(app, s, s.pool, i, st)
                    }
                }
            }
        }
    }
}
