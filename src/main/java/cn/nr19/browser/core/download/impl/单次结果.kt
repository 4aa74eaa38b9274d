package cn.nr19.browser.core.download.impl

/**
 * Outcome of one single-connection request: 完成 when the body was written, 残留无效 when the
 * bytes already on disk cannot be resumed from.
 */
internal enum class 单次结果 {
    完成,
    残留无效
}
