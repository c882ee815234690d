/*
 * Hosts the radio screen around one RadioApp: onCreate builds it, sets a hook that asks for the
 * notification permission when playback first starts, and hands the app to the Compose UI. The
 * lifecycle callbacks then drive that same app in order: connect on every start,
 * pauseForBackground on every stop, and release on destroy.
 */
package com.fensavan.pl680

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.fensavan.pl680.ui.FensavanApp

/** The launcher activity: one [RadioApp] for its lifetime, shown by [FensavanApp]. */
class MainActivity : ComponentActivity() {
    private lateinit var app: RadioApp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = RadioApp(this)
        // The playback notification needs this permission from API 33 on.
        app.onFirstPlay = {
            if (Build.VERSION.SDK_INT >= 33 &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        setContent { FensavanApp(app) }
    }

    override fun onStart() { super.onStart(); app.connect() }

    override fun onStop() { app.pauseForBackground(); super.onStop() }

    override fun onDestroy() { app.release(); super.onDestroy() }
}
