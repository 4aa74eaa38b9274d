/*
 * Models the stages of an engine install as a sealed hierarchy: idle, downloading with byte
 * counts, verifying and extracting with a localized default message, success with a path, and
 * failure with a reason. 正在执行 is true for verifying and extracting, and for downloading only when
 * its job flag is set.
 */
package cn.obsavan.gecko

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

// ============================================================================
// 安装状态
// ============================================================================

/**
 * 安装状态密封类
 *
 * 表示内核安装过程的各个阶段状态：
 * - [空闲]：空闲待命
 * - [下载中]：下载中
 * - [校验中]：校验中
 * - [解压中]：解压中
 * - [成功]：安装成功
 * - [失败]：安装失败
 */
sealed class 火狐安装状态 {
    /** 空闲待命状态 */
    data object 空闲 : 火狐安装状态()

    /** 下载中状态 */
    data class 下载中(
        val 已下载字节: Long,
        val 总字节: Long,
        val 作业活跃: Boolean = false,
    ) : 火狐安装状态() {
        /**
         * Returns a fraction, not a percentage: 50 of 200 bytes yields 0.25, and a total of zero
         * or less yields 0 instead of dividing.
         */
        val 进度百分比: Float get() =
            if (总字节 > 0) (已下载字节.toFloat() / 总字节) else 0f
    }

    /** 校验中状态 */
    data class 校验中(
        val 消息: String = App.getString(R.string.正在校验文件完整性),
    ) : 火狐安装状态()

    /** 解压中状态 */
    data class 解压中(
        val 消息: String = App.getString(R.string.正在解压内核文件),
    ) : 火狐安装状态()

    /** 安装成功状态 */
    data class 成功(
        val 安装路径: String = "",
    ) : 火狐安装状态()

    /** 安装失败状态 */
    data class 失败(
        val 原因: String,
    ) : 火狐安装状态()

    /** 是否正在执行：下载中看作业是否活跃，校验中与解压中总为 true */
    val 正在执行: Boolean
        get() = when (this) {
            is 下载中 -> 作业活跃
            is 校验中, is 解压中 -> true
            else -> false
        }
}
