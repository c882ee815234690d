/*
 * Checks the rules the app rests on, without a screen: how Catalog reads the bundled stations.json
 * and derives province, region, frequency and codec from a station; how Store round-trips Saved
 * through shared preferences; and how RadioApp's ui.pool combines the chosen nav, query, tag and
 * region. The tests read the real bundled asset, so ids such as bj-news must exist there.
 */
package com.fensavan.pl680

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that playback and the screen rest on: the catalogue, the store and RadioApp's list. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val catalog = Catalog.load(ctx)
    /**
     * A bare Station whose id defaults to its name, with no tags and not custom, so Catalog's
     * rules see only name, state and stream fields.
     */
    private fun st(name: String, state: String = "", id: String = name, url: String = "", hls: Boolean = false,
                   bitrate: Int = 0, codec: String = "") = Station(id, name, url, emptyList(), state, codec, bitrate, hls)

    @Test fun catalogueLoadsTheBundledFileWithItsFallbacks() {
        // Parses the asset directly: equal counts show Catalog drops or adds no entry, and the set
        // check shows the ids are unique.
        val raw = JSONArray(ctx.assets.open("stations.json").bufferedReader().readText())
        assertEquals(raw.length(), catalog.size)
        assertEquals(catalog.size, catalog.map { it.id }.toSet().size)
        val bj = catalog.first { it.id == "bj-news" }
        assertEquals("http://live.bjradio.example.cn/news/64k.mp3", bj.url)            // urlResolved wins
        assertEquals("http://live.bjradio.example.cn/story/48k.aac", catalog.first { it.id == "bj-story" }.url)   // blank urlResolved
        val untagged = catalog.first { it.id == "hn-xiaoxiang" }
        assertEquals(emptyList<String>(), untagged.tags)
        assertEquals("中国电台", Catalog.tagline(untagged))
    }

    @Test fun provinceAndRegion() {
        assertEquals("上海", Catalog.provinceOf(st("南京路之声", state = "上海")))   // state before a city in the name
        // With no state, the province comes from a city in the name; with neither it is empty, and
        // an empty province falls in area 全国.
        assertEquals("江苏", Catalog.provinceOf(st("南京音乐台")))
        assertEquals("", Catalog.provinceOf(st("Radio X")))
        assertEquals("全国", Catalog.areaOf(st("Radio X")))
        // A CNR-named station with state 北京 matches both 全国 and 北京, while one placed only by a
        // city in its name does not match 全国.
        assertTrue(Catalog.matchesRegion(st("CNR 中国之声", state = "北京"), "全国"))
        assertTrue(Catalog.matchesRegion(st("CNR 中国之声", state = "北京"), "北京"))
        assertFalse(Catalog.matchesRegion(st("北京新闻"), "全国"))
        // 合肥 lies in a province of the 江浙皖 group, and 成都 in one outside it.
        assertTrue(Catalog.matchesRegion(st("合肥交通"), "江浙皖"))
        assertFalse(Catalog.matchesRegion(st("成都交通"), "江浙皖"))
    }

    @Test fun frequencyCodecAndDigits() {
        // The frequency follows the id alone: two names with id bj give the same FM value, with
        // two decimals, between 87.5 and 99.95.
        val (fm, band) = Catalog.freqOf(st("北京新闻", id = "bj"))
        assertEquals("FM", band)
        assertTrue(fm.matches(Regex("""\d{2,3}\.\d{2}""")) && fm.toDouble() in 87.5..99.95)
        assertEquals(fm, Catalog.freqOf(st("另一个名字", id = "bj")).first)
        // HLS stations and direct links get band NET and a number from 5900 to 9900 in steps of 5.
        for (s in listOf(st("a", url = "http://x/a.m3u8", hls = true), Catalog.linkStation(LinkRec("", "http://x/b")))) {
            val (net, b) = Catalog.freqOf(s)
            assertEquals("NET", b)
            assertTrue(net.toInt() in 5900..9900 && net.toInt() % 5 == 0)
        }
        // codecOf prefers HLS, then a bitrate as "64k", then the upper-cased codec, and falls back
        // to NET.
        assertEquals("HLS", Catalog.codecOf(st("a", hls = true, bitrate = 64, codec = "aac")))
        assertEquals("64k", Catalog.codecOf(st("a", bitrate = 64, codec = "aac")))
        assertEquals("AAC", Catalog.codecOf(st("a", codec = "aac")))
        assertEquals("NET", Catalog.codecOf(st("a")))
        // digits4 keeps the digits only and makes exactly four, padding with 0 or dropping the
        // rest: 98.5 gives 9,8,5,0 and 12:345 gives 1,2,3,4.
        assertArrayEquals(intArrayOf(9, 8, 5, 0), Catalog.digits4("98.5"))
        assertArrayEquals(intArrayOf(1, 2, 3, 4), Catalog.digits4("12:345"))
    }

    @Test fun storeRoundTripsFallsBackAndClamps() {
        val store = Store(ctx)
        val saved = Saved(listOf("a"), listOf("b", "c"), listOf(LinkRec("n", "http://x")), 35,
            Settings(autoplay = false, resume = false, background = false, shuffle = true, skip = false), "b")
        store.save(saved)
        assertEquals(saved, store.load())
        // Writes raw JSON under the preferences file and key that Store reads, so load sees
        // hand-made input.
        val prefs = ctx.getSharedPreferences("fensavan", Context.MODE_PRIVATE)
        // One malformed part, a link that is not an object, makes load return a default Saved
        // rather than a partial one; out-of-range volumes are clamped into 0..100.
        prefs.edit().putString("json", """{"favs":["a"],"links":["not an object"]}""").commit()
        assertEquals(Saved(), store.load())
        prefs.edit().putString("json", """{"volume":150}""").commit()
        assertEquals(100, store.load().volume)
        prefs.edit().putString("json", """{"volume":-5}""").commit()
        assertEquals(0, store.load().volume)
    }

    @Test fun eachNavHasItsPoolTheQueryAppliesEverywhereFiltersOnlyOnTheLibrary() {
        Store(ctx).save(Saved(favs = listOf("bj-news", "gd-music"), recents = listOf("sh-news", "gone", "bj-story"),
            links = listOf(LinkRec("本机", "http://127.0.0.1/a"))))
        val app = RadioApp(ctx)
        // Nav 0 is the whole catalogue in order, 1 the favourites and 2 the recents in saved
        // order, and 3 the links turned into stations with link:-prefixed ids.
        assertEquals(catalog, app.ui.pool)
        app.pickNav(1); assertEquals(listOf("bj-news", "gd-music"), app.ui.pool.map { it.id })
        // The unknown id gone is dropped from the recents pool, and the order of the rest is kept.
        app.pickNav(2); assertEquals(listOf("sh-news", "bj-story"), app.ui.pool.map { it.id })
        app.pickNav(3); assertEquals(listOf("link:http://127.0.0.1/a"), app.ui.pool.map { it.id })
        // The query applies on every nav: on links it keeps the one named 本机, and on favourites a
        // Latin query still finds bj-news.
        app.setQuery("本机"); assertEquals(1, app.ui.pool.size)
        app.pickNav(1); app.setQuery("Beijing"); assertEquals(listOf("bj-news"), app.ui.pool.map { it.id })
        app.setQuery(""); app.pickTag(1); assertEquals(2, app.ui.pool.size)        // 音乐 is ignored off the library
        // Back on the library, tag 1 keeps only stations tagged music; region 华南 narrows that to
        // gd-music, and tapping tag 1 again drops the tag, leaving both 华南 stations.
        app.pickNav(0); app.pickTag(1); assertTrue(app.ui.pool.all { "music" in it.tags })
        app.pickRegion("华南"); assertEquals(listOf("gd-music"), app.ui.pool.map { it.id })
        app.pickTag(1); assertEquals(listOf("gd-music", "gd-pearl"), app.ui.pool.map { it.id })
        app.setQuery("珠江"); assertEquals(listOf("gd-pearl"), app.ui.pool.map { it.id })
        // clearFilters resets tag and region only; the query has to be cleared on its own.
        app.clearFilters(); app.setQuery(""); assertEquals(catalog, app.ui.pool)
    }
}
