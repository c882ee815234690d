/*
 * Holds the radio player's whole state as one immutable UiState in a Compose mutable state, and
 * swaps in a modified copy on every action so readers recompose. Construction restores saved
 * preferences and the station catalog, and may arm a one-time startup autoplay. Playback goes
 * through a Media3 MediaController bound asynchronously to PlaybackService; a station requested
 * before the bind completes is parked in pending and played from the connect callback. Player
 * callbacks drive the loading, playing and status fields, and both player errors and a 15-second
 * buffering watchdog can lead to an automatic skip. The visible station list (pool) is recomputed
 * whenever navigation, search, filters, favourites, recents or links change, and most changes are
 * saved through Store.
 */
package com.fensavan.pl680

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Player glue: a small immutable UI snapshot driven by Compose state, a Media3
 *  MediaController bound async to [PlaybackService], persisted prefs, and the
 *  buffer-watchdog + auto-skip logic. */
class RadioApp(private val ctx: Context) {
    private val store = Store(ctx)
    /**
     * Watchdog and skip delays are posted here so they run on the main thread, like the controller
     * callbacks; release() clears every pending post.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Code after a setUi call reads the new snapshot through ui, so a sequence of setUi calls in
     * one method builds on each earlier change.
     */
    private val uiState = mutableStateOf(UiState())
    val ui: UiState get() = uiState.value
    private fun setUi(s: UiState) { uiState.value = s }

    // playback controller (async-bound)
    private var controller: MediaController? = null
    /**
     * Kept so release() can hand the future back to MediaController.releaseFuture even if the bind
     * has not finished.
     */
    private var future: ListenableFuture<MediaController>? = null
    /**
     * Blocks a second buildAsync while one bind is in flight; the callback clears it on both
     * success and failure.
     */
    private var connecting = false
    /**
     * Only the latest request survives, because each call overwrites it.
     */
    private var pending: Station? = null      // play once the controller is ready
    /**
     * Id of the station last handed to the controller; togglePlay uses it to resume instead of
     * reloading, and the paused flag needs it.
     */
    private var playedId: String? = null

    // buffer watchdog + skip guard
    private var bufferWatch: Runnable? = null
    /**
     * Set when a skip is scheduled and cleared when it fires or the player reaches READY, so an
     * error and a watchdog timeout close together schedule only one skip.
     */
    private var skipGuard = false

    // invoked once, on the first play of this instance
    var onFirstPlay: (() -> Unit)? = null
    private var firstPlay = true
    /**
     * Consumed once in the connect callback, and only when no pending station is waiting.
     */
    private var startAutoPlay = false

    init {
        val saved = store.load()
        val catalog = Catalog.load(ctx)
        val lastId = saved.lastId
        val lastFromCatalog = lastId?.let { id -> catalog.firstOrNull { it.id == id }
            ?: saved.links.firstOrNull { "link:" + it.url == id }?.let { Catalog.linkStation(it) } }
        // The last station is restored only with the resume setting on; with no station the band
        // defaults to "FM".
        val current = if (saved.settings.resume) lastFromCatalog else null
        val band = current?.let { Catalog.freqOf(it).second } ?: "FM"
        val initial = UiState(
            catalog = catalog,
            favs = saved.favs.toSet(),
            recents = saved.recents,
            links = saved.links,
            current = current,
            volume = saved.volume,
            settings = saved.settings,
            band = band,
            clock = nowText(),
        ).let { it.copy(pool = poolFor(it)) }
        setUi(initial)
        // Startup autoplay needs both the autoplay setting and a restored station.
        startAutoPlay = saved.settings.autoplay && current != null
    }

