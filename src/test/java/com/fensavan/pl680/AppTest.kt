package com.fensavan.pl680

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** Starts MainActivity as Android would, PlaybackService bound the way the system binds it, with
 *  the stream-server stand-in serving on 127.0.0.1. */
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val ctx: Application = ApplicationProvider.getApplicationContext()
    val server: StreamServer = StreamServer.start(0)
    private var service: ServiceController<PlaybackService>? = null
    var scenario: ActivityScenario<MainActivity>? = null
    val player: Player get() = service!!.get().sessions.first().player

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
        scenario?.close()
        service?.destroy()
        server.stop()
    }

    /** Lets [ms] of the fake clock pass in 10 ms steps, with a little real time for the player's threads. */
    fun pump(ms: Long) {
        repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(1) }
    }

    fun until(what: String, steps: Int = 1500, cond: () -> Boolean) {
        repeat(steps) { if (cond()) return; pump(10); Thread.sleep(2) }
        fail("never: $what")
    }

    fun tap(text: String) = rule.onNodeWithText(text).performClick()
    fun shows(text: String): SemanticsNodeInteraction = rule.onNodeWithText(text).assertExists()
    /** The LCD's station name: the same text as a row's, but not clickable. */
    fun lcd(name: String): SemanticsNodeInteraction = rule.onNode(hasText(name) and !hasClickAction()).assertExists()
    fun link(name: String, path: String) = LinkRec(name, server.url(path))
}
