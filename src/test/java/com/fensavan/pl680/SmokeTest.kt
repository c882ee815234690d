package com.fensavan.pl680

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest : AppTest() {
    @Test fun plays() {
        launch(Saved(links = listOf(link("本机测试台", "/live.wav"))))
        shows("待机 STANDBY")
        tap("我的直链")
        tap("本机测试台")
        shows("正在连接…")
        until("on air") { player.isPlaying }
        shows("正在收听 ON AIR")
        lcd("本机测试台")
    }
}
