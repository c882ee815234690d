package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.UiState

@Composable
private fun SearchRow(app: RadioApp, state: UiState, requester: FocusRequester? = null) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp).height(30.dp)
            .clip(RoundedCornerShape(3.dp)).border(1.dp, 0xFF050607.c, RoundedCornerShape(3.dp))
            .background(0xFF0D0F11.c).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Text("SCAN", color = C.redText, fontSize = 6.sp, fontFamily = mono, letterSpacing = 0.6.sp)
        Spacer(Modifier.width(8.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // BasicTextField has no placeholder, so this hint sits beneath it in the same Box and
            // shows only while the query is empty.
            if (state.query.isEmpty()) Text(
                "搜索电台 / 城市 / 频段",
                color = 0xFF5B6265.c,
                fontSize = 10.sp,
                maxLines = 1
            )
            BasicTextField(
                state.query,
                { app.setQuery(it) },
                Modifier.fillMaxWidth().then(requester?.let { Modifier.focusRequester(it) } ?: Modifier),
                textStyle = TextStyle(color = 0xFFE6E9E6.c, fontSize = 10.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                cursorBrush = SolidColor(C.red)
            )
        }
        if (state.query.isNotEmpty()) Box(
            Modifier.size(14.dp).clip(RoundedCornerShape(7.dp))
                .background(0xFF23282B.c)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // Clearing empties the query, which brings back the hint and hides this button
                    // on the next recomposition.
                    app.setQuery("")
                },
            contentAlignment = Alignment.Center
        ) { Text("×", color = 0xFF9AA1A3.c, fontSize = 9.sp) }
    }
}

@Composable
private fun NavRow(app: RadioApp, state: UiState) {
    // Each count is the current size of its list and is rebuilt on every recomposition.
    val items = listOf(
        "中国电台" to state.catalog.size,
        "我的收藏" to state.favs.size,
        "最近播放" to state.recents.size,
        "我的直链" to state.links.size
    )
    LazyRow(
        Modifier.fillMaxWidth().height(32.dp).padding(top = 4.dp),
        contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        itemsIndexed(items) { _, (label, count) ->
            val active = state.allNav[state.nav] == label
            Row(
                Modifier.fillMaxHeight().widthIn(min = 58.dp, max = 84.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (active) 0xFF0B1015.c else 0xFF0A0A11.c)
                    .border(1.dp, if (active) 0xFF005A80.c else 0xFF151521.c, RoundedCornerShape(3.dp))
                    .clickable { app.setNav(label) }.padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f lets the label shrink and ellipsize within the 58–84 dp width, so the
                // count pill always stays visible.
                Text(
                    label,
                    color = if (active) 0xFFC5CEDA.c else 0xFF44445D.c,
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                GhostPill("$count")
            }
        }
    }
}
