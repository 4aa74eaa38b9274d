/*
 * Implements one single-argument callback whose invoke picks a branch by a and casts the captured
 * b, c and d_3 to whatever that branch expects. o1 carries the value the caller reports, such as a
 * menu index, a Boolean, a dialog, a string or a NodeBuilder. Branches cover location-permission
 * answers, dialog wiring, update prompts, WebDAV bookmark upload, text-action menus, code-type
 * switching, video re-parsing and node editing. Any a without its own branch, including values
 * below 3 or above 15, falls to the else branch. A mismatch between a and the captured objects
 * surfaces as a ClassCastException at the first cast.
 */
package androidx.camera.camera2.adapter

import android.content.Context
import android.view.View
import android.webkit.GeolocationPermissions
import android.widget.TextView
import app.action2.UrlRouter
import app.dialog.PopupManager
import app.dispatch.DispatchFunction
import app.jian.SetupItemBuilder
import app.files.CommonUtils
import app.files.WebDavBookmarkSync
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.SetImportName
import android.Manifest
import cn.obsavan.apps.sql.GpsRecordSql
import permission.PermissionRequest2
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiChild
import app.settings.SetupPrefs
import app.settings.WebDavConfig
import app.task.DeferredAction
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.MVueChromeClient
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.DialogActionClickListener
import cn.obsavan.apps.utils.DismissClickListener2
import cn.obsavan.apps.utils.DialogUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.GsonUtils
import cn.obsavan.extend.jian.JianDialogObject
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.factory.VersionFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.NetRuleView
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.page.web.gecko.`GeckoWebKt$bindDelegates$5`
import cn.obsavan.toolutils.utils.DiaUtils
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node
import editor.CoderView
import editor.NodeBuilder
import functions.Action
import functions.BiFunction
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import org.mozilla.geckoview.GeckoResult

