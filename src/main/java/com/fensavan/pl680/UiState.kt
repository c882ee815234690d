/*
 * Holds an immutable snapshot of the radio screen: the station lists, filters, playback flags,
 * open panels and display fields. The getters below derive the display text and frequency digits
 * from current on each read, with help from Catalog.
 */
package com.fensavan.pl680

/** UI state of the radio screen. */
data class UiState(
    // data
    val catalog: List<Station> = emptyList(),
    val pool: List<Station> = emptyList(),
    val favs: Set<String> = emptySet(),
    val recents: List<String> = emptyList(),
    val links: List<LinkRec> = emptyList(),
    // nav/filter
    val nav: Int = 0,
    val tag: String = "",
    val region: String = "",
    val query: String = "",
    // playback
    val current: Station? = null,
    val playing: Boolean = false,
    val loading: Boolean = false,
    val paused: Boolean = false,
    val muted: Boolean = false,
    val volume: Int = 70,
    val settings: Settings = Settings(),
    // panels
    val settingsOpen: Boolean = false,
    val filterOpen: Boolean = false,
    val searchOpen: Boolean = false,
    val linkOpen: Boolean = false,
    // lcd
    val status: String = "待机 STANDBY",
    val band: String = "FM",
    val clock: String = "--:--",
    val online: Boolean = true,
) {
    /**
     * With no station selected, a fixed placeholder name is shown.
     */
    val lcdName: String get() = current?.name ?: "还没开始收听"
    val lcdMeta: String get() {
        // With no station, the text shows the FM band range instead of station details.
        val c = current ?: return "FM 87.5–108 MHz · 网络调谐"
        val a = Catalog.areaOf(c)
        // The HLS check comes first, so a station with hls true and a bitrate of 128 still shows
        // the HLS text. A bitrate of 0 or less shows only the area.
        return when {
            c.hls -> "$a · HLS 流 · 网络调谐"
            c.bitrate > 0 -> "$a · ${c.bitrate}kbps · 网络调谐"
            else -> "$a · 网络调谐"
        }
    }
    /**
     * The first part of Catalog.freqOf for the current station is passed to Catalog.digits4; with
     * no station, "0" is passed instead.
     */
    val freqDigits: IntArray get() = Catalog.digits4(current?.let { Catalog.freqOf(it).first } ?: "0")
    val currentId: String? get() = current?.id
}
