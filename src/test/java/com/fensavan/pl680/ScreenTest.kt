/*
 * Drives the radio screen as a user would, through AppTest's tap, type and label helpers, and
 * checks the text on screen together with what Store has saved. Most tests launch with a prepared
 * Saved, and quiet turns skip off because catalogue streams cannot be reached here, so a failure
 * would otherwise move the LCD on. The restart test rebuilds the activity to read everything back
 * from Store.
 */
package com.fensavan.pl680

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screen: browse, favourites, search, filter, direct links, settings, persistence, back. */
@RunWith(RobolectricTestRunner::class)
class ScreenTest : AppTest() {
    private val quiet = Settings(skip = false)
    /**
     * The first clickable empty star is the top row's favourite toggle; the filled ★ is left to
     * the star key.
     */
    private fun starFirstRow() = rule.onAllNodes(hasText("☆") and hasClickAction()).onFirst().performClick()

    @Test fun navChipsSwitchTheListTitleAndCount() {
        // The recents hold an unknown id: its chip still counts 3, while the list shows only 2.
        launch(Saved(favs = listOf("bj-news"), recents = listOf("sh-news", "gone", "bj-news")))
        chip("中国电台", names.size); chip("我的收藏", 1); chip("最近播放", 3); chip("我的直链", 0)
        label("电台库"); label("${names.size} 个")
        tap("我的收藏"); label("我的收藏"); label("1 个"); shows("北京新闻广播 FM100.6")
        tap("最近播放"); label("最近播放"); label("2 个"); shows("东广新闻台")
        tap("我的直链"); label("我的直链"); label("0 个"); shows("还没有直链 · 点右上「＋ 直链」添加")
        tap("中国电台"); label("电台库")
    }

    @Test fun rowStarAndStarKeyToggleFavourites() {
        launch(Saved(settings = quiet))
        starFirstRow()
        chip("我的收藏", 1)
        tap("我的收藏"); shows(names[0])
        // Unstarring the only favourite empties this view, which then shows the no-match message.
        tap("★"); shows("没有匹配的电台 · 换个关键词试试"); chip("我的收藏", 0)
        // Tapping a row plays it, so ★ then toggles the playing station, and Store saves the
        // favourites at once.
        tap("中国电台"); tap("北京故事广播")
        tap("★"); assertEquals(listOf("bj-story"), Store(ctx).load().favs); chip("我的收藏", 1)
        tap("★"); assertEquals(emptyList<String>(), Store(ctx).load().favs)
    }

    @Test fun searchFiltersPlaysAndCloses() {
        launch(Saved(settings = quiet))
        // The magnifier opens a search overlay listing the whole catalogue as results.
        magnifier(); shows("点击即收听"); shows("${names.size} 个结果")
        type(0, "北京"); shows("2 个结果")
        // A Latin word also finds two stations, so the search looks beyond the Chinese names.
        type(0, "crosstalk"); shows("2 个结果")
        type(0, "没有这个台"); shows("0 个结果"); shows("没有匹配的电台 · 换个关键词试试")
        // × clears the query, bringing back the placeholder and all results.
        tap("×"); shows("搜索电台 / 城市 / 频段"); shows("${names.size} 个结果")
        type(0, "故事广播"); tap("安徽故事广播")
        // Picking a result closes the overlay and starts tuning that station.
        gone("点击即收听"); label("安徽故事广播"); label("正在连接…")
        magnifier(); tap("取消"); gone("点击即收听")
    }

    @Test fun filterChipsNarrowTheListResetAndClose() {
        launch()
        // Each chip toggles, so a second tap restores the full count.
        tap("分类 BAND"); shows("AREA")
        tap("相声"); label("2 个")
        tap("相声"); label("${names.size} 个")
        chip("全国", 4); chip("北京", 2); chip("华南", 2)
        tap("华南"); label("2 个")
        tap("华南"); label("${names.size} 个")
        // Filters combine: 华南 together with 音乐 leaves one station.
        tap("华南"); tap("音乐"); label("1 个")
        tap("重置"); label("${names.size} 个")
        tap("完成"); gone("AREA")
        tap("分类 BAND"); tap("华中"); label("2 个")
        // A tap above the panel closes it but keeps the filter it set.
        rule.onRoot().performTouchInput { click(Offset(centerX, height * 0.1f)) }   // above the panel
        gone("AREA"); label("2 个")
    }

