package cn.obsavan.gecko

/** 已安装的火狐扩展信息 */
data class 已装火狐扩展(
    val id: String,
    val 名称: String,
    val 已启用: Boolean,
    val 简介: String = "",
    val 源权限: List<String> = emptyList(),
)
