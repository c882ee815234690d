/*
 * Builds the station catalogue from a bundled JSON asset and derives display data for each
 * Station: province and region, a codec badge, a tagline, and a display frequency that stays the
 * same across runs. load parses the asset once; every other function is a pure lookup over a
 * Station's name, state, tags, url and flags. The alias tables are searched in list order, so
 * earlier provinces win ties, and the region tabs are built from provinceOf except 全国, which uses
 * the NATIONAL name fragments.
 */
package com.fensavan.pl680

import android.content.Context
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONArray

/**
 * Station catalogue: loads the bundled station set (assets/stations.json) and derives tags,
 * provinces, regions and display labels for stations.
 *
 * UI is Chinese; [tagCn] maps the English tag keys to Chinese labels.
 */
object Catalog {

    // Tag tabs: Chinese label to tag key
    val TAGS = listOf(
        "新闻" to "news", "音乐" to "music", "老歌" to "oldies",
        "经济" to "economics", "电视" to "tv", "古典" to "classical",
        "故事" to "storytelling",
        "相声" to "crosstalk",
    )

    // Region tabs
    val REGIONS = listOf("全国","北京","上海","华南","江浙皖","川渝","东北","华中","华北","西部")

    // Province → name fragments / aliases matched against station.state + name. First match wins.
    private val PROVINCES: List<Pair<String, List<String>>> = listOf(
        "北京" to listOf("北京", "Beijing", "Peking"),
        "天津" to listOf("天津", "Tientsin", "Tianjin"),
        "河北" to listOf("河北", "石家庄", "唐山", "保定", "邯郸", "秦皇岛", "Hopei", "Hebei"),
        "山西" to listOf("山西", "太原", "大同", "临汾", "Shansi"),
        "内蒙古" to listOf("内蒙", "呼和浩特", "包头", "鄂尔多斯", "Mongolia"),
        "辽宁" to listOf("辽宁", "沈阳", "大连", "鞍山", "抚顺", "营口", "Liaoning", "Liaotung", "Dalian"),
        "吉林" to listOf("吉林", "长春", "延边", "Kirin"),
        "黑龙江" to listOf("黑龙江", "哈尔滨", "齐齐哈尔", "牡丹江", "大庆", "Amur", "Heilungkiang"),
        "上海" to listOf("上海", "Shanghai", "东广", "东方广播", "第一财经", "浦江", "魔都"),
        "江苏" to listOf("江苏", "南京", "苏州", "无锡", "常州", "南通", "徐州", "扬州", "镇江", "盐城", "Kiangsu"),
        "浙江" to listOf("浙江", "杭州", "宁波", "温州", "绍兴", "嘉兴", "金华", "台州", "湖州", "Chekiang"),
        "安徽" to listOf("安徽", "合肥", "芜湖", "蚌埠", "安庆", "黄山", "阜阳", "Anhwei"),
        "福建" to listOf("福建", "福州", "厦门", "泉州", "漳州", "莆田", "宁德", "Fukien"),
        "江西" to listOf("江西", "南昌", "赣州", "九江", "景德镇", "Kiangsi"),
        "山东" to listOf("山东", "济南", "青岛", "烟台", "潍坊", "临沂", "淄博", "济宁", "泰安", "威海", "日照", "东营", "德州", "聊城", "滨州", "菏泽", "枣庄", "Shantung"),
        "河南" to listOf("河南", "郑州", "洛阳", "开封", "南阳", "信阳", "Honan"),
        "湖北" to listOf("湖北", "武汉", "宜昌", "襄阳", "荆州", "十堰", "Hupei"),
        "湖南" to listOf("湖南", "长沙", "株洲", "湘潭", "衡阳", "岳阳", "常德", "张家界", "益阳", "娄底", "郴州", "永州", "邵阳", "怀化", "湘西", "芒果", "金鹰", "潇湘", "Hunan"),
        "广东" to listOf("广东", "广州", "深圳", "珠海", "佛山", "东莞", "中山", "惠州", "江门", "汕头", "湛江", "肇庆", "韶关", "梅州", "河源", "阳江", "茂名", "云浮", "潮州", "揭阳", "汕尾", "羊城", "粤语", "珠江", "Kwangtung"),
        "广西" to listOf("广西", "南宁", "桂林", "柳州", "北海", "贵港", "梧州", "Kwangsi"),
        "海南" to listOf("海南", "海口", "三亚", "Hainan"),
        "重庆" to listOf("重庆", "巴渝", "Chungking"),
        "四川" to listOf("四川", "成都", "绵阳", "德阳", "宜宾", "泸州", "乐山", "南充", "Szechuan"),
        "贵州" to listOf("贵州", "贵阳", "遵义", "安顺", "Kweichow"),
        "云南" to listOf("云南", "昆明", "大理", "丽江", "曲靖", "Yunnan"),
        "陕西" to listOf("陕西", "西安", "宝鸡", "咸阳", "渭南", "Shensi"),
        "甘肃" to listOf("甘肃", "兰州", "天水", "酒泉", "Kansu"),
        "宁夏" to listOf("宁夏", "银川", "Ninghsia"),
        "青海" to listOf("青海", "西宁", "Tsinghai"),
        "新疆" to listOf("新疆", "乌鲁木齐", "喀什", "伊犁", "Sinkiang"),
        "西藏" to listOf("西藏", "拉萨", "Xizang", "Tibet"),
        "港澳" to listOf("香港", "澳门", "Hong Kong", "Macau", "Macao", "RTHK", "濠江", "凤凰"),
        "台湾" to listOf("台湾", "台北", "高雄", "台中", "Formosa"),
    )

