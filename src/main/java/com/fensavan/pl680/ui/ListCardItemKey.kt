package com.fensavan.pl680.ui

import com.fensavan.pl680.Station

// 列表 items 的 key：按下标取出条目后交给 key 函数
private class ListCardItemKey(private val key: (Int, Station) -> String, private val items: List<Station>) : (Int) -> String {
    /**
     * Lazy lists reject duplicate keys, so the key function must give each row a distinct string.
     */
    override fun invoke(idx: Int): String = key(idx, items[idx])
}
