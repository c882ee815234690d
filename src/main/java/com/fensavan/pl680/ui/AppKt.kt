package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

@Composable
fun App(app: RadioApp, state: UiState) {
    // The tab index is saved across recreation. Zero is radio, one is peripherals, and any other
    // value falls to MoreScreen.
    val (tab, setTab) = rememberSaveable { mutableStateOf(0) }
    val tabs = listOf("收音机" to "广播", "蓝牙" to "外设", "设置" to "系统")

    // Box children draw in order, so later ones sit on top. Sheets cover the tabs, and the loader
    // and toast are drawn last so they stay visible above any open sheet.
    Box(Modifier.fillMaxSize().background(C.bg)) {
        Column(Modifier.fillMaxSize()) {
            TopBar()
            Box(Modifier.weight(1f)) {
                when (tab) {
                    0 -> RadioScreen(app, state)
                    1 -> PeripheralsView(app)
                    else -> MoreScreen(app, state)
                }
            }
            Row(
                Modifier.fillMaxWidth().height(46.dp).background(C.panelHi).padding(horizontal = 3.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                tabs.forEachIndexed { i, (zh, en) ->
                    KeyCap(zh, en, Modifier.weight(1f), height = 40.dp, selected = tab == i,
                        fontSize = 9.sp, onClick = { setTab(i) })
                }
            }
        }

        // Each pair holds an open flag and the sheet it shows. A true flag puts the sheet on a
        // full-screen scrim that covers everything drawn before it.
        listOf(state.showWebSearch to { Sheets.WebSearchSheet(app, state) }).forEach { (open, sheet) ->
            if (open) Box(Modifier.fillMaxSize().background(C.scrim)) { sheet() }
        }
        // The sheets below open when their state is set. If several are set at once, the last one
        // drawn is on top.
        state.dlna?.let { d -> Box(Modifier.fillMaxSize().background(C.scrim)) { MediaSheets.DlnaSheet(app, d) } }
        state.format?.let { f -> Box(Modifier.fillMaxSize().background(C.scrim)) { MediaSheets.FormatSheet(app, f) } }
        state.split?.let { s -> Box(Modifier.fillMaxSize().background(C.scrim)) { MediaSheets.SplitSheet(app, s) } }
        state.merge?.let { m -> Box(Modifier.fillMaxSize().background(C.scrim)) { MediaSheets.MergeSheet(app, m) } }
        state.clip?.let { c -> Box(Modifier.fillMaxSize().background(C.scrim)) { MediaSheets.ClipSheet(app, c) } }
        if (state.showBalance) Box(Modifier.fillMaxSize().background(C.scrim)) { MoreSheets.BalanceSheet(app) }
        if (state.showApiCfg) Box(Modifier.fillMaxSize().background(C.scrim)) { MoreSheets.ApiCfgSheet(app, state) }

        // The loader shows whenever the count is above zero, whatever its exact value.
        if (state.loading > 0) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { FensavanLoader(Modifier.size(64.dp)) }
        }
        state.toast?.let { t ->
            Box(Modifier.fillMaxSize().padding(bottom = 56.dp), contentAlignment = Alignment.BottomCenter) {
                Box(
                    Modifier.clip(RoundedCornerShape(4.dp)).background(C.panelHi)
                        .border(1.dp, C.stroke, RoundedCornerShape(4.dp)).padding(horizontal = 14.dp, vertical = 8.dp)
                ) { Text(t, color = C.text, fontSize = 11.sp) }
            }
        }
    }
}

@Composable
private fun ListCard(app: RadioApp, state: UiState, modifier: Modifier = Modifier) {
    val listState = rememberLazyListState()
    // 任何会改变可见列表的操作，都把滚动复位到顶部
    LaunchedEffect(state.nav, state.tag, state.region, state.query) { listState.scrollToItem(0, 0) }

    Box(
        modifier.fillMaxWidth().padding(horizontal = 10.dp).clip(RoundedCornerShape(8.dp))
            .border(1.dp, C.stroke, RoundedCornerShape(8.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFF1A1D20), Color(0xFF15181B)))),
    ) {
        Column(Modifier.fillMaxSize()) {
            // 标题 + 添加直链 + 搜索 + 分类
            Row(
                Modifier.fillMaxWidth().height(34.dp).padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(listTitle(state.nav), color = C.text, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.4.sp)
                Spacer(Modifier.width(6.dp))
                Text(listEn(state.nav), color = C.redText, fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
                Spacer(Modifier.weight(1f))
                Text("${state.pool.size} 个", color = C.textMono, fontSize = 7.sp, fontFamily = mono, maxLines = 1)
                Spacer(Modifier.width(6.dp))
                if (state.nav == 3) {
                    KeyCap("＋ 直链", modifier = Modifier.width(58.dp), height = 22.dp, fontSize = 7.sp,
                        onClick = { app.openLink() }); Spacer(Modifier.width(5.dp))
                }
                SearchKey(state.searchOpen) { app.toggleSearch() }; Spacer(Modifier.width(5.dp))
                // An empty tag and an empty region mean no filter, so the band key is highlighted
                // only when one of them is set.
                val filtered = state.tag.isNotEmpty() || state.region.isNotEmpty()
                KeyCap("分类 BAND", modifier = Modifier.width(72.dp), height = 22.dp, fontSize = 7.sp, selected = filtered,
                    onClick = { app.openFilter() })
            }
            NavRow(app, state)
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF24282B)))

            if (state.pool.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text(
                        if (state.nav == 3) "还没有直链 · 点右上「＋ 直链」添加" else "没有匹配的电台 · 换个关键词试试",
                        color = C.textFaint, fontSize = 10.sp,
                    )
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 2.dp),
                ) {
                    // Keys come from the station id, so row state follows the station when the
                    // pool is reordered. LazyColumn requires unique keys, so two stations with the
                    // same id would fail here.
                    itemsIndexed(state.pool, key = { _, s -> s.id }) { _, s -> StationRow(app, state, s) }
                }
            }
        }
    }
}

/**
 * Nav values above 2 get the direct-link title, matching the nav == 3 checks above.
 */
private fun listTitle(nav: Int) = when (nav) { 0 -> "推荐电台"; 1 -> "分类"; 2 -> "收藏"; else -> "直链列表" }
private fun listEn(nav: Int) = when (nav) { 0 -> "CURATED"; 1 -> "BANDS"; 2 -> "SAVED"; else -> "DIRECT" }
