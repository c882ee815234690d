package com.fensavan.pl680

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensavan.pl680.stubs.StreamServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/** Starts MainActivity as Android would, PlaybackService bound the way the system binds it, with
 *  the stream-server stand-in serving on 127.0.0.1; then drives the screen as a user does. */
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val ctx: Application = ApplicationProvider.getApplicationContext()
    val server: StreamServer = StreamServer.start(0)
    private var service: ServiceController<PlaybackService>? = null
    lateinit var scenario: ActivityScenario<MainActivity>
    val playbackService: PlaybackService get() = service!!.get()
    val player: Player get() = playbackService.sessions.first().player
    val names: List<String> by lazy { Catalog.load(ctx).map { it.name } }

    fun launch(saved: Saved? = null) {
        saved?.let { Store(ctx).save(it) }
        val cn = ComponentName(ctx, PlaybackService::class.java)
        val sc = Robolectric.buildService(PlaybackService::class.java).create()
        val binder = sc.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(cn))
        shadowOf(ctx).setComponentNameAndServiceForBindService(cn, binder)
        service = sc
        scenario = ActivityScenario.launch(MainActivity::class.java)
        pump(100)
    }

    @After fun stop() {
        if (::scenario.isInitialized) scenario.close()
        service?.destroy()
        server.stop()
    }

    /** Lets [ms] of the fake clock pass in 10 ms steps, with a little real time for the player's threads. */
    fun pump(ms: Long) = repeat((ms / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(1)
    }

    fun until(what: String, cond: () -> Boolean) {
        repeat(1500) { if (cond()) return; pump(10); Thread.sleep(2) }
        fail("never: $what")
    }

    fun has(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    fun shows(text: String): SemanticsNodeInteraction = rule.onAllNodes(hasText(text)).onFirst().assertExists()
    fun gone(text: String) = rule.onNodeWithText(text).assertDoesNotExist()
    /** Taps what a user sees under [text]; an overlay's copy is the last one drawn. */
    fun tap(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
    /** Text that is not part of a key or row: the LCD, titles, read-outs. */
    private fun plain(text: String) = hasText(text) and !hasClickAction()
    fun label(text: String): SemanticsNodeInteraction = rule.onNode(plain(text)).assertExists()
    fun chip(text: String, count: Int) = rule.onNode(hasText(text) and hasText("$count") and hasClickAction()).assertExists()
    fun type(field: Int, text: String) = rule.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
    fun onAir() = until("on air") { has("正在收听 ON AIR") }
    /** The station on the LCD. */
    fun current() = names.firstOrNull { rule.onAllNodes(plain(it)).fetchSemanticsNodes().isNotEmpty() }

    /** The unlabelled controls, in screen order: the POWER button, then the magnifier key. */
    private fun unlabelled(i: Int) =
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config })[i].performClick()
    fun power() = unlabelled(0)
    fun magnifier() = unlabelled(1)
    /** The system back gesture. */
    fun back() { rule.waitForIdle(); scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
    fun setting(text: String) { tap("SET"); tap(text); tap("完成") }
    fun link(name: String, path: String) = LinkRec(name, server.url(path))
}

/** A device's AudioTrack plays its data out in real time; Robolectric's counts it as played as soon
 *  as it is written, so a paused live stream would drain and rebuffer. (robolectric.properties) */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @field:RealObject private lateinit var track: AudioTrack
    private var played = 0.0
    private var last = SystemClock.uptimeMillis()

    @Implementation override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) played += (now - last) * track.sampleRate / 1000.0
        last = now
        played = minOf(played, super.getPlaybackHeadPosition().toDouble())
        return played.toInt()
    }

    @Implementation override fun flush() { super.flush(); played = 0.0 }
}
