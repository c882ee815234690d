/*
 * Builds each search row's lazy-list key from its index and its item.
 */
package com.fensavan.pl680.ui

internal class SearchOverlayKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(i, items[i])
}
