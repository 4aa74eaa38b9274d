/*
 * Pure predicate; an empty installed version returns false even when the expected version is
 * blank.
 */
package cn.obsavan.page.web.gecko

/**
 * 仅内置时才可能保留已装桥：已装版本为空则不保留；期望版本为空白时直接保留，否则要求两者一致。
 */
fun 应保留已装桥(期望版本: String?, 已装版本: String?, 是内置: Boolean = true): Boolean {
    if (!是内置) return false
    if (已装版本.isNullOrEmpty()) return false
    if (期望版本.isNullOrBlank()) return true
    return 已装版本 == 期望版本
}
