/*
 * Bundles a receiver, an argument and a case number into a one-argument callback that UI code
 * passes wherever a Function1 is expected. invoke switches on caseId and casts receiver, argument
 * and the call-time parameter p1 to the types that case needs, so each caller must pair a case
 * number with matching objects or the casts throw ClassCastException. The cases cover search
 * submission with history recording, deletions confirmed by a dialog choice of 0, theme and
 * language pickers, colour pickers, saving an add-on icon, and rearranging nodes in the Jian
 * visual editor. Cases share no state beyond the three values held at construction.
 */
package androidx.camera.camera2.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.MultiActionClickListener
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.apps.item.OItems
import cn.obsavan.extend.studio.mk._function._bofangqi.QvBoFangQi
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.ScriptLine
import cn.obsavan.page.extend.ActionHandler
import cn.obsavan.page.extend.FvActionHandler
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.ParseLogView
import cn.obsavan.page.extend.ReaderSettingsView
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.idia.WebResDialog
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.nv.UiSetupPage
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.Node

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

import kotlin.jvm.internal.Ref.ObjectRef


import org.litepal.LitePal

import app.fragment.ButtonDialogFragment
import ad.rule.cache.AdRuleCache
import app.studio.VisualEditor
import app.editor.condition.JianTagGroup
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianTagView
import app.dialog.PopupManager
import app.editor.FileHost
import app.action2.DialogHolder
import app.action2.UrlRouter
import app.page.search.SearchTipsPage
import app.settings.AppSettings
import app.files.CommonUtils
import app.files.UrlUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

/**
 * Stateless apart from the three constructor values, so one instance can be invoked repeatedly
 * with different p1 values.
 */
class d : Function1<Any?, Any?> {
    /**
     * Selects the branch in invoke; receiver and argument mean whatever that branch casts them to.
     */
    val caseId: Int
    val receiver: Any?
    val argument: Any?

    constructor(receiver: Any?, argument: Any?, caseId: Int) {
        this.caseId = caseId
        this.receiver = receiver
        this.argument = argument
    }

    /**
     * Fixes caseId to 15 with the list as receiver and the add-on as argument; extend is not
     * stored.
     */
    constructor(listView: ListView, extend: FvExtend, addon: 已装火狐扩展) {
        this.caseId = 15
        this.receiver = listView
        this.argument = addon
    }

