/*
 * Fills UiSetupPage's listView with the display settings rows in a fixed order, grouped under TEXT
 * title rows and ending with an EMPTY row, then calls re() on the main dispatcher. Values are read
 * at build time, either from AppSettings or straight from SetupPrefs keys. SELECT rows show a
 * label rather than the raw stored value.
 */
package cn.obsavan.page.nv

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 显示设置页
 */
suspend fun UiSetupPage.ininList() {

    listView.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.语言),
        AppSettings.gestureSearchSwitch.run {
            // The language row's text is the last expression of this run block. A null or blank
            // stored value becomes "auto"; "zh" and "en" then map to their own labels, and every
            // other value, e.g. "auto" or "fr", shows the R.string.语言_自动 label.
            var v = SetupPrefs.getSetupString("app_language","auto")
            if (v.isNullOrBlank()) v = "auto"
            if (!v.isNullOrBlank()) {
                when (v) {
                    "zh" -> App.getString2(R.string.语言_简体中文)
                    "en" -> App.getString2(R.string.语言_英语)
                    else -> App.getString2(R.string.语言_自动)
                }
            }else{
                App.getString2(R.string.语言_自动)
            }
        }
    ))

    listView.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.主题),
        UiSetupPage.getLayoutName(AppSettings.theme),
    ))
    // AppSettings.nightMode is used directly as the lookup into nightModeNames, so the stored
    // value must be valid for it; the same holds for pageAnim and pageTouchMode further down.
    listView.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.夜间模式),
        nightModeNames[AppSettings.nightMode],
    ))
    listView.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.全屏模式),
        AppSettings.fullMode.toString()
    ))
    listView.add(EdListItem(EdListItem.SWITCH,
        App.getString2(R.string.顶部跟随页面颜色变化), AppSettings.statebarTransparent.toString()))
    listView.add(EdListItem(EdListItem.SWITCH,
        App.getString2(R.string.底部跟随页面颜色变化), AppSettings.navbarAutoColor.toString()))
    listView.add(EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.主页)
    ))
    listView.add(EdListItem(EdListItem.EDIT,
        App.getString2(R.string.主页地址), AppSettings.homeUrl))

    listView.add(
        EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.主页定制),
    ))

    // Swipe rows show the stored text, or the R.string.无操作 label when it is empty. The up-swipe
    // value comes straight from the "主页上滑功能" key, while the down-swipe one comes from
    // AppSettings.homeSwipeFunction.
    listView.add(
        EdListItem(
        EdListItem.EDIT,
        App.getString2(R.string.上滑操作),
        SetupPrefs.getSetupString("主页上滑功能","").run{ if (this.isEmpty()) App.getString2(R.string.无操作) else this },
    ))

    listView.add(EdListItem(EdListItem.EDIT,
        App.getString2(R.string.下滑操作), AppSettings.homeSwipeFunction.run{ if (this.isEmpty()) App.getString2(R.string.无操作) else this }))
    listView.add(
        EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.网页)
    ))
    // Stored as a number and shown with a percent sign, e.g. 100 becomes "100%".
    listView.add(
        EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.网页_字体大小),
        AppSettings.webTextSize.toString()+ "%",
    ))
    listView.add(EdListItem(
        App.getString2(R.string.网页_下拉刷新),
        AppSettings.downRefreshEnabled))
    listView.add(EdListItem(
        App.getString2(R.string.网页_无图模式),
        AppSettings.noPicMode))

    listView.add(EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.偏好)
    ))
    listView.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.前进后退动画),
        pageAnimList[AppSettings.pageAnim],
    ))
    listView.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.滑屏前进后退),
        touchEnableModeNames[AppSettings.pageTouchMode]
    ))
    // Read from SetupPrefs and shown as true while the key is unset; the last switch below
    // defaults to false instead.
    listView.add(EdListItem(EdListItem.SWITCH,
        App.getString2(R.string.基础功能窗口化显示), SetupPrefs.getSetupBoolean("功能界面窗口化", true).toString()))
    listView.add(EdListItem(EdListItem.SWITCH,
        App.getString2(R.string.自动隐藏和显示工具栏), AppSettings.navbarLandscape.toString()))
    listView.add(EdListItem(EdListItem.SWITCH,
        App.getString2(R.string.启动时打开上次未正常关闭网页),
        SetupPrefs.getSetupBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian",false).toString()))

    listView.add(
        EdListItem(
        EdListItem.EMPTY,
        ""
    ))

    withContext(Dispatchers.Main){
        listView.re()
    }
}
