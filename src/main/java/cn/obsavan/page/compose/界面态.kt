/*
 * Sealed UI state made of two plain objects, two classes carrying the same five fields, and a
 * result with a flag and two strings.
 */
package cn.obsavan.page.compose

import android.graphics.Bitmap

sealed class 界面态 {
    data object 读取中 : 界面态()
    data object 下载中 : 界面态()
    data class 确认(val 名称: String, val 版本: String, val 简介: String, 
                       val 权限: List<String>, val 图标: Bitmap?) : 界面态()
    data class 安装中(val 名称: String, val 版本: String, val 简介: String, 
                          val 权限: List<String>, val 图标: Bitmap?) : 界面态()
    data class 结果(val 成功: Boolean, val 标题: String, val 说明: String) : 界面态()
}
