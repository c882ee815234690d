/*
 * Click handler that passes the captured station's id to app.toggleFav.
 */
package com.fensavan.pl680.ui

import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.Station

private class ToggleFavClick(private val app: RadioApp, private val station: Station) : () -> Unit {
    override fun invoke() { app.toggleFav(station.id) }
}
