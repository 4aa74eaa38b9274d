/*
 * Prepares texts for translation requests. 去重 collapses repeated texts into 唯一 and records where
 * each original segment went. 分批 then packs the unique texts, in order, into batches whose lengths
 * plus one SEP between neighbours stay within max. Each batch carries 唯一 indices, so results map
 * back to the original segments through 映射 or 反查. 已是中文 separately flags text whose letters are
 * mostly Han characters.
 */
package cn.obsavan.page.web.fanyi

/**
 * 必应翻译：**去重 + 按字数限额切批**。
 */
object BingFanyi打包 {

    /**
     * 单批请求的字符上限。
     */
    const val MAX_BATCH: Int = 1600

    // ── 多段拼批分隔符 ─────────────
    const val SEP = " \uE000|\uE001 "

    data class 去重结果(
        /** 唯一文本（保持原出现顺序） */
        val 唯一: List<String>,
        /** 映射[i] = 段 i 对应 唯一[*] 的下标 */
        val 映射: IntArray,
        /** 反查[u] = 所有映射到 唯一[u] 的原始段下标 */
        val 反查: Array<IntArray>,
    )

    data class 批次(
        /** 唯一[*] 的下标 */
        val 唯一下标: IntArray,
        val 文本: List<String>,
    )

    /**
     * 去重：相同原文只发一次，结果按 映射 反播。
     */
    fun 去重(texts: List<String>): 去重结果 {
        val unique = ArrayList<String>()
        val map = HashMap<String, Int>(texts.size * 2)
        val indexMap = IntArray(texts.size)
        texts.forEachIndexed { i, t ->
            val existing = map[t]
            if (existing != null) {
                indexMap[i] = existing
            } else {
                val ni = unique.size
                map[t] = ni
                unique.add(t)
                indexMap[i] = ni
            }
        }
        val reverse = Array(unique.size) { ArrayList<Int>() }
        /**
         * Because i rises, each 反查 list is ascending; for example, texts [a, b, a] give 唯一 [a, b],
         * 映射 [0, 1, 0] and 反查 [[0, 2], [1]].
         */
        texts.forEachIndexed { i, _ -> reverse[indexMap[i]].add(i) }
        return 去重结果(unique, indexMap, Array(unique.size) { reverse[it].toIntArray() })
    }

    /**
     * 按“累计字符数 <= max”切批，并在不超限时合并多段以减少请求数。
     * 单段超过 max 时：截断到 max 并单独成批。
     */
    fun 分批(唯一: List<String>, max: Int = MAX_BATCH): List<批次> {
        val result = ArrayList<批次>()
        var curIdx = ArrayList<Int>()
        var curTexts = ArrayList<String>()
        var curLen = 0

        fun flush() {
            if (curTexts.isEmpty()) return
            result.add(批次(curIdx.toIntArray(), curTexts))
            curIdx = ArrayList()
            curTexts = ArrayList()
            curLen = 0
        }

        val sepLen = SEP.length
        唯一.forEachIndexed { ui, text ->
            if (text.length > max) {
                // 超长单段：单独成批并截断
                flush()
                result.add(批次(intArrayOf(ui), listOf(text.take(max))))
                return@forEachIndexed
            }
            // SEP is counted only after the first text in a batch; with max 10, lengths 6 then 5
            // exceed 10 once sepLen is added, so the second text opens a new batch.
            val incoming = text.length + if (curTexts.isEmpty()) 0 else sepLen
            if (curTexts.isNotEmpty() && curLen + incoming > max) {
                flush()
            }
            curIdx.add(ui)
            curTexts.add(text)
            curLen += incoming
        }
        flush()
        return result
    }

    /** 简单判断是否像中文文本（用于跳过已是译文的内容） */
    fun 已是中文(text: String): Boolean {
        var letters = 0
        var han = 0
        text.forEach { ch ->
            if (ch.isLetter()) {
                letters++
                val c = ch.code
                if (c in 0x4E00..0x9FFF) han++
            }
        }
        // Only letters count, and Han means U+4E00..U+9FFF; "Hi你好" has 4 letters and 2 Han, so 4
        // >= 4 gives true, while a single Han letter gives false.
        return letters >= 2 && han * 2 >= letters
    }
}