    // Name fragments of national channels (shown under 全国).
    private val NATIONAL = listOf(
        "中国之声", "中国交通", "中国国际", "中央人民", "中央广播电视", "CNR", "CCTV", "CGTN", "CRI",
        "China Plus", "环球资讯", "国际广播", "新闻联播", "中华之声", "神州", "华夏", "国家", "民族", "阅读之声", "文艺之声", "经典调频",
    )

    /**
     * Lookup is by lowercased key. This is wider than the TAGS tabs and labels "tv" as 电视伴音 rather
     * than the tab's 电视.
     */
    private val TAG_CN = mapOf(
        "news" to "新闻", "music" to "音乐", "oldies" to "老歌", "economics" to "经济", "tv" to "电视伴音",
        "classical" to "古典", "storytelling" to "故事", "crosstalk" to "相声", "talk" to "谈话",
        "culture" to "文化", "entertainment" to "娱乐", "information" to "资讯",
        "instrumental" to "器乐", "pop" to "流行", "ambient" to "氛围", "relax" to "放松",
        "easy listening" to "轻音乐", "golden music" to "经典金曲", "local service" to "地方台",
    )

    /** Load the bundled station dataset (assets/stations.json). */
    fun load(ctx: Context): List<Station> {
        // Reads the whole asset into memory; the top level must be a JSON array or construction
        // throws.
        val arr = JSONArray(ctx.assets.open("stations.json").bufferedReader().use { it.readText() })
        val list = ArrayList<Station>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // A missing tags array becomes empty, and absent string, int and boolean fields fall
            // back to "", 0 and false through the opt getters.
            val tagsArr = o.optJSONArray("tags") ?: JSONArray()
            // The url prefers urlResolved and uses url only when urlResolved is blank.
            list += Station(
                id = o.optString("id"),
                name = o.optString("name"),
                url = o.optString("urlResolved").ifBlank { o.optString("url") },
                tags = List(tagsArr.length()) { tagsArr.optString(it) },
                state = o.optString("state"),
                codec = o.optString("codec"),
                bitrate = o.optInt("bitrate"),
                hls = o.optBoolean("hls"),
                custom = o.optBoolean("custom"),
            )
        }
        return list
    }

    /**
     * Unknown tags come back unchanged, so "News" maps to 新闻 but "jazz" stays "jazz".
     */
    fun tagCn(t: String): String = TAG_CN[t.lowercase()] ?: t

    /** Chinese province a station belongs to ("" = unknown). */
    fun provinceOf(st: Station): String {
        // The name is included so a station with a blank or unmatched state can still be placed by
        // a city fragment in its name.
        val hay = "${st.name} ${st.state}"
        if (st.state.isNotBlank()) {
            // State is checked on its own first, so a state of 浙江 gives 浙江 even when the name
            // contains 上海.
            PROVINCES.firstOrNull { (_, keys) -> keys.any { st.state.contains(it) } }?.let { return it.first }
        }
        return PROVINCES.firstOrNull { (_, keys) -> keys.any { hay.contains(it) } }?.first ?: ""
    }

    /**
     * Unmatched stations are labelled 全国, though the 全国 tab filters on NATIONAL names rather than
     * on this value.
     */
    fun areaOf(st: Station): String = provinceOf(st).ifEmpty { "全国" }

    fun isNational(st: Station): Boolean = NATIONAL.any { st.name.contains(it) }

    /** Whether a station sits under a region tab (全国 = national channels, else a province group). */
    fun matchesRegion(st: Station, key: String): Boolean {
        // 全国 ignores provinces entirely; a station with no known province appears there only if
        // its name holds a NATIONAL fragment.
        if (key == "全国") return isNational(st)
        val p = provinceOf(st)
        // Unknown tab keys match every station.
        return when (key) {
            "华南" -> p in listOf("广东", "广西", "海南", "福建", "港澳", "台湾")
            "川渝" -> p in listOf("四川", "重庆")
            "华中" -> p in listOf("湖北", "湖南", "河南", "江西")
            "华北" -> p in listOf("北京", "天津", "河北", "山西", "内蒙古", "山东")
            "西部" -> p in listOf("陕西", "甘肃", "宁夏", "青海", "新疆", "西藏", "云南", "贵州")
            "东北" -> p in listOf("辽宁", "吉林", "黑龙江")
            "江浙皖" -> p in listOf("江苏", "浙江", "安徽")
            "上海" -> p == "上海"
            "北京" -> p == "北京"
            else -> true
        }
    }

    /**
     * Badges are checked in priority order: HLS, then bitrate, then codec, so bitrate 128 gives
     * "128k" even when a codec is set.
     */
    fun codecOf(st: Station): String = when {
        st.hls -> "HLS"
        st.bitrate > 0 -> "${st.bitrate}k"
        st.codec.isNotBlank() -> st.codec.uppercase()
        else -> "NET"
    }

    /**
     * Only the first two tags are shown, so ["news","talk","pop"] gives "新闻 / 谈话".
     */
    fun tagline(st: Station): String =
        if (st.tags.isEmpty()) "中国电台" else st.tags.take(2).joinToString(" / ") { tagCn(it) }

    // Display frequency derived from a stable hash: HLS and direct links get a "NET" number, others an FM value.
    fun freqOf(st: Station): Pair<String, String> {
        // The NET number is a multiple of 5 from 5900 to 9895; a ratio of 0.2 gives (800+5900)/5 =
        // 1340, times 5 = 6700. It hashes url, or id when url is blank.
        if (st.hls || st.id.startsWith("link:")) return (((hashRatio(if (st.url.isBlank()) st.id else st.url) * 4000.0 + 5900.0) / 5.0).roundToInt() * 5).toString() to "NET"
        // FM runs from 87.50 to about 99.94; a ratio of 0.2 gives 87.5+2.49 = "89.99". Locale.US
        // keeps the decimal point a dot.
        return String.format(Locale.US, "%.2f", 87.5 + hashRatio(st.id.ifEmpty { st.name }) * 12.45) to "FM"
    }
    private fun hashRatio(s: String): Double {
        // A polynomial hash kept below 99991 so the Long never overflows, then reduced to a ratio
        // in [0, 0.999]; "a" gives 97, so 0.097.
        var h = 0L; for (c in s) h = (h * 31 + c.code) % 99991; return (h % 1000) / 1000.0
    }
    fun digits4(text: String): IntArray {
        // Non-digit characters are dropped, only the first four digits are kept, and missing
        // places are padded with 0, so "1a2" gives [1,2,0,0].
        val d = text.filter { it.isDigit() }.map { it - '0' }
        return IntArray(4) { if (it < d.size) d[it] else 0 }
    }
    /**
     * The "link:" id prefix routes these stations to the NET branch of freqOf. hls is set when the
     * trimmed url contains ".m3u8" in any case.
     */
    fun linkStation(l: LinkRec) = Station("link:${l.url.trim()}", l.name.trim().ifBlank { l.url.trim() },
        l.url.trim(), listOf("直链"), "直链", hls = l.url.trim().lowercase().contains(".m3u8"), custom = true)
}
