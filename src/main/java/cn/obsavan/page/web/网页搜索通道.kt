package cn.obsavan.page.web

/**
 * One search entry, built by 网页搜索通道集.列出 from the values UrlRouter.applyKeyword returns.
 */
data class 网页搜索通道(
    val name: String,
    val url: String,
    val post: String
)
