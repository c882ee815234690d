package com.fensavan.pl680

/** Playback and tuning options of the settings panel. */
data class Settings(
    val autoplay: Boolean = true,
    val resume: Boolean = true,
    val background: Boolean = true,
    val shuffle: Boolean = false,
    val skip: Boolean = true,
)

/** Everything [Store] keeps between runs. */
data class Saved(
    val favs: List<String> = emptyList(),
    val recents: List<String> = emptyList(),
    val links: List<LinkRec> = emptyList(),
    val volume: Int = 70,
    val settings: Settings = Settings(),
    val lastId: String? = null,
)