/** Shared single-argument callback; [a] selects which behaviour applies. */
@Suppress("UNCHECKED_CAST")
class g(
    @JvmField val b: Any?,
    @JvmField val a: Int,
    @JvmField val c: Any?,
    @JvmField val d_3: Any?
) : ValueCallback2<Any?, Any?> {

    /**
     * Fixes a at 7: b is the release JSON, c supplies versionCode and d_3 is the completion
     * action; the factory argument is not stored.
     */
    constructor(factory: VersionFactory, b: JSONObject, c: DialogUtils.AppItem, d_3: () -> Any?):
            this(b, 7, c, d_3)

    /**
     * Fixes a at 15: b is the field to fill, c the hint text and d_3 the listener told of each new
     * value.
     */
    constructor(b: TextView, d_3: ValueCallback2<Any?, Any?>, c: String):
            this(b, 15, c, d_3)

    override fun invoke(o1: Any?): Any? {
        when (a) {
            3 -> {
                val client = b as MVueChromeClient
                val origin = c as String
                val callback = d_3 as GeolocationPermissions.Callback
                // Only answer 0 asks for fine location. On grant, the callback gets the origin
                // with allow and retain set to true. Either way a GpsRecordSql row is saved under
                // the page title, or under the origin when the title is null.
                if ((o1 as Int) == 0) {
                    PermissionRequest2({ granted: Boolean ->
                        if (!granted) App.toast(App.getString(R.string.没有位置权限)) else callback.invoke(origin, granted, true)
                        GpsRecordSql(client.mWeb.getTitle() ?: origin, origin, granted).save()
                    }, Manifest.permission.ACCESS_FINE_LOCATION)
                } else {
                    // Any other answer records the origin as refused.
                    GpsRecordSql(client.mWeb.getTitle() ?: origin, origin, false).save()
                }
                return Unit
            }
            4 -> {
                val view = b as View
                val list = c as TreeList?
                val onAction = d_3 as BiFunction<Any?, Any?, Any?>?
                val dialog = o1 as PopupManager.DismissableDialog
                // btn0 runs the action with the tree list and handler, and btn1 only dismisses;
                // the view must already hold both buttons.
                view.findViewById<View>(R.id.btn0).setOnClickListener(DialogActionClickListener(dialog, 0, list, onAction))
                view.findViewById<View>(R.id.btn1).setOnClickListener(DismissClickListener2(dialog, 0))
                return Unit
            }
            5 -> {
                val firstText = b as String
                val secondText = c as String
                val map = d_3 as Map<*, *>?
                // The branch runs only on true. The pending state is cleared before the work is
                // posted; the dispatch takes the title (firstText) and then the address (secondText).
                if (o1 as Boolean) {
                    App.instance.activityResultCallback = null
                    App.runOnUi { DispatchFunction(firstText, 4, secondText, map).invoke(null) }
                }
                return Unit
            }
            6 -> {
                // Reads the reference's element at call time, so a view assigned after this
                // callback was built is the one used.
                val view = (b as Ref.ObjectRef<Any?>).element
                val dialog = o1 as PopupManager.DismissableDialog
                if (view is QvMenu) view.closeListener = { dialog.dismiss() }
                (c as JianDialogObject).dialog = dialog
                var api: JianLeiApi? = d_3 as JianLeiApi
                // Climbs parent links through JianLei2 and JianLeiChild until reaching some other
                // type or null; only a JianRunLei at the top gets the dialog object registered.
                while (api is JianLei2 || api is JianLeiChild) api = if (api is JianLei2) api.parent else (api as JianLeiChild).parent
                (api as? JianRunLei)?.dialogs()?.add(c)
                return Unit
            }
            7 -> {
                val json = b as JSONObject
                val versionCode = (c as DialogUtils.AppItem).versionCode
                val onDone = d_3 as () -> Any?
                val which = o1 as Int
                // Answer 2 stores versionCode under the skip preference, other nonzero answers do
                // nothing, and 0 either downloads or opens infoUrl; every path calls onDone once.
                if (which != 0) {
                    if (which == 2) {
                        SetupPrefs.putSetupInt(versionCode, "跳过更新")
                    }
                } else {
                    if (json.has("apkUrl")) {
                        val apkUrl = JsonUtils.getString(json, "apkUrl", "")
                        // A download starts only when isBlank rejects the URL; otherwise the flow
                        // falls back to infoUrl.
                        if (!apkUrl.isBlank()) {
                            val downloadUrl = JsonUtils.getString(json, "apkUrl", "")
                            // For versionCode 120 the file is named "mbrowser - 120.apk" in the
                            // app download folder.
                            val fileName = "mbrowser - " + versionCode + ".apk"
                            WebUtils.download_mtools(fileName, AppData.appDownloadDir, downloadUrl, null)
                            App.toast(App.getString2(R.string.开始下载了))
                            onDone.invoke()
                            return Unit
                        }
                    }
                    // Falls back to the app_url string when the JSON has no infoUrl.
                    val infoUrl = JsonUtils.getString(json, "infoUrl", App.getString2(R.string.app_url))
                    UrlRouter.openInApp(infoUrl)
                }
                onDone.invoke()
                return Unit
            }
            8 -> {
                val item = b as BackupPage.BookmarkCard
                val rule = c as WebDavConfig
                val page = d_3 as BackupPage
                if ((o1 as Int) == 0) {
                    // The item receives a deep copy (through Gson), while the writer is given the
                    // original rule.
                    item.setRule(GsonUtils.fromJson(GsonUtils.toJson(rule), WebDavConfig::class.java))
                    // Only answer 0 acts, and the save happens before any connection check.
                    page.saveBookmarkRules()
                    val writer = WebDavBookmarkSync(rule)
                    // The upload is handed to App.runOnNormalThread only after verifyConnection
                    // invokes its callback.
                    writer.verifyConnection { App.runOnNormalThread { writer.uploadBookmarks(true) } }
                }
                return Unit
            }
            9 -> {
                val context = b as Context
                val text = c as String
                val loader = d_3 as NetRuleView
                val which = o1 as Int
                // Answer 0 copies the text, 1 opens it under m:code/, 2 opens it under m:e2/, and
                // other answers do nothing. The text goes through UrlRouter.cacheText, and the
                // returned value is appended to the scheme.
                if (which != 0) {
                    if (which != 1) {
                        if (which == 2) {
                            loader.loadUrl("m:e2/" + UrlRouter.cacheText(text))
                        }
                    } else {
                        loader.loadUrl("m:code/" + UrlRouter.cacheText(text))
                    }
                } else {
                    CommonUtils.copyToClipboard(context, text)
                }
                return Unit
            }
            // This is the only branch that returns something other than Unit: the result of
            // completing the GeckoResult with null.
            10 -> return (d_3 as GeckoResult<Void>).complete(null)
            11 -> {
                val coder = b as CoderView
                val labels = c as List<*>
                val types = d_3 as List<*>
                val index = o1 as Int
                // labels and types are parallel lists indexed by the chosen position, so an index
                // beyond either list throws.
                coder.ttType.text = labels[index] as CharSequence
                coder.curCodeType = types[index] as ENode
                // The tool is shown only when the label is "简".
                coder.e3tool.visibility = if (coder.ttType.text.toString() == "简") View.VISIBLE else View.GONE
                // When a non-first type is picked while the visual jian view is showing, the code
                // text is rebuilt from that view's collected data. Otherwise the same rebuild
                // happens in write mode, or a switch to c_jian parses the current code into the
                // view.
                if (index > 0 && coder.jianViewScroll.visibility == View.VISIBLE) {
                    coder.codeEdit.setText(coder.jianView.collectData().toStr(0))
                } else {
                    if (coder.e3EditMode2Write && coder.jianViewScroll.visibility == View.VISIBLE) {
                        coder.codeEdit.setText(coder.jianView.collectData().toStr(0))
                    } else if (coder.curCodeType == ENode.c_jian) {
                        coder.setJianData(coder.codeEdit.getCodeStr())
                    }
                    coder.e3EditMode2Write = coder.e3EditMode2Write
                }
                return Unit
            }
            12 -> {
                val player = b as VideoPlayerView
                val url = c as String
                val title = d_3 as String
                if ((o1 as Int) == 0) {
                    // Answer 0 stops any running parser before starting a new one for this url and
                    // title.
                    player.parserVue?.kill()
                    player.onStartParser(url, title)
                }
                return Unit
            }
            13 -> {
                val node = b as Node
                val dataView = c as JianNodeDataView
                val textView = d_3 as TextView
                // An IMPORT whose path is empty only gets a toast; otherwise the edited name is
                // passed to a d built around a SetImportName for this node and field.
                if ((node as IMPORT).path.length == 0) {
                    App.toast("请先选择引用文件再修改别名！")
                } else {
                    val callback = SetImportName(node, textView)
                    DiaUtils.showEditDialog(textView) { d(callback, dataView, 27).invoke(it) }
                }
                return Unit
            }
            14 -> {
                val dataView = b as JianNodeDataView
                val textView = c as TextView
                val node = d_3 as NEventNode
                // The dialog opens at the field with the node from getNodeOrDefault and mode 5,
                // and its result goes to a DispatchFunction in mode 15 with this node, field and
                // data view.
                val callback = DispatchFunction(node, 15, textView, dataView)
                dataView.showDataDialogAt(textView, dataView.getNodeOrDefault(), 5) { callback.invoke(it) }
                return Unit
            }
            15 -> {
                val textView = b as TextView
                val onChange = d_3 as ValueCallback2<Any?, Any?>
                val hint = c as String
                val value = o1 as String
                textView.text = value
                onChange.invoke(value)
                // An empty value with an empty hint shows " [ *** ] ", an empty value with hint
                // "name" shows "  name  ", and any non-empty value clears the hint.
                if (value.length == 0) {
                    if (hint.length == 0) {
                        textView.hint = " [ *** ] "
                    } else {
                        textView.hint = "  $hint  "
                    }
                } else {
                    textView.hint = ""
                }
                return Unit
            }
            else -> {
                val view = b as View
                val group = c as SetupItemBuilder
                val key = d_3 as String
                val builder = o1 as NodeBuilder
                // Shows the builder's source in the row's value field.
                view.findViewById<TextView>(R.id.value).text = builder.source
                // The node is stored under key before uplistener runs, so listeners see the new
                // value.
                group.eon.put(key, builder.createNode())
                builder.createNode().nodeType()
                group.uplistener.invoke()
                return Unit
            }
        }
    }
}