    /**
     * p1 is the value supplied by whoever fires the callback, such as a picked index, a colour, a
     * bitmap or a typed name.
     */
    override fun invoke(p1: Any?): Any? {
        val c1: Any? = argument
        val b: Any? = receiver
        // Any caseId above 27 or below 5 falls through to the else branch.
        when (caseId) {
            5 -> {
                val q : SearchTipsPage = b as SearchTipsPage
                val keyword = c1 as String
                val popup = p1 as PopupManager.DismissableDialog
                // The keyboard is toggled first, whichever of the two actions the send button's
                // label selects below.
                CommonUtils.toggleKeyboard(q.ctx, q.tdKeyword, true)

                // The button label picks the action; a label matching neither string skips
                // straight to hiding the record list and dismissing the popup.
                if (q.btnSend.text.toString() == App.getString(R.string.打开)) {
                    UrlRouter.openInApp(UrlUtils.resolveUrl(keyword, null))
                }else if (q.btnSend.text.toString() == App.getString(R.string.搜索)) {
                    // The search opens before history is written, so a failing database write
                    // cannot stop the search from opening.
                    UrlRouter.openSearchEngine(q.selectedEngineId.toLong(), keyword, false)
                    val engineId = q.selectedEngineId
                    // 记录搜索历史：已存在则更新时间，否则新增
                    if (!AppSettings.noRecordMode) {
                        // Looks up history by exact keyword text; a repeated search only refreshes
                        // the time and keeps the engine id stored with the first entry.
                        val sql = LitePal.where("value=?", keyword).findFirst(SearchHistorySql::class.java)
                        if (sql != null) {
                            sql.time = System.currentTimeMillis()
                            sql.save()
                        } else {
                            val newSql = SearchHistorySql()
                            newSql.value = keyword
                            newSql.time = System.currentTimeMillis()
                            newSql.searchEngineId = engineId
                            newSql.save()
                        }
                    }
                }

                q.listSoARecord.visibility = View.GONE
                popup.dismiss()
                return Unit
            }
            // p1 supplies the activity the video dialog is shown from.
            6 -> return WebPage.showVideoDialog(b as WebPage, (c1 as ArrayList<ListItem>), p1 as AppCompatActivity)
            7 -> {
                val l = b as Function1<Any?, Any?>
                val ref : ObjectRef<Throwable> = c1 as ObjectRef<Throwable>
                val txt : String? = p1 as String?
                var err : Throwable? = null
                // A non-null p1 rethrows the Throwable held in ref instead of calling l; only a
                // null p1 reaches l, and then with a null argument.
                if(txt != null){
                    err = ref.element

                    throw err!!
                }
                l.invoke(err)
                return Unit
            }
            8 -> {
                (b as Function1<Any?, Any?>).invoke((c1 as ArrayList<ListItem>).get(p1 as Int).img)
                return Unit
            }
            9 -> {
                val l = b as Function1<Any?, Any?>
                val e:Exception=c1 as Exception
                // A null exception message is replaced by a fixed fallback text, so l always
                // receives a string.
                l.invoke(e.message ?: "提交失败")
                return Unit
            }
            10 -> {
                val l = b as QvBoFangQi
                l.setPlayData(c1 as List<OItems>)
                return Unit
            }
            11 -> {
                val k2 = b as ScriptLine
                val a = c1 as Function0<Any?>
                // 0 is taken as the confirming choice; any other value does nothing.
                if (p1 as Int==0) {
                    val sql = LitePal.find(
                        WebScriptSql::class.java,
                        k2.id
                    )
                    // The callback a runs even when no script row matches the id, so the caller
                    // can refresh either way.
                    if (sql != null) {
                        FileUtils.delete(sql.filePath)
                        sql.delete()
                    }
                    a.invoke()
                }
                return Unit
            }
            12 -> {
                val l = b as List<Number>
                val bookmark = c1 as FvBookmark

                if (p1 as Int== 0) {
                    // Ids arrive as Number and pass through Int before lookup; ids without a row
                    // are skipped silently.
                    for (id in l) {
                        val b = LitePal.find(
                            Bookmark::class.java, id.toInt().toLong()
                        )
                        if (b != null) {
                            BookmarkUtils.deleteBookmark(b)
                        }
                    }
                    // The current folder is reloaded once, after all deletions, rather than per
                    // bookmark.
                    bookmark.loadFolder(bookmark.curFolderId)
                }
                return Unit
            }
            13 -> {
                val l = b as HelpPanel
                val actionListener = c1 as Function1<Any?, Any?>
                val action = p1 as ButtonDialogFragment
                val name = App.getString(R.string.功能)
                // Each code request from the panel is forwarded to an ActionHandler built around
                // the dialog fragment and actionListener.
                l.getCodeListener = { ActionHandler(action, actionListener, 2).invoke(it) }
                l.setName(name)
                val list = l.listContent
                // The list is filled on the UI thread; the remaining calls run directly on the
                // calling thread.
                App.runOnUi { FvActionHandler(list, 1).invoke(null) }
                l.btnMore.setImageResource(R.mipmap.x)
                l.onResume()
                return Unit
            }
            14 -> {
                val l = b as ParseLogView
                val txt = c1 as String

                // The message is appended as red HTML with newlines turned into <br>, and the
                // whole accumulated buffer is re-rendered, so earlier lines stay visible.
                l.getTt().append("<font color='#B00020'>" + txt.replace("\n","<br>") + "</font>").append("<br>")
                l.getTT().text = Html.fromHtml(l.getTt().toString())
                return Unit
            }
            15 -> {
                val l = b as ListView
                val addon = c1 as 已装火狐扩展
                val bitmap = p1 as Bitmap?
                var dx = -1
                if (bitmap != null) {
                    val list = l.list
                    // The icon row is the item whose t equals the add-on id and whose t2 is 100;
                    // without such a row, or with a null bitmap, nothing is saved.
                    l@ for ((index2, item2) in list.withIndex()) {
                        if (item2.t == addon.id && item2.t2 == 100) {
                            dx = index2
                            break@l
                        }
                    }
                    if (dx < 0){
                        return Unit
                    }
                    val id = addon.id
                    val result = try {
                        // An empty images directory is thrown into the catch, giving the same null
                        // result as a failed write, so the row keeps its old image.
                        if (AppData.imagesDir.isEmpty()) throw IllegalStateException()
                        // The file name comes from the md5 of the add-on id, so saving the same
                        // add-on again overwrites its earlier icon.
                        val file = File(AppData.imagesDir, "fxext_${CommonUtils.md5(id)}.png")
                        FileOutputStream(file).use { stream -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) }
                        file.absolutePath
                    } catch (e: Throwable) {
                        null
                    }
                    if (result is String) {
                        // Only the found row's img is changed, and only that row is refreshed.
                        l.list.get(dx).img = result
                        l.re(dx)
                        return Unit
                    }
                }
                return Unit
            }
            16 -> {
                val l = b as ObjectRef<String>
                val extend = c1 as FvExtend
                val name = p1 as String

                // A blank name and a name that already exists in KuoZhanSql each end with a toast;
                // only a new non-blank name installs.
                if (!name.trim().isEmpty()) {
                    if (LitePal.where("name=?", name)
                            .count(KuoZhanSql::class.java) == 0
                    ) {
                        try {
                            val context = extend.context
                            val exFile =
                                File(AppData.newTempFilePath("google/tz"))
                            // The bundled asset is copied to a temp file first because
                            // installFromMkz works on a file, and the ActionHandler of kind 5
                            // receives the result with that file.
                            FileIOUtils.writeFileFromIS(exFile, context.assets.open("google/tz"), null)
                            val a0 =
                                ActionHandler(extend, exFile, 5)
                            ExtendUtils.installFromMkz(exFile, name, a0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            App.log("error")
                        }
                    } else {
                        App.toast("名称冲突")
                    }
                } else {
                    App.toast(App.getString(R.string.名称不可为空))
                }
                return Unit
            }
            17 -> {
                val eb = b as ArrayList<ListItem>
                val pageView = c1 as ReaderSettingsView

                val item = eb.get(p1 as Int)
                // The picked entry's id becomes the theme, and the settings row labelled with the
                // theme string shows the entry's name.
                AppSettings.theme = item.id

                pageView.listView.setValueByName(App.getString(R.string.主题), item.name)
                return Unit
            }
            18 -> {
                val item = b as ListItem
                val dialog = c1 as WebResDialog

                if (p1 as Int==0) {
                    // The rule's raw text a is added to the cache; the rows are changed only after
                    // that call returns.
                    AdRuleCache.addRule((item.obj as AdReg).a)
                    item.b = true
                    // Matching uses the unchanged name, so every row with that name, including
                    // this item when it is in the list, is flagged; the name is struck through
                    // only afterwards.
                    for (itx in dialog.listView.list) {
                        if (itx.name == item.name) {
                            itx.b = true
                            itx.name = item.name
                        }
                    }
                    // Only this item gets the <del> markup; other rows with the same name are
                    // flagged but keep plain text.
                    item.name = "<del>" + item.name + "</del>"
                    dialog.listView.re()
                }
                return Unit
            }
            19 -> {
                val l = b as View
                val dialog = c1 as FanyiDialog

                val s = p1 as Int
                (l as TextView).text = dialog.languages.get(s).name
                // A language without a url leaves toLang as an empty string, not null.
                dialog.toLang = dialog.languages.get(s).url ?: ""

                return Unit
            }
            20 -> {
                val l = b as ArrayList<ListItem>
                val dialog = c1 as UiSetupPage

                val item = l.get(p1 as Int)
                AppSettings.theme = item.id
                dialog.listView.setValueByName(App.getString(R.string.主题), item.name)
                return Unit
            }
            21 -> {
                val name = b as ObjectRef<String>
                // The chosen name is kept in the shared ref, so code holding that ref later reads
                // the same value that is shown.
                name.element = p1 as String
                (c1 as View).findViewById<TextView>(R.id.downName).text = name.element
                return Unit
            }
            22 -> {
                val l = b as CardView
                val t1 = c1 as Function1<Any?, Any?>
                val color = p1 as Int

                l.setVisibility(View.VISIBLE)
                // 颜色转为 6 位十六进制，不足补 0
                val rgb = 0xffffff and color
                var hex = Integer.toHexString(rgb)
                while (hex.length < 6) hex = "0" + hex
                l.setTag(R.id.TAG, "#" + hex)
                l.setCardBackgroundColor(color)
                var hex2 = Integer.toHexString(rgb)
                while (hex2.length < 6) hex2 = "0" + hex2
                t1.invoke("#" + hex2)
                return Unit
            }
            23 -> {
                val l = b as CardView
                val t1 = c1 as Function1<Any?, Any?>
                val color = p1 as Int

                l.setVisibility(View.VISIBLE)
                // Unlike case 22 the alpha is kept, so tag and callback receive the full ARGB
                // string.
                l.setTag(R.id.TAG, ColorUtils.int2ArgbString(color))
                l.setCardBackgroundColor(color)
                t1.invoke(ColorUtils.int2ArgbString(color))
                return Unit
            }
            24 -> {
                val l = b as JianERView
                val t1 = c1 as JianTagView
                val children = p1 as List<Node>

                val cs = children.size
                // No children removes the tag view and tells the parent; one child is resolved
                // only when it is an InNode, otherwise the view just refreshes.
                if (cs == 0) {
                    l.removeView(t1) //没有节点了，删除t1
                    l.notifyParent()
                } else if (cs == 1) {
                    val node0: Node? = children.get(0)
                    if (node0 is InNode) {
                        l.resolveNode(node0)
                    } else {
                        l.refresh()
                    }
                }else {
                    // With several children the first updates the current view, and the rest are
                    // inserted after it.
                    val node0: Node? = children.get(0)
                    if (node0 is InNode) {
                        //第一个是InNode，把此界面进行更新
                        l.resolveNode(node0)
                    }
                    // Position is childIndex(t1) + index - 1: with t1 at 3 and three children,
                    // nodes 1 and 2 are added at positions 3 and 4.
                    val it = l.childIndex(t1) + 1
                    for (index in 1 until cs) {
                        val node = children.get(index)
                        l.addNodeAsync(
                            node, it + index - 2
                        )
                        if (node is InNode) {
                            l.resolveNode(node)
                        }
                    }
                    l.refresh()
                }
                return Unit
            }
            25 -> {
                val l = b as Node
                val t1 = c1 as JianNodeDataView
                val it = p1 as Activity

                // A fresh editor with file id -1 and an empty path is built on the app's current
                // activity, not on the activity passed as p1.
                val nl = VisualEditor(
                    App.instance.activity!!,
                    FileHost.FileData(-1L, "")
                )
                nl.findViewById<View>(R.id.btnBack)
                    .setOnClickListener(MultiActionClickListener(l, 2, nl, t1))
                nl.loadLayout((l as LayoutNode).code, JianLei(), cn.obsavan.extend.studio.coder.editor.jianr.view.tag.LoadFailListener())
                nl.getFileData().path = ""
                val decor = it.window.decorView as FrameLayout
                // A view that still has a parent cannot be added to another ViewGroup, so the
                // editor is detached first.
                if (nl.getParent() != null) {
                    val parent = nl.getParent() as ViewGroup
                    parent.removeView(nl)
                }
                // The editor covers the activity through the decor view. DialogHolder.view then
                // points at it.
                decor.addView(nl)
                DialogHolder.view = nl
                return Unit
            }
            26 -> {
                val l = b as JianNodeDataView
                val t1 = c1 as JianNodeDataView

                // The position of t1 within l's children drives all three moves.
                val tag = l.indexOfView(t1)

                when (p1 as Int) {
                    0 -> {
                        //向上移动
                        if (tag > 4) {
                            // With t1 at 6, the child at 5 is taken, both are removed, then t1
                            // goes to 5 and the other child to 6, swapping them.
                            val ct = l.getChildAt(
                                tag - 1
                            )
                            l.removeViewAt(tag)
                            l.removeViewAt(tag - 1)
                            l.addView(
                                t1,
                                tag - 1
                            )
                            l.addView(
                                ct,
                                tag
                            )
                        }
                    }
                    1 -> {
                        //向下移动
                        if (tag < l.getChildCount() - 8) {
                            val ct =
                                l.getChildAt(tag + 1)
                            // Removing at tag twice takes t1 and then the child that shifted into
                            // its place; inserting t1 and then ct at tag leaves ct first, so t1
                            // ends one step lower.
                            l.removeViewAt(tag)
                            l.removeViewAt(tag)
                            l.addView(
                                t1,
                                tag
                            )
                            l.addView(
                                ct,
                                tag
                            )
                        }
                    }
                    2 -> {
                        // Choice 2 hands the parent view and t1's index to another callback on the
                        // UI thread.
                        App.runOnUi(androidx.compose.foundation.lazy.grid.b_2(l, tag, 11))
                    }
                }
                return Unit
            }
            27 -> {
                val l = b as Function1<Any?, Any?>
                val t1 = c1 as JianTagGroup
                val code = p1 as String

                // The chosen code is delivered before the group is closed.
                l.invoke(code)
                t1.open = false
                return Unit
            }
            else -> {
                // Every caseId without its own branch lands here and expects a tag group, a view
                // and a node.
                val l = b as JianTagGroup
                val t1 = c1 as View
                val op = p1 as Node

                l.setNodeHtml(t1, op)
                return Unit
            }
        }
    }
}
