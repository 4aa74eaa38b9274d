package androidx.compose.runtime.snapshots

import androidx.compose.runtime.Composer
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ActionHandler
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.extend.studio.mk._layout.biaoqianji.TagListCardEditor
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor
import cn.obsavan.factory.BackupManager
import cn.obsavan.gecko.CallbackAdapter
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.AdFilterView
import cn.obsavan.page.extend.ComposeDialogHost
import cn.obsavan.page.extend.ReaderSettingsView
import cn.obsavan.page.extend.ScriptEditPage
import cn.wellalix.page.web.WrappedCallbackFunction

/**
 * Two-argument callback bound to [target]; [selector] picks what it does with the pair it receives
 * (a list row's new value and its position, a download result, a parsed script, a composition).
 * Selector 14 takes one argument.
 */
@Suppress("UNCHECKED_CAST")
class f(@JvmField val target: Any?, @JvmField val selector: Int) : Function2<Any?, Any?, Unit>, Function1<Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (selector) {
            // The value typed in the input dialog goes to the wrapped callback.
            1 -> (target as (Any?) -> Any?).invoke(p1)
            // Long press on a user-agent row (UaListDialog): menu row 0 deletes it (foundation.n case 2),
            // row 1 edits its name and value (ActivityResultHandler kind 1).
            2 -> {
                val listView = target as cn.obsavan.page.ivue.listview.ListView
                val position = p2 as Int
                val item = listView.getItem(position) ?: return
                val delete = androidx.compose.foundation.n(item, position, listView, 2)
                val edit = cn.obsavan.apps.utils.ActivityResultHandler(item, listView, 1)
                cn.obsavan.toolutils.utils.DialogUtils.showListPopup(listView.downX, app.files.ViewHelper.getScreenY(p1 as android.view.View), { i: Any? ->
                    if (i == 1) {
                        cn.obsavan.apps.utils.DiaUtils.showInputDialogDefault(App.getString(R.string.编辑), App.getString(R.string.名称), App.getString(R.string.值),
                            item.name, item.msg, App.getString(R.string.编辑), App.getString(R.string.取消)) { name, value -> edit.invoke(name, value) }
                    } else {
                        delete.invoke(i)
                    }
                }, App.getString(R.string.删除), App.getString(R.string.编辑))
            }
            // A switched attribute row keeps its state as "true" or "false".
            4 -> (target as LinearLayoutCardEditor).mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            5 -> (target as TagListCardEditor).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            6 -> (target as CardEditor).mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            // The cloud backup was downloaded to the temp path: 0 restores it, anything else shows
            // the message.
            7 -> {
                val path = target as String
                if (p1 as Int == 0) {
                    BackupManager().importBackup(path)
                } else {
                    DialogUtils2.showResultToast(p2 as String, false)
                }
            }
            // Content of the script manager host, recomposed through its tick and dialog flag.
            8 -> {
                val host = target as ComposeDialogHost
                (ActionHandler(host, 4, host.recomposeTick, host.dialogFlag) as (Composer, Int) -> Any?)
                    .invoke(p1 as Composer, p2 as Int)
            }
            // Back from the code page: the editor keeps the code after the header, and a parsed
            // name replaces the record's name.
            9 -> {
                val page = target as ScriptEditPage
                val parsed = p2 as WebScriptSql
                page.viewCoder.loadText(p1 as String)
                if (parsed.name.length > 0) {
                    page.sql?.name = parsed.name
                }
            }
            // Row 0 switches ad filtering, row 1 the filter tips.
            10 -> {
                target as AdFilterView
                val on = p1 as Boolean
                when (p2 as Int) {
                    0 -> AppSettings.adBlockEnabled = on
                    1 -> {
                        AppSettings.lanJieTipsEnabled = on
                        SetupPrefs.putSetupBoolean("enLanJieTiShi", on)
                    }
                }
            }
            11 -> {
                val view = target as ReaderSettingsView
                val on = p1 as Boolean
                when (view.listView.getItemAt(p2 as Int).name) {
                    App.getString2(R.string.全屏模式) -> AppSettings.fullMode = on
                    App.getString2(R.string.自动状态栏背景色) -> {
                        if (AppSettings.statebarTransparent != on) {
                            AppSettings.statebarTransparent = on
                            SetupPrefs.putSetupBoolean("statebarAutoColor", on)
                        }
                    }
                    App.getString2(R.string.自动导航栏背景色) -> {
                        if (AppSettings.navbarAutoColor != on) {
                            AppSettings.navbarAutoColor = on
                            SetupPrefs.putSetupBoolean("navbarAutoColor", on)
                        }
                    }
                    App.getString2(R.string.功能窗口化) -> SetupPrefs.putSetupBoolean("功能界面窗口化", on)
                    App.getString2(R.string.滑动隐藏导航栏) -> {
                        SetupPrefs.putSetupBoolean("hdyinchangdaohanglan", on)
                        AppSettings.navbarLandscape = on
                        if (!on) {
                            App.withActivity(WrappedCallbackFunction(CallbackAdapter(18), 2))
                        }
                    }
                    App.getString2(R.string.启动时打开上次未正常关闭网页) ->
                        SetupPrefs.putSetupBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", on)
                }
            }
        }
    }

    override fun invoke(p1: Any?) {
        // The node picked in the dialog goes to the wrapped callback.
        (target as (Any?) -> Any?).invoke(p1)
    }
}
