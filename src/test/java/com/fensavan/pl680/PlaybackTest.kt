/*
 * Runs the app end to end against the local stream server. Each test launches with a chosen Saved
 * state, taps the screen through AppTest's helpers, and checks both the LCD labels and the Media3
 * player behind the service. Waits go through pump and until, which advance Robolectric's clock,
 * so timings such as the stall timeout below are counted in fake milliseconds.
 */
package com.fensavan.pl680

import androidx.lifecycle.Lifecycle
import com.fensavan.pl680.stubs.StreamServer
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Playback: launch, play, next / previous, volume, dead station, background. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest : AppTest() {
    /**
     * Recomputed on each read; the URL carries the port that this test instance's StreamServer
     * bound.
     */
    private val live get() = link("本机测试台", "/live.wav")

    @Test fun launchShowsCatalogueThenResumesAndAutoplaysLastStation() {
        launch(Saved(links = listOf(live)))
        chip("中国电台", names.size)
        label("待机 STANDBY"); label("还没开始收听")
        tap("我的直链"); tap("本机测试台"); onAir()
        // Recreating builds a new activity and RadioApp; the station comes back only because the
        // tap stored it as the last one and resume and autoplay default to on.
        scenario.recreate()
        pump(100)
        label("本机测试台")
        onAir()
        assertTrue(player.isPlaying)
    }

    @Test fun tappingARowPlaysItAndPlayAndPowerPauseAndResume() {
        launch(Saved(links = listOf(live, link("HLS 测试台", "/hls/live.m3u8"))))
        tap("我的直链"); tap("本机测试台")
        label("正在连接…")
        onAir()
        assertTrue(player.isPlaying)
        // Only set once the session service has gone to the foreground, which Media3 does while
        // its player plays.
        assertNotNull(shadowOf(playbackService).lastForegroundNotification)   // the media notification
        label("本机测试台"); label("NET")
        tap("|| PAUSE"); label("已暂停 PAUSED"); until("paused") { !player.isPlaying }
        // The pause must hold for a second while the live server keeps sending.
        pump(1000); label("已暂停 PAUSED")
        tap("> PLAY"); onAir()
        power(); label("已暂停 PAUSED"); until("paused") { !player.isPlaying }
        pump(1000); label("已暂停 PAUSED")
        power(); onAir()
        tap("HLS 测试台"); onAir()   // an HLS stream
        // Checked on the player's media item, so the link must have been handed over as HLS rather
        // than as a plain progressive URL.
        label("HLS 测试台"); until("HLS") { player.currentMediaItem?.localConfiguration?.mimeType == "application/x-mpegURL" }
    }

    /**
     * Catalogue streams cannot be reached here, so skip is off; otherwise a failed station would
     * move the LCD on and break the equality checks.
     */
    @Test fun nextAndPreviousWrapAndShuffleNeverRepeats() {
        launch(Saved(settings = Settings(skip = false)))
        tap(names[0]); assertEquals(names[0], current())
        // From the first row, << wraps to the last station, and >> from the last wraps back to the
        // first.
        tap("<<"); assertEquals(names.last(), current())
        tap(">>"); assertEquals(names[0], current())
        tap(">>"); assertEquals(names[1], current())
        setting("随机播放")
        repeat(12) {
            val before = current()
            tap(">>")
            assertNotEquals(before, current())
        }
    }

    @Test fun volumeStepsByFiveClampsAndMutes() {
        launch()
        // The default saved volume of 70 reaches the player as 70 / 100 = 0.7.
        until("volume applied") { player.volume == 0.7f }
        tap("+"); until("0.75") { player.volume == 0.75f }; label("75")
        // 75 + 6 × 5 would be 105; the read-out stops at 100 and the player at 1.0.
        repeat(6) { tap("+") }; label("100"); until("1.0") { player.volume == 1f }
        // 21 steps of 5 cover 105, more than the 100 to go, so it stops at 0.
        repeat(21) { tap("−") }; label("0"); until("0") { player.volume == 0f }
        // From 0, + gives 5; MUTE silences the player but keeps the level, so the second MUTE
        // restores 0.05 and the read-out 5.
        tap("+"); tap("MUTE"); until("muted") { player.volume == 0f }
        label("MUTE")
        tap("MUTE"); until("unmuted") { player.volume == 0.05f }; label("5")
    }

    @Test fun deadStationShowsNoSignalAndSkipsOnlyWithSkipOn() {
        // Binds a free port and closes it at once, so nothing listens there and the first link
        // fails fast; the same port is reused later for a fresh server.
        val port = ServerSocket(0).use { it.localPort }
        launch(Saved(links = listOf(LinkRec("断线台", "http://127.0.0.1:$port/live.wav"), live, link("卡住台", "/stall"))))
        tap("我的直链"); tap("断线台")
        until("no signal") { has("信号中断 NO SIGNAL") }
        label("断线台")
        // With skip on by default, about a second after NO SIGNAL the app moves to the next link
        // in the list.
        pump(1100)
        label("本机测试台"); onAir()

        // The stall link sends headers but no audio: it still reads as connecting after 14 s,
        // shows NO SIGNAL only after about 15 s, then skips about 1.1 s later, wrapping to the
        // first link.
        tap("卡住台"); label("正在连接…")
        pump(14_000); label("正在连接…")
        pump(1_100); label("信号中断 NO SIGNAL")
        pump(1_100); label("断线台")

        // Skip is now off, so the dead link must stay on the LCD well past the one-second skip
        // delay.
        setting("失败自动换台")
        tap("断线台")
        until("no signal") { has("信号中断 NO SIGNAL") }
        pump(3000)
        label("断线台")

        // A server on the freed port makes the same URL live again.
        val back = StreamServer.start(port)   // the station is back: PLAY tunes it in again
        tap("> PLAY"); onAir()
        back.stop()
    }

    @Test fun backgroundPausesUnlessPlayInBackgroundIsOn() {
        // A link station's id is "link:" plus its URL, so lastId names this link and resume with
        // autoplay starts it at launch.
        launch(Saved(links = listOf(live), lastId = "link:" + live.url))
        onAir()
        // Moving to CREATED stops the activity and calls pauseForBackground; background play is on
        // by default, so the player keeps going.
        scenario.moveToState(Lifecycle.State.CREATED); pump(300)
        assertTrue(player.isPlaying)
        scenario.moveToState(Lifecycle.State.RESUMED)
        setting("后台继续播放")
        scenario.moveToState(Lifecycle.State.CREATED)
        until("paused in background") { !player.isPlaying }
    }
}
