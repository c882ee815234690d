/*
 * Builds one ExoPlayer-backed MediaSession when the service is created and returns that same
 * session to every controller that connects. On destroy it releases the player, then the session,
 * and clears the field, so later lookups get null.
 */
package com.fensavan.pl680

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/** Media3 session service that owns the player; [RadioApp] drives it through a MediaController. */
class PlaybackService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        session = MediaSession.Builder(this, ExoPlayer.Builder(this).build()).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        session?.run { player.release(); release() }
        session = null
        super.onDestroy()
    }
}
