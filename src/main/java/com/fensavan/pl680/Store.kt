/*
 * Keeps the saved app data as one JSON string under the key "json" in a private SharedPreferences
 * file. load parses that string into a Saved, filling each missing key with its default. save
 * serializes a whole Saved and replaces the previous string, so every save must carry all fields,
 * not just changed ones.
 */
package com.fensavan.pl680

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Persists favorites/recents/custom links/volume/settings/last station as one JSON string. */
class Store(ctx: Context) {
    private val sp: SharedPreferences = ctx.getSharedPreferences("fensavan", Context.MODE_PRIVATE)

    fun load(): Saved {
        // If nothing has been stored yet, a default Saved is returned.
        val raw = sp.getString("json", null) ?: return Saved()
        return try {
            val o = JSONObject(raw)
            Saved(
                favs = o.optJSONArray("favs")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
                recents = o.optJSONArray("recents")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
                links = o.optJSONArray("links")?.let { a ->
                    (0 until a.length()).map { i ->
                        val q = a.getJSONObject(i)
                        // getJSONObject throws when an entry is not an object, and that drops the
                        // whole load into the catch below.
                        LinkRec(q.optString("name"), q.optString("url"))
                    }
                } ?: emptyList(),
                volume = o.optInt("volume", 70).coerceIn(0, 100),
                settings = o.optJSONObject("settings").let { s ->
                    Settings(
                        autoplay = s?.optBoolean("autoplay", true) ?: true,
                        resume = s?.optBoolean("resume", true) ?: true,
                        background = s?.optBoolean("background", true) ?: true,
                        shuffle = s?.optBoolean("shuffle", false) ?: false,
                        skip = s?.optBoolean("skip", true) ?: true,
                    )
                },
                lastId = o.optString("lastId", "").takeIf { it.isNotBlank() },
            )
        } catch (_: Exception) { Saved() }
    }

    fun save(s: Saved) {
        val o = JSONObject()
        o.put("favs", JSONArray(s.favs))
        o.put("recents", JSONArray(s.recents))
        val la = JSONArray()
        s.links.forEach { la.put(JSONObject().put("name", it.name).put("url", it.url)) }
        o.put("links", la)
        o.put("volume", s.volume)
        o.put("settings", JSONObject().apply {
            put("autoplay", s.settings.autoplay)
            put("resume", s.settings.resume)
            put("background", s.settings.background)
            put("shuffle", s.settings.shuffle)
            put("skip", s.settings.skip)
        })
        o.put("lastId", s.lastId ?: "")
        // apply commits asynchronously; the stored string is replaced as a whole.
        sp.edit().putString("json", o.toString()).apply()
    }
}
