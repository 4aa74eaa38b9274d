/*
 * Routes one callback to one of many small UI and data actions, chosen by opcode. The two
 * constructor values are cast to different types for each opcode, so a caller must pair each
 * opcode with arguments of the matching types, or the cast fails with ClassCastException. The
 * value passed to invoke is whatever the caller's dialog or listener hands back, such as a chosen
 * index, entered text or a loaded object. Opcodes 8, 9 and 11 return the result of the method they
 * delegate to. Every other opcode returns Unit, and any opcode not listed opens the NetItem
 * editor.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.WebKt
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.web.WebUtilsShowAdblockView1
import cn.obsavan.page.web.gecko.GeckoWebKtBindDelegates4
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.StringUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.u.view.list.list_ed.EdListItem

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

import app.files.CommonUtils
import app.editor.condition.JianTagGroup
import app.editor.condition.NodeViewCallback
import app.editor.ExtendEditView
import app.editor.FileHost
import app.fragment2.PageFragment
import app.list.DataItem
import app.action4.EditorNodeUtils
import app.action2.ResultDispatcher
import app.jian.SetupItemBuilder
import app.fragment.ButtonDialogFragment
import app.ui.ActionInvoker
import app.ui.MultiLambda
import app.ui.ViewActionLambda
import app.jian.dialog.VarSelectDialog

import java.io.File
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.Objects
import java.util.concurrent.locks.ReentrantReadWriteLock

import functions.ValueCallback2

import kotlin.jvm.internal.Ref

import org.litepal.LitePal
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

/**
 * The meaning of secondArg and firstArg depends entirely on opcode. For example, opcode 0 expects
 * a Context and a String, while opcode 12 expects a Ref.IntRef and a ReadableByteChannel.
 */
class ActionHandler(val secondArg: Any?, val firstArg: Any?, val opcode: Int) : ValueCallback2<Any?, Any?> {

    /**
     * Puts the web view in secondArg and the rule text in firstArg, which is the order opcode 8
     * reads them back in.
     */
    constructor(web: WebKt, rule: String) : this(web, rule, 8)

