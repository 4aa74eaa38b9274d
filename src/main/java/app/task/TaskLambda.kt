/*
 * Runs one no-argument task against an untyped target, with the integer type choosing which task.
 * Each branch casts target to its expected class, so a wrong pairing throws ClassCastException.
 * The tasks include building the bottom menu in batches, testing a rule against source text,
 * saving list order to LitePal tables and filling the settings list. Codes 2 to 14, codes above 28
 * and negative codes fall to the else branch, which returns a FileInputStream opened on the
 * ParcelFileDescriptor's descriptor and leaves it unclosed.
 */
package app.task

import android.content.ContentValues
import android.os.ParcelFileDescriptor

import androidx.camera.camera2.adapter.g
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.fragment.ButtonDialogFragment
import app.renroto.ScriptUtils
import app.renroto.SelectorEngine
import app.files.CommonUtils
import app.files.FileUtils2
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.ui.BottomMenuFragment
import app.ui.MultiActionLambda

import functions.Action

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.IntListToken
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BatchManagerView
import cn.obsavan.page.extend.TextStateHolder
import cn.obsavan.page.extend.ComposeDialogHost
import cn.obsavan.page.extend.EdListRefreshAction
import cn.obsavan.page.extend.ReaderSettingsView
import cn.obsavan.page.extend.NetRuleView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.page.web.webview.WebView扩展提示页
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.JianLei
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import com.google.gson.Gson

import java.io.FileInputStream
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.internal.Ref

import org.litepal.LitePal

import cn.obsavan.page.web.WebUtils

/**
 * 按 [type] 对 [target] 执行对应任务的无参回调。
 */
