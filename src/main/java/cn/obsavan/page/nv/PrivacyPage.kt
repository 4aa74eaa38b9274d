/*
 * Appends the privacy settings rows to the given EdListView and then calls re() on the main
 * dispatcher. Current values are taken from AppSettings, AppData and SetupPrefs. Switch rows carry
 * their Boolean as "true" or "false" text, and TEXT rows serve as section titles.
 */
package cn.obsavan.page.nv

import android.os.Build
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PrivacyPage.ininList(view:EdListView){
    view.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.无痕模式),
        AppSettings.noRecordMode.toString()
    ))
    view.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.启用)+ "JavaScript",
        AppSettings.javascriptEnabled.toString()
    ))
    view.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.支持第三方Cookie),
        AppSettings.thirdPartyCookieEnabled.toString()
    ))
    view.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.强制SSL安全检测),
        AppSettings.sslSafeCheck.toString()
    ))
    view.add(EdListItem(
        EdListItem.SWITCH,
        App.getString2(R.string.崩溃自动上报),
        AppSettings.crashAutoReport.toString()
    ))
    view.add(EdListItem(
        EdListItem.TEXT,
        App.getString2(R.string.手机信息伪装)
    ))

    var name = SetupPrefs.getSetupString("伪装包名","")
    // Below Android Q the real package name is shown whatever is stored. From Q on, "" shows the
    // R.string.随机 label, "default" shows app_name, and any other value, e.g. "com.x.y", is shown
    // unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
        name = App.instance.packageName
    }else if (name == ""){
        name = App.getString2(R.string.随机)
    }else if (name == "default"){
        name = App.getString2(org.litepal.R.string.app_name)
    }
    view.add(EdListItem(
        EdListItem.SELECT,
        App.getString2(R.string.包名),
        value = name
    ))
    view.add(EdListItem(
        EdListItem.TEXT,
        "其他"
    ))
    view.add(EdListItem(
        EdListItem.SWITCH,
        "网页异常信息警示",
        AppData.enableSecureTips.toString()
    ))
    view.add(EdListItem(
        EdListItem.BTN,
        "警示白名单"
    ))

    // Only re() runs on the main dispatcher; the add calls before it run on the caller's
    // dispatcher.
    withContext(Dispatchers.Main){
        view.re()
    }
}
