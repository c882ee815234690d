/*
 * Gives every list row one null content type.
 */
package com.fensavan.pl680.ui

import com.fensavan.pl680.Station

// 列表 items 的 contentType：所有行同一类型（null）
private class ListCardItemContentType(private val items: List<Station>) : (Int) -> Any? {
    /**
     * items[idx] throws on an out-of-range index.
     */
    override fun invoke(idx: Int): Any? { items[idx]; return null }
}
