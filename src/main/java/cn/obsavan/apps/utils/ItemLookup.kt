package cn.obsavan.apps.utils

import cn.obsavan.apps.item.OItem
import cn.obsavan.toolutils.utils.StringUtilsKt

object ItemLookup {

    /**
     * 根据给定的键名（name），在列表 `lst` 中查找 `a` 属性与之相等的 `OItem` 元素。
     * 如果找到匹配项，则返回该项的 `v` 属性；否则返回 `null`。
     *
     *
     * Searches the list `lst` for an `OItem` element whose `a` property matches the
     * given `name` string. If a match is found, returns the `v` of the matched item.
     * Returns `null` if no match is found or input is invalid.
     *
     * @param name 要查找的键名。 / The key name to search for.
     * @param lst  包含 `OItem` 元素的列表。 / List containing `OItem` objects.
     * @return 找到的对应值或 `null`。 / The corresponding value if found, otherwise `null`.
     */
    @JvmStatic
    fun findValueByKey(name: String, lst: List<OItem>?): String? {
        // An empty name returns null without scanning, even if an item has an empty a.
        if (lst == null || StringUtilsKt.isNullOrEmpty(name)) return null

        for (item in lst) {
            // The first match wins when keys repeat. Its v may itself be null.
            if (item.a == name) return item.v
        }
        return null
    }
}
