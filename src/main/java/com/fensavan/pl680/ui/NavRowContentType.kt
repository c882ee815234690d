/*
 * Gives every navigation row a null content type, so all rows share one type.
 */
package com.fensavan.pl680.ui

internal class NavRowContentType(
    private val items: List<Pair<String, Int>>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
