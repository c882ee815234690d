package com.fensavan.pl680

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** README's start: the app in its host (Robolectric), resuming a station of the stream stand-in,
 *  with a screenshot of the radio screen written under target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        val live = link("本机测试台", "/live.wav")
        launch(Saved(links = listOf(live), lastId = "link:" + live.url))
        onAir()
        label("本机测试台")
        shows("中国之声 CNR-1")
        val file = File("target/screenshot.png").absoluteFile
        scenario.onActivity { a ->
            val v = a.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: $file")
    }
}