class TaskLambda(
    val target: Any,
    /** 要执行的任务序号 */
    val type: Int
) : Action<Any?> {
    override fun invoke(): Any? {
        return when(type){
            0-> {
                (target as PluginManager).reload()
                Unit
            }
            // 按保存的菜单 id 顺序构建菜单项，每满 15 项提交一次
            1 -> {
                (target as BottomMenuFragment).apply{
                    // This is a var because each full batch is handed off and replaced with a new
                    // list rather than cleared, so a handed-off list is never changed afterwards.
                    var list = ArrayList<ListItem>()
                    // The cast throws if menuItems is not an ArrayList.
                    val userList = MenuRegistry.menuItems as ArrayList<ListItem>
                    // The id order comes from the saved "caidan" JSON. An empty setting and a
                    // parse failure both fall back to the same built-in id list.
                    val caidan: List<Int> = try{
                        val sets = SetupPrefs.getSetupString("caidan", "")
                        if(sets!=""){
                            // If Gson yields null, the !! throws, and the catch below then uses
                            // the default list.
                            Gson().fromJson<List<Int>>(sets,IntListToken().type)!!
                        }else
                            listOf(36,41,37,42,0x7,0x17,0x2f,0xe,0x27,0x10,0x26,0x13,0x1b,0x11,0x12,0x22,0x23,0x18,0x28,0x19,0x15,0x1c,0x2b,0x2c,0x2d,0x32,0x30,0x31)
                    }catch (j: Exception){
                        j.printStackTrace()
                        listOf(36,41,37,42,0x7,0x17,0x2f,0xe,0x27,0x10,0x26,0x13,0x1b,0x11,0x12,0x22,0x23,0x18,0x28,0x19,0x15,0x1c,0x2b,0x2c,0x2d,0x32,0x30,0x31)
                    }

                    for (i in caidan) {
                        val item = ListItem()

                        // An id missing from the registry copies its fields from a placeholder
                        // ListItem named "NULL".
                        val item2 = userList.find { it.id == i } ?: ListItem("NULL")
                        item.name = item2.name
                        item.id = item2.id
                        item.img = item2.img
                        item.imgId = item2.imgId
                        // Only the ids listed below get a selected flag; every other item keeps
                        // its default.
                        when(i){
                            35-> item.isSelected = AppSettings.adBlockEnabled
                            // For id 23, selection is set inside App.withActivity and depends on
                            // whether the current page has a matching bookmark.
                            23 -> App.withActivity { item.isSelected = App.instance.webPage?.currentPage?.let { MenuRegistry.findBookmark(it) } != null }
                            34 -> item.isSelected = AppSettings.floatingWindowEnabled
                            36 -> item.isSelected = AppSettings.noRecordMode
                            37 -> item.isSelected = AppSettings.pcMode
                            40 -> item.isSelected = AppSettings.noPicMode
                            41 -> item.isSelected = AppSettings.nightMode == 1
                            42 -> item.isSelected = AppSettings.fullMode
                        }
                        // The size check runs before the add, so a batch is sent when the
                        // sixteenth item arrives. The 28 default ids give batches of 15 and 13.
                        if(list.size == 15){
                            App.withActivity(MultiActionLambda(this@apply,list,0))
                            list = ArrayList()
                        }
                        list.add(item)
                    }
                    // The remaining items are sent as a final batch; with an empty id list,
                    // nothing is sent.
                    if(list.size>0){
                        App.withActivity { MultiActionLambda(this@apply,list,0)(this) }
                    }
                }
                Unit
            }
            15 -> {
                (target as Ref.BooleanRef).element = true
                Unit
            }
            16 -> {
                (target as g).invoke(2)
                Unit
            }
            17 -> (target as ButtonDialogFragment).dismiss()
            18 -> {
                val view = target as NetRuleView
                // With radioE2 checked, the rule is evaluated here; otherwise the source, the rule
                // and the view go to the call built with code 5.
                if (view.radioE2.isChecked) {
                    val rule = view.ttRule.text.toString()
                    val source = view.nStr
                    CopyOnWriteArrayList<Any>()
                    try {
                        // 以 js= 开头时按脚本执行，否则按规则解析
                        if (rule.startsWith("js=")) {
                            val lei = JianLei()
                            App.instance
                            val script = FileUtils2.readAsset(App.getContext(), "js/cryptojs.js") ?: ""
                            val result = JsFactory(source, lei, script).evaluate(rule.substring(3))
                            // A null or empty script result still adds one row, labelled with the
                            // empty string resource.
                            if (result.isNullOrEmpty()) {
                                val item = ListItem()
                                item.name = App.getString2(R.string.空)
                                view.listResults.addItem(item)
                            } else {
                                val item = ListItem()
                                item.name = result
                                view.listResults.addItem(item)
                            }
                        } else {
                            val list = SelectorEngine.evaluate(JianLei(), source, rule)
                            // A null result adds a single "none" row, while an empty list adds no
                            // rows.
                            if (list != null) {
                                for (s in list) {
                                    view.listResults.addItem(ListItem(s))
                                }
                            } else {
                                val item = ListItem()
                                item.name = App.getString2(R.string.none)
                                view.listResults.addItem(item)
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        DialogUtils2.showMessage(ex.toString())
                    }
                } else {
                    val rule = view.ttRule.text.toString()
                    val source = view.nStr
                    App.withActivity { androidx.compose.material3.e(source, 5, rule, view)(this) }
                }
                Unit
            }
            19 -> (target as SwipeRefreshLayout).setRefreshing(false)
            20 -> {
                // Each row's index becomes its position, and its name is saved too, matched by the
                // item id.
                for ((i,e) in (target as ListView).list.withIndex()){
                    val values = ContentValues()

                    values.put("position", i)
                    values.put("name", e.name)

                    LitePal.update(
                        cn.obsavan.apps.sql.ExtendGroupSql::class.java,
                        values,
                        e.id.toLong()
                    )
                }
                Unit
            }
            21 -> {
                val view = target as BatchManagerView
                // The label shows the selection prefix followed by the current selSize.
                view.ttSel.setText(App.getString2(R.string.选中) + " " + view.selSize)
                Unit
            }
            22 -> {
                val item = target as ListItem
                // The item's name and img are passed as the two download arguments.
                WebUtils.download(item.name, item.img)
                Unit
            }
            23->{
                // A null listener means nothing happens.
                val k : Action<Unit>? = (target as ComposeDialogHost).onOpenPageListener
                k?.invoke()
                Unit
            }
            24 -> {
                val k : Action<Unit>? = (target as ReaderSettingsView).onOpenPageListener
                k?.invoke()
                Unit
            }
            25 -> {
                val av = (target as EdListView)
                val app = App
                // Rows are appended in this order: type 5 rows grouped under type 8 headers, then
                // one empty type 19 row at the end. Only the "管理" header is a literal string; the
                // other texts come from resources.
                arrayOf(
                    app.getString2(R.string.个性化设置),
                    app.getString2(R.string.网页设置),
                    app.getString2(R.string.隐私设置),
                    app.getString2(R.string.下载设置),
                    app.getString2(R.string.搜索设置),
                    app.getString2(R.string.扩展设置))
                    .forEach{
                        av.add(EdListItem(5, it))
                    }

                av.add(EdListItem(8, "管理"))
                arrayOf(
                    app.getString2(R.string.扩展管理),
                    app.getString2(R.string.网页脚本),
                    app.getString2(R.string.广告过滤),
                    app.getString2(R.string.书签_历史),
                    app.getString2(R.string.离线页面),
                    "扩展市场"
                ).forEach {
                    av.add(EdListItem(5, it))
                }
                av.add(EdListItem(8, app.getString2(R.string.其它)))
                arrayOf(
                    app.getString2(R.string.数据备份),
                    app.getString2(R.string.清理缓存),
                    app.getString2(R.string.关于软件)
                ).forEach{
                    av.add(EdListItem(5, it))
                }
                av.add(EdListItem(19, ""))

                // The refresh with code 0 is requested only after every row has been added.
                App.withActivity { EdListRefreshAction(av, 0)(this) }
                Unit
            }
            // 随机挑选一项，记录日志后换一个随机颜色
            26 -> {
                // Every element must be a TextStateHolder, or the cast throws. The same index is used
                // for the log and for the update.
                val list = target as List<*>
                // The list must be non-empty, because indexing an empty list throws for any n.
                val n = CommonUtils.randomInt(0, list.size - 1)
                ScriptUtils.logValues("刷新", n, (list[n] as TextStateHolder).index)
                (list[n] as TextStateHolder).state.value = CommonUtils.randomColor()
                Unit
            }
            // kind 27: nothing constructs it; GeckoWebKt$bindDelegates$1 isn't in the tree
            27 -> Unit
            // The branch returns what 响应 yields for the target string.
            28 -> WebView扩展提示页.响应(target as String)
            else -> (target as ParcelFileDescriptor).let {
                FileInputStream(it.fileDescriptor)
            }
        }
    }
}