    @Test fun directLinksAreCheckedAddedFirstAndPlayed() {
        launch()
        tap("我的直链"); tap("＋ 直链"); shows("添加直链电台")
        // With an empty URL nothing is added and the dialog stays open.
        tap("添加并播放"); shows("添加直链电台")
        // Field 1 is the URL and field 0 the name; a non-http(s) scheme is refused with a message.
        type(1, "ftp://127.0.0.1/x"); tap("添加并播放"); label("地址需 http(s)")
        val first = server.url("/live.wav")
        type(1, first); tap("添加并播放")
        // An unnamed link is shown by its URL.
        gone("添加直链电台"); label("1 个"); label(first); onAir()
        // The ?2 query makes a distinct URL, and so a distinct link id.
        tap("＋ 直链"); type(0, "第二台"); type(1, server.url("/live.wav?2")); tap("添加并播放")
        // New links go first: the row numbered 01 is the second one, and Store keeps that order.
        label("2 个"); rule.onNode(hasText("01") and hasText("第二台")).assertExists(); label("第二台")
        assertEquals(listOf("第二台", ""), Store(ctx).load().links.map { it.name })
        tap("＋ 直链"); tap("取消"); gone("添加直链电台")
    }

    @Test fun settingsSwitchesFlipAndPersist() {
        launch()
        tap("SET"); shows("SETTINGS")
        // Each row is paired with its Settings default; every tap must flip it, and Store must end
        // with all five flipped.
        val rows = listOf("启动后自动播放" to true, "接着上次电台" to true, "后台继续播放" to true, "随机播放" to false, "失败自动换台" to true)
        for ((row, was) in rows) {
            rule.onNode(hasText(row) and hasText(if (was) "ON" else "OFF")).assertExists()
            tap(row)
            rule.onNode(hasText(row) and hasText(if (was) "OFF" else "ON")).assertExists()
        }
        assertEquals(Settings(autoplay = false, resume = false, background = false, shuffle = true, skip = false), Store(ctx).load().settings)
        tap("完成"); gone("SETTINGS")
    }

    @Test fun favouritesRecentsLinksVolumeAndSettingsSurviveARestart() {
        launch(Saved(settings = quiet))
        starFirstRow()
        // Playing this row and, below, adding and playing a link give the two recents counted
        // after the restart.
        tap("北京故事广播")
        tap("+"); label("75")
        setting("随机播放")
        tap("我的直链"); tap("＋ 直链"); type(1, server.url("/live.wav")); tap("添加并播放")
        // Recreating builds a new activity and RadioApp, so everything checked next comes back
        // from Store.
        scenario.recreate(); pump(100)
        chip("我的收藏", 1); chip("最近播放", 2); chip("我的直链", 1)
        label("75"); label(server.url("/live.wav"))
        tap("SET"); rule.onNode(hasText("随机播放") and hasText("ON")).assertExists()
    }

    @Test fun backClosesOverlaysClearsTheQueryThenLeaves() {
        launch()
        // The LCD shows the clock as HH:mm; the time is read before and after, so a minute turning
        // over does not fail the check.
        val before = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        assertTrue(has(before) || has(SimpleDateFormat("HH:mm", Locale.US).format(Date())))
        // Back closes one overlay at a time, then clears the query, and finishes the activity only
        // once nothing is left open.
        tap("SET"); back(); gone("SETTINGS")
        tap("分类 BAND"); back(); gone("AREA")
        magnifier(); type(0, "北京"); label("2 个")
        back(); gone("点击即收听"); label("${names.size} 个")
        back()
        var finishing = false
        scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
