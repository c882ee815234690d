package com.fensavan.pl680

/** One playable station: from the bundled catalogue, or a direct link ([custom]). */
data class Station(
    val id: String,
    val name: String,
    val url: String,
    val tags: List<String>,
    val state: String,
    val codec: String = "",
    val bitrate: Int = 0,
    val hls: Boolean = false,
    val custom: Boolean = false,
)

/** A direct stream link the user added. */
data class LinkRec(val name: String, val url: String)
