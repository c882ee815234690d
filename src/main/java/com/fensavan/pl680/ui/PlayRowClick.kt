/*
 * Click handler that plays the row at a fixed index.
 */
package com.fensavan.pl680.ui

import com.fensavan.pl680.RadioApp

private class PlayRowClick(private val app: RadioApp, private val index: Int) : () -> Unit {
    override fun invoke() { app.playRow(index) }
}