    override fun invoke(value: Any?): Any? {
        when (this.opcode) {
            0 -> {
                val c: Context = this.secondArg as Context
                val content: String = this.firstArg as String
                // Copies the text only when the first choice, index 0, was picked; any other index
                // does nothing.
                if ((value as Int) == 0) {
                    CommonUtils.copyToClipboard(c, content)
                }
                Unit
            }
            1 -> {
                val t: NetRuleView = this.secondArg as NetRuleView
                val url: String = this.firstArg as String
                // The text view shows the whole URL only up to a length limit, while nStr always
                // keeps the full string.
                App.withActivity(ActionInvoker(19))
                t.nStr = url
                if (url.length > 222) {
                    t.ttText.text = url.substring(0, 100)
                } else {
                    t.ttText.text = url
                }
            }
            2 -> {
                val dialog: ButtonDialogFragment = this.secondArg as ButtonDialogFragment
                val cb: ValueCallback2<Any?, Any?> = this.firstArg as ValueCallback2<Any?, Any?>
                val v: String? = value as String?
                dialog.dismiss()
                if (v != null) {
                    cb.invoke(v)
                }
            }
            3 -> {
                val t: ParseLogView = this.secondArg as ParseLogView
                val i: String = this.firstArg as String
                // Newlines are turned into <br> and a <br> ends each entry, because the whole
                // accumulated log is rendered again as HTML on each call.
                t.logBuilder.append(i.replace("\n", "<br>")).append("<br>")
                t.textView.text = Html.fromHtml(t.logBuilder.toString())
            }
            4 -> {
                val tthis: FvExtend = this.secondArg as FvExtend
                val item: ListItem = this.firstArg as ListItem
                val v: String = value as String
                // The title is checked after trimming, so a value made only of spaces is rejected.
                // A title that passes has at least one non-space character, which keeps the
                // substring(0, 1) below in range.
                if (v.trim().length == 0) {
                    DialogUtils2.showMessage(App.getString2(R.string.标题不可为空))
                } else {
                    val fromId: Int = item.id
                    val kuo: KuoZhanSql = KuoZhanSql()
                    kuo.name = v
                    // The new sign mixes the name with the current time, so two copies with the
                    // same title still get different signs.
                    kuo.sign = CommonUtils.md5(" q" + kuo.name + System.currentTimeMillis())
                    kuo.img = "t:" + kuo.name.substring(0, 1) + CommonUtils.randomColor()
                    kuo.azTime = System.currentTimeMillis()
                    kuo.type = item.t2
                    // The record is saved before toDir is computed, because the target directory
                    // is derived from kuo.id.
                    kuo.save()
                    val fromDir: String = AppData.extendsDirOf(fromId.toLong())
                    val toDir: String = AppData.extendsDirOf(kuo.id)
                    val fromFile: File? = FileUtils.getFileByPath(fromDir)
                    val toFile: File? = FileUtils.getFileByPath(toDir)
                    // Nothing is copied when the source path yields no File, but the new record
                    // stays saved.
                    if (fromFile != null) {
                        if (fromFile.isDirectory) {
                            FileUtils.copy(fromFile, toFile, null)
                        } else {
                            FileUtils.copy(fromFile, toFile, null)
                        }
                    }
                    val t = item.t
                    if (t != null && t.isNotBlank()) {
                        // Only extensions whose t equals one of these two exact values get their
                        // main.eon rewritten. All other types are copied unchanged.
                        if (t == "93b8c5ebdce8cd94fc47f2b9b84c5620" || t == "93b8c5ebce8cd94fc47f2b9b84c5620") {
                            val eonFile: File = File(toDir, "main.eon")
                            if (eonFile.exists()) {
                                // runCatching swallows a missing, unreadable or unparsable
                                // main.eon, so the copy still finishes and the pages still
                                // refresh.
                                runCatching {
                                    val eon = EON(Objects.requireNonNull(FileIOUtils.readFile2String(eonFile, null))!!)
                                    // Writes the copy's own sign and title into the keys "标识" and
                                    // "名称", so the copied file does not keep the source's values.
                                    eon.put("标识", kuo.sign)
                                    eon.put("名称", v)
                                    FileIOUtils.writeFileFromString(eonFile.absolutePath, eon.toString())
                                }
                            }
                        }
                    }
                    tthis.refreshPages()
                }
            }
            5 -> {
                val tthis: FvExtend = this.secondArg as FvExtend
                val dir: File = this.firstArg as File
                val sql: KuoZhanSql = value as KuoZhanSql
                // The pages are refreshed before the directory is removed. File.delete only
                // removes an empty directory or a plain file, and its boolean result is ignored
                // here.
                tthis.refreshPages()
                dir.delete()
            }
            6 -> {
                val list: ArrayList<*> = this.secondArg as ArrayList<*>
                val shopView: ExtendShopView = this.firstArg as ExtendShopView
                val installed: List<已装火狐扩展> = value as List<已装火狐扩展>
                // The installed add-ons are reduced to a set of ids, so duplicate ids collapse and
                // each list item is checked by set membership.
                val installedIds = arrayListOf<String>()
                    .also { dest -> installed.forEach { addon -> dest.add(addon.id) } }.toSet()
                list.forEach { item ->
                    ExtendShopView.applyInstallState(shopView, item as DataItem, installedIds)
                }
                App.withActivity(MultiLambda(list, shopView, 19))
            }
            7 -> {
                val t: View = this.secondArg as View
                val it: FanyiDialog = this.firstArg as FanyiDialog
                val position: Int = value as Int
                (t as TextView).text = it.languages[position].name
                // A language with a null url leaves fromLang as an empty string rather than null.
                it.fromLang = it.languages[position].url ?: ""
            }
            8 -> {
                return WebUtilsShowAdblockView1.submitLambda(
                    this.firstArg as String,
                    this.secondArg as WebKt,
                    value as AdReg
                )
            }
            9 -> {
                return GeckoWebKtBindDelegates4.confirmText(
                    this.secondArg as GeckoResult<*>,
                    this.firstArg as GeckoSession.PromptDelegate.TextPrompt,
                    value as String
                )
            }
            10 -> {
                val itemIds: ArrayList<*> = this.secondArg as ArrayList<*>
                val activity: BookmarkEditorActivity = this.firstArg as BookmarkEditorActivity
                val which: Int = value as Int
                // Deletes only when the first choice, index 0, was picked. Each id is logged and
                // then removed as a Bookmark row, and the current folder is reopened afterwards so
                // the list reflects the deletions.
                if (which == 0) {
                    itemIds.forEach { id ->
                        App.log("del", (id as Number).toInt().toLong())
                        LitePal.delete(Bookmark::class.java, id.toInt().toLong())
                    }
                    activity.openFolder(activity.folderId)
                }
                Unit
            }
            11 -> {
                return (this.secondArg as ExtendStudio).disableJianEditMode(
                    this.firstArg as FileHost.FileData,
                    value as Int
                )
            }
            12 -> {
                val writeNum: Ref.IntRef = this.secondArg as Ref.IntRef
                val rc: ReadableByteChannel = this.firstArg as ReadableByteChannel
                val buffer: ByteBuffer = value as ByteBuffer
                // Stores the number of bytes the channel read into the buffer. By the
                // ReadableByteChannel contract this is -1 at end of stream, which lets the caller
                // end its read loop.
                writeNum.element = rc.read(buffer)
            }
            13 -> {
                val dialog: ButtonDialogFragment = this.secondArg as ButtonDialogFragment
                val t: VarSelectDialog = this.firstArg as VarSelectDialog
                val node: NFunNode? = value as NFunNode?
                dialog.dismiss()
                if (node != null) {
                    // A function with no parameters is finished at once: a GFunNode carrying the
                    // same name and type is reported, and then complete is called. A function with
                    // parameters goes to onItemPicked instead, and complete is not called here.
                    if (node.pars.size == 0) {
                        t.listener?.onSelected(GFunNode().also {
                            it.name = node.name
                            it.type = node.type
                        }, node)
                        t.listener?.complete()
                    } else {
                        val item = t.buildItem(node, LeiNode())
                        t.onItemPicked(item)
                    }
                } else {
                    // A dismissed dialog with no node picked still calls complete, so the listener
                    // is always told that selection ended.
                    t.listener?.complete()
                }
            }
            14 -> {
                val t: VideoPlayerView = this.secondArg as VideoPlayerView
                val sign: String = this.firstArg as String
                // Plays only if the player still holds this sign, so a callback for an item that
                // has since been replaced does nothing. The sign is split at "-": for example,
                // "3-5" starts playback with 3 and 5.
                if (t.playItemSign == sign) {
                    t.startPlay(
                        StringUtils.toIntValue(StringUtils.substringBefore(sign, "-")),
                        StringUtils.toIntValue(StringUtils.substringAfter(sign, "-"))
                    )
                }
            }
            15 -> {
                val nodeItem: ForNode = this.secondArg as ForNode
                val text: TextView = this.firstArg as TextView
                val position: Int = value as Int
                // Position 0 sets dao and shows ".<"; any other position clears it and shows "..".
                nodeItem.dao = position == 0
                text.setText(if (nodeItem.dao) ".<" else "..")
            }
            16 -> {
                val view: JianNodeDataView = this.secondArg as JianNodeDataView
                val itemView: JianNodeDataView = this.firstArg as JianNodeDataView
                val pos: Int = value as Int
                // position and index are the same value; the moves below read one name for bounds
                // checks and the other for view positions.
                val position: Int = view.indexOfView(itemView)
                val index: Int = position
                when (pos) {
                    0 -> {
                        if (index > 4) {
                            val tempview: View = view.getChildAt(index - 1)
                            view.removeViewAt(position)
                            view.removeViewAt(position - 1)
                            view.addView(itemView, position - 2)
                            view.addView(tempview, position - 1)
                        }
                    }
                    1 -> {
                        // Moves the item two slots later, with the view right after it staying in
                        // between. Children I, N, B at index..index+2 become B, N, I. This happens
                        // only when index is below childCount - 8.
                        if (index < view.childCount - 8) {
                            val tempview: View = view.getChildAt(index + 1)

                            view.removeViewAt(position)
                            view.removeViewAt(position)
                            view.addView(itemView, position + 1)
                            view.addView(tempview, position + 1)
                        }
                    }
                    2 -> {
                        // Asks for confirmation and passes the item's current position along with
                        // the confirmation action.
                        DialogUtils.showDeleteConfirm(ViewActionLambda(view, position, 15))
                    }
                }
                Unit
            }
            17 -> {
                val event = this.secondArg as (Any?) -> Any?
                val self: JianTagGroup = this.firstArg as JianTagGroup
                val node: Node = value as Node
                event.invoke(
                    self.createNodeView(node, -1)
                )
                Unit
            }
            18 -> {
                val t: TextView = this.secondArg as TextView
                val picker: SetupItemBuilder = this.firstArg as SetupItemBuilder
                val modeEng: String = value as String
                t.text = modeEng
                // The chosen text is both shown in the view and saved under the "图片" key.
                picker.saveValue(modeEng, "图片")
                Unit
            }
            19 -> {
                val event: ValueCallback2<Any?, Any?> = this.secondArg as ValueCallback2<Any?, Any?>
                val modelist: List<*> = this.firstArg as List<*>
                val choice: Int = value as Int
                // choice must be a valid index into modelist; the element at that index, not the
                // index itself, is passed on.
                event.invoke(modelist.get(choice))
            }
            20 -> {
                val adapterItem: EdListItem = this.secondArg as EdListItem
                val tthis: ExtendEditView = this.firstArg as ExtendEditView
                value as Int
                // The chosen index is ignored: any choice gives the item a new random key, and the
                // list is then refreshed so it shows the new value.
                adapterItem.value = EditorNodeUtils.newRandomKey()
                tthis.vConf.listView.re()
                Unit
            }
            21 -> {
                val item: Page = this.secondArg as Page
                val fragment: PageFragment = this.firstArg as PageFragment
                value as AppCompatActivity
                // Acts only when the page is attached and is also the fragment's current override
                // page. The override is cleared, the page is removed from the child fragment
                // manager, added to the adapter while holding the write lock, and the pager then
                // jumps to position 0 before the page's deferred loading runs.
                if (item.isAdded) {
                    val overrideItem: Page? = fragment.overridePage
                    val lock: ReentrantReadWriteLock.WriteLock = fragment.writeLock
                    if (item == overrideItem) {
                        fragment.overridePage = null
                        fragment.childFragmentManager.beginTransaction().remove(item).commit()
                        lock.lock()
                        fragment.adapter.addPage(item)
                        lock.unlock()
                        fragment.pageViewPager.setCurrentItem(0)
                        item.上屏后补加载()
                    }
                    Unit
                }
                Unit
            }
            else -> {
                val item: NetItem = this.secondArg as NetItem
                val cb: ValueCallback2<Any?, Any?> = this.firstArg as ValueCallback2<Any?, Any?>
                // The value must be the hosting activity, whose fragment manager shows the editor.
                // The editor's result is forwarded through ResultDispatcher with cb.
                NetItemEditer(item) { ResultDispatcher(cb, 6).invoke(it) }.show((value as AppCompatActivity).supportFragmentManager, null)
            }
        }
        return Unit
    }
}