    // ---------------- player controller ----------------

    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Paused is shown only after something was played and while not loading, so a stop
            // during buffering does not read as a pause; status checks playing, then loading, then
            // no station.
            setUi(ui.copy(
                playing = isPlaying,
                paused = !isPlaying && playedId != null && !ui.loading,
                status = when {
                    isPlaying -> "正在收听 ON AIR"
                    ui.loading -> "正在连接…"
                    ui.current == null -> "待机 STANDBY"
                    else -> "已暂停 PAUSED"
                },
            ))
        }

        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                // Every buffering entry re-arms the watchdog, so the 15 seconds count from the
                // latest buffering.
                Player.STATE_BUFFERING -> { setUi(ui.copy(loading = true, status = "正在连接…")); armBufferWatch() }
                // Clearing skipGuard lets a later failure skip again.
                Player.STATE_READY -> { cancelBufferWatch(); setUi(ui.copy(loading = false)); skipGuard = false }
                Player.STATE_ENDED -> { cancelBufferWatch(); setUi(ui.copy(playing = false, loading = false, status = "直播中断")) }
                Player.STATE_IDLE -> Unit
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            cancelBufferWatch()
            setUi(ui.copy(playing = false, loading = false, status = "信号中断 NO SIGNAL"))
            autoSkip()
        }
    }

    /**
     * Safe to call repeatedly: it returns while a controller exists or a bind is running.
     */
    fun connect() {
        if (controller != null || connecting) return
        connecting = true
        val token = SessionToken(ctx, ComponentName(ctx, PlaybackService::class.java))
        val f = MediaController.Builder(ctx, token).buildAsync()
        future = f
        f.addListener({
            connecting = false
            try {
                // get() throws if the bind failed; the controller then stays null, so the next
                // playNow calls connect() again.
                val c = f.get()
                controller = c
                c.addListener(listener)
                applyVolume()
                val p = pending
                pending = null
                // A pending station takes precedence over the startup autoplay.
                if (p != null) playNow(p)
                else if (startAutoPlay) {
                    startAutoPlay = false
                    ui.current?.let { playNow(it) }
                }
            } catch (e: Exception) {
                setUi(ui.copy(status = "播放服务不可用"))
            }
        }, ContextCompat.getMainExecutor(ctx))
    }

    fun release() {
        cancelBufferWatch()
        // A skip still pending would otherwise play on through a new controller that nothing
        // releases.
        main.removeCallbacksAndMessages(null)
        controller?.removeListener(listener)
        controller = null
        future?.let { MediaController.releaseFuture(it) }
        future = null
    }

    private fun armBufferWatch() {
        cancelBufferWatch()
        // The runnable drops its own reference first and rechecks loading when it fires; example:
        // buffering at 0 s and still loading at 15 s gives the no-signal status and an autoSkip.
        bufferWatch = Runnable {
            bufferWatch = null
            if (!ui.loading) return@Runnable
            setUi(ui.copy(playing = false, loading = false, status = "信号中断 NO SIGNAL"))
            autoSkip()
        }.also { main.postDelayed(it, 15_000) }
    }
    private fun cancelBufferWatch() { bufferWatch?.let { main.removeCallbacks(it) }; bufferWatch = null }

    /**
     * Does nothing when the skip setting is off or a skip is already scheduled; after one second
     * next() picks from whatever the pool is then.
     */
    private fun autoSkip() {
        if (!ui.settings.skip || skipGuard) return
        skipGuard = true
        main.postDelayed({ skipGuard = false; next() }, 1_000)
    }

    private fun playNow(st: Station) {
        val c = controller
        // Without a controller, the station is remembered and played by the connect callback.
        if (c == null) { pending = st; connect(); return }
        // Drops the previous stream's watchdog before the new item replaces it.
        cancelBufferWatch()
        val item = MediaItem.Builder()
            .setUri(st.url)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(st.name).setArtist("FENSAVAN · 中国网络收音机").build())
        // HLS streams get an explicit MIME type
        if (st.hls || st.url.contains(".m3u8", ignoreCase = true)) {
            item.setMimeType("application/x-mpegURL")
        }
        c.setMediaItem(item.build())
        c.prepare()
        c.play()
        playedId = st.id
        // Loading is set immediately; the later BUFFERING and READY callbacks refine it.
        setUi(ui.copy(loading = true, paused = false, status = "正在连接…"))
        applyVolume()
        if (firstPlay) { firstPlay = false; onFirstPlay?.invoke() }
    }

    private fun applyVolume() {
        // Maps volume 0..100 to 0f..1f, e.g. 35 becomes 0.35; mute forces 0 but keeps the stored
        // volume.
        controller?.volume = if (ui.muted) 0f else ui.volume / 100f
    }

    fun tick() {
        // State changes only when the minute text differs, so frequent ticks cause no extra
        // recomposition.
        val t = nowText(); if (t != ui.clock) setUi(ui.copy(clock = t))
    }
    private fun nowText() = SimpleDateFormat("HH:mm", Locale.US).format(Date())

    // ---------------- pool / persistence ----------------

    private fun find(id: String): Station? = ui.catalog.firstOrNull { it.id == id }
        ?: ui.links.firstOrNull { "link:" + it.url == id }?.let { Catalog.linkStation(it) }

    /**
     * Nav 1 keeps favourites in catalog order, 2 keeps recents in recency order and drops ids that
     * no longer resolve, 3 lists the custom links, and any other value shows the full catalog.
     */
    private fun poolFor(s: UiState): List<Station> {
        val base: List<Station> = when (s.nav) {
            1 -> s.catalog.filter { it.id in s.favs }
            2 -> s.recents.mapNotNull { find(it) }
            3 -> s.links.map { Catalog.linkStation(it) }
            else -> s.catalog
        }
        // The query is trimmed and lowercased, then matched against name, state, tags and province
        // joined together; tag and region filters apply only on nav 0.
        val q = s.query.trim().lowercase()
        return base.filter { st ->
            (q.isEmpty() || (st.name + " " + st.state + " " + st.tags.joinToString(" ") + " " + Catalog.provinceOf(st))
                .lowercase().contains(q)) &&
            (s.nav != 0 || (
                (s.tag.isEmpty() || st.tags.any { t -> t.equals(s.tag, true) }) &&
                (s.region.isEmpty() || Catalog.matchesRegion(st, s.region))
            ))
        }
    }
    /**
     * Every change to an input of poolFor must go through this, or pool goes stale.
     */
    private fun rebuild(s: UiState = ui): UiState = s.copy(pool = poolFor(s))

    private fun persist() {
        // Filters, search and the mute flag are not saved.
        store.save(Saved(ui.favs.toList(), ui.recents, ui.links, ui.volume, ui.settings, ui.current?.id))
    }

    // ---------------- UI actions ----------------

    fun setQuery(q: String) { setUi(rebuild(ui.copy(query = q))) }
    /**
     * Switching views also clears tag, region and query.
     */
    fun pickNav(i: Int) { setUi(rebuild(ui.copy(nav = i, tag = "", region = "", query = ""))) }
    fun pickTag(i: Int) {
        // An index out of range is ignored. Picking the active tag again clears it.
        val g = Catalog.TAGS.getOrNull(i) ?: return; val t = g.second
        setUi(rebuild(ui.copy(tag = if (ui.tag == t) "" else t)))
    }
    fun pickRegion(label: String) {
        setUi(rebuild(ui.copy(region = if (ui.region == label) "" else label)))
    }
    fun clearFilters() { setUi(rebuild(ui.copy(tag = "", region = ""))) }

    fun openSettings() { setUi(ui.copy(settingsOpen = true)) }
    fun toggleSearch() {
        // collapse if already expanded, else expand
        setUi(if (ui.searchOpen) rebuild(ui.copy(query = "", searchOpen = false))
              else ui.copy(searchOpen = true))
    }
    /** Clears & collapses the search bar (restores the pool). */
    fun closeSearch() { if (ui.searchOpen) setUi(rebuild(ui.copy(query = "", searchOpen = false))) }
    fun closeSettings() { setUi(ui.copy(settingsOpen = false)) }
    fun openFilter() { setUi(ui.copy(filterOpen = true)) }
    fun closeFilter() { setUi(ui.copy(filterOpen = false)) }
    fun openLink() { setUi(ui.copy(linkOpen = true)) }
    fun closeLink() { setUi(ui.copy(linkOpen = false)) }
    fun anyOverlay() = ui.settingsOpen || ui.filterOpen || ui.linkOpen || ui.searchOpen

    /** Back-press cascade: close any open bar and clear the search query. */
    fun closeOverlays() {
        setUi(rebuild(ui.copy(query = "", settingsOpen = false, filterOpen = false,
                              searchOpen = false, linkOpen = false)))
    }

    fun setOption(key: String, value: Boolean) {
        val st = when (key) {
            "autoplay" -> ui.settings.copy(autoplay = value)
            "resume" -> ui.settings.copy(resume = value)
            "skip" -> ui.settings.copy(skip = value)
            "shuffle" -> ui.settings.copy(shuffle = value)
            "background" -> ui.settings.copy(background = value)
            else -> ui.settings
        }
        // An unknown key leaves the settings unchanged but still saves them.
        setUi(ui.copy(settings = st)); persist()
    }

    /**
     * pos indexes the current pool; a position out of range is ignored.
     */
    fun playRow(pos: Int) { val st = ui.pool.getOrNull(pos) ?: return; select(st, true) }

    private fun select(st: Station, autoplay: Boolean) {
        val band = Catalog.freqOf(st).second
        setUi(ui.copy(current = st, band = band))
        // While the recents view is showing, its order is left alone so the browsed list does not
        // shift; otherwise the id moves to the front, is deduplicated and capped at 40, e.g.
        // [a,b,c] with b selected gives [b,a,c].
        if (ui.nav != 2) {
            val recents = (listOf(st.id) + ui.recents.filter { it != st.id }).take(40)
            setUi(rebuild(ui.copy(recents = recents)))
        }
        persist()
        if (autoplay) playNow(st) else setUi(ui.copy(status = "待机 STANDBY"))
    }

    fun togglePlay() {
        val c = controller
        val cur = ui.current
        // Playing pauses; with no station the first pool row plays; the same loaded station
        // resumes, jumping to the live edge for live items; anything else is loaded afresh.
        when {
            c != null && c.isPlaying -> { c.pause(); setUi(ui.copy(playing = false, paused = true, status = "已暂停 PAUSED")) }
            cur == null -> playRow(0)
            c != null && playedId == cur.id && c.mediaItemCount > 0 -> {
                if (c.isCurrentMediaItemLive) c.seekToDefaultPosition()   // snap live edge
                c.play()
            }
            else -> playNow(cur)
        }
    }

    fun next() = step(1)
    fun prev() = step(-1)
    private fun step(dir: Int) {
        // Pools of zero or one station leave the current station unchanged.
        val list = ui.pool; if (list.size <= 1) return
        // An index of -1 means the current station is not in the pool; forward then goes to 0 and
        // backward to the last entry.
        val idx = list.indexOfFirst { it.id == ui.currentId }
        // Shuffle ignores the direction; a random hit on the current index moves one on, e.g. size
        // 5, index 4 wraps to 0.
        val j = if (ui.settings.shuffle) run {
            if (list.size <= 1) 0 else (Math.random() * list.size).toInt()
                .let { if (it == idx) (it + 1) % list.size else it }
        } else if (dir > 0) { if (idx >= 0 && idx + 1 < list.size) idx + 1 else 0 }
        else { if (idx <= 0) list.size - 1 else idx - 1 }
        select(list[j], true)
    }

    fun adjustVolume(delta: Int) {
        // Clamped to 0..100, e.g. 95 plus 10 gives 100; changing volume also unmutes.
        val v = (ui.volume + delta).coerceIn(0, 100)
        setUi(ui.copy(volume = v, muted = false)); applyVolume(); persist()
    }
    /**
     * Mute is applied to the controller but never persisted.
     */
    fun toggleMute() { setUi(ui.copy(muted = !ui.muted)); applyVolume() }
    fun toggleFav(id: String) {
        val set = ui.favs.toMutableSet()
        // remove() returning false means the id was absent, so it is added instead.
        if (!set.remove(id)) set.add(id)
        setUi(rebuild(ui.copy(favs = set))); persist()
    }

    fun addLink(name: String, url: String) {
        // A blank url is ignored, and one without an http or https scheme only sets a status
        // message.
        val u = url.trim(); if (u.isEmpty()) return
        if (!u.startsWith("http://") && !u.startsWith("https://")) { setUi(ui.copy(status = "地址需 http(s)")); return }
        val rec = LinkRec(name.trim(), u)
        // The same url replaces its older entry and moves to the front, with at most 60 kept.
        val links = (listOf(rec) + ui.links.filter { it.url != u }).take(60)
        // Switches to the links view with filters and search cleared, then selects and plays the
        // new station.
        setUi(rebuild(ui.copy(links = links, nav = 3, tag = "", region = "", query = "", linkOpen = false)))
        select(Catalog.linkStation(rec), true)
    }

    /** Pauses playback unless background play is enabled. */
    fun pauseForBackground() { if (!ui.settings.background) controller?.pause() }
}
