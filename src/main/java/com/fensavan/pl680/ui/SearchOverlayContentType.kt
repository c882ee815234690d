/*
 * Gives every search row a null content type, so all rows share one type.
 */
package com.fensavan.pl680.ui

internal class SearchOverlayContentType(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
