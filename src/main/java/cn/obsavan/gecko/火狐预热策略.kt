package cn.obsavan.gecko

/**
 * Gecko 预热节奏常量。
 */
object 火狐预热策略 {

    // ── 创建时机 ─────────────────────────────────────────────

    /** 是否在启动时同步创建 Runtime。 */
    const val 启动创建Runtime = false

    /** 启动时是否预先准备磁盘。**[可改]** */
    const val 启动准备磁盘 = true

    /** 开页前是否 warmUp。**[可改]** */
    const val 开页前WarmUp = true

    /** 首页空闲后是否创建 Runtime（延迟见 [首页空闲延迟毫秒]）。**[可改]** */
    const val 首页空闲后创建Runtime = true

    /** 首页空闲后创建 Runtime 前的延迟（ms）。**[可改]** */
    const val 首页空闲延迟毫秒 = 800L

    /** 空闲创建 Runtime 的超时（ms）。 */
    const val 空闲创建超时毫秒 = 2000L
}
