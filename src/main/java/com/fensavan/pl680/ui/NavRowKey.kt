/*
 * Builds each navigation row's lazy-list key from its index and its label/count pair.
 */
package com.fensavan.pl680.ui

internal class NavRowKey(
    private val key: (Int, Pair<String, Int>) -> Any,
    private val items: List<Pair<String, Int>>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(i, items[i])
}
