/*
 * Reacts to the install state: on success it switches to the Firefox engine in config, settings
 * and UI state, guarded by a latch flag that every other state resets.
 */
package cn.obsavan.page.compose

import androidx.compose.runtime.MutableState

import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.浏览内核
import cn.obsavan.gecko.火狐安装状态

import app.settings.AppSettings

internal fun syncInstalledEngine(
    installProgress: 火狐安装状态,
    handledThisSuccess: MutableState<Boolean>,
    current: MutableState<浏览内核>,
    firefoxDetailsExpanded: MutableState<Boolean>
) {
    when (installProgress) {
        is 火狐安装状态.成功 -> {
            // The latch stops repeated success values from reapplying the switch until another
            // state clears it.
            if (!handledThisSuccess.value) {
                内核配置.当前内核 = 浏览内核.火狐
                AppSettings.webviewCore = 1
                current.value = 浏览内核.火狐
                handledThisSuccess.value = true
            }
        }
        is 火狐安装状态.下载中, is 火狐安装状态.校验中, is 火狐安装状态.解压中,
        is 火狐安装状态.失败 -> {
            handledThisSuccess.value = false
            firefoxDetailsExpanded.value = true
        }
        火狐安装状态.空闲 -> {
            handledThisSuccess.value = false
        }
    }
}
