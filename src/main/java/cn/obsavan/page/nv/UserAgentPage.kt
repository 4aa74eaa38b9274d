/*
 * Fills the given EdListView with rows for the web engine, UA strings, downloads, media playback
 * and other options, then calls re() on the main dispatcher. Most values come from AppSettings and
 * AppData, while the long-press speed is read from the "conf_player" SharedPreferences.
 */
package cn.obsavan.page.nv

import android.content.Context
import app.settings.AppSettings
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.AppContextHolder
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserAgentPage.ininList(view: EdListView) {
    view.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.网页内核),
        if(AppSettings.isUsingFirefox) App.getString2(R.string.内核_火狐) else "WebView",
    ))
    // The stored UA strings are passed to findNameByValue for the shown text; !! throws if AppData
    // holds null.
    view.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.标识UA),
        findNameByValue(AppData.webViewUa!!),
    ))
    view.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.标识UA电脑版),
        findNameByValue(AppData.pcModeUa!!),
    ))
    view.add(EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.下载)
    ))
    // downloaderType is used directly as the index into names.
    view.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.下载器),
        names[AppSettings.downloaderType],
    ))
    view.add(EdListItem(
        EdListItem.EDIT,
        App.getString2(R.string.存储位置),
        AppData.appDownloadDir
    ))
    view.add(EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.媒体)
    ))
    view.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.视频长按倍速),
        run {
            // "3.0" is used when the key is missing or when reading it throws, e.g. with a
            // non-String value stored under "长按倍速"; in that case the key is removed with apply().
            var speed: String? = "3.0"
            try {
                speed = AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getString("长按倍速", "3.0")
            } catch (e: Exception) {
                AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("长按倍速").apply()
            }
            // Parsing as Float and printing again normalises the text, e.g. "2" becomes "2.0".
            speed!!.toFloat().toString()
        }
    ))
    /** 画中画播放 */
    view.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.网页_视频自动小窗播放),
        AppSettings.floatingWindowEnabled.toString()
    ))

    view.add(EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.其他)
    ))
    view.add(EdListItem(
        EdListItem.BTN,
        App.getString2(R.string.设为默认浏览器)
    ))

    withContext(Dispatchers.Main){
        view.re()
    }
}
