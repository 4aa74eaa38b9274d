/*
 * Dispatches one callback to a behaviour chosen by the mode integer given at construction. Each
 * branch casts the stored target and payload, and the invoke argument, to the types that mode
 * expects. The modes remove condition and tag views, insert a node view at a stored index, save an
 * orientation choice, forward file paths and menu picks, apply web debug actions, open a visual
 * layout editor over an activity, or store a key/value pair. Any mode above 9 falls to the last
 * branch.
 */
package app.editor.condition

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ad.rule.cache.AdRuleCache
import app.action2.DialogHolder
import app.callback.DialogClickListener
import app.editor.FileHost
import app.editor.MkItemView
import app.jian.SetupItemBuilder
import app.studio.VisualEditor
import app.ui.card.LayoutCard
import app.ui.card.LoadErrorReporter
import app.ui2.WebDebugView
import cn.obsavan.apps.App
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import functions.ValueCallback2
import java.util.Objects
import kotlin.jvm.internal.Ref

/**
 * target, payload and mode are fixed at construction and only param changes per call, so one
 * instance serves exactly one of the behaviours below.
 */
class ActionHandler(
    private val target: Any?,
    private val payload: Any?,
    private val mode: Int,
) : ValueCallback2<Any?, Any?> {
    override fun invoke(param: Any?): Any? {
        // Every cast here is unchecked against mode, so a caller passing the wrong argument type
        // gets a ClassCastException at the first cast.
        when (mode) {
            0 -> {
                val layout = target as LinearLayout
                val block = payload as JianNodeDataView
                val view = param as ExIfView
                // The view removed is the one passed as param; the node data view is then asked to
                // update after the removal.
                layout.removeView(view)
                block.requestUpdate()
            }

            1 -> {
                val group = target as JianTagGroup
                val view = payload as TextView
                // param is only type-checked here; the view removed is the TextView stored at
                // construction, not the one passed in.
                param as View
                group.removeView(view)
            }

            2 -> {
                val group = target as JianTagGroup
                val indexRef = payload as Ref.IntRef
                val node = param as Node
                // The index is read from the shared IntRef at call time, so changes made to it
                // after construction are seen.
                group.createNodeView(node, indexRef.element)
            }

            3 -> {
                val builder = target as SetupItemBuilder
                val textView = payload as TextView
                // Choice 0 picks the first label and any other int picks the second; the same
                // string is both saved under the key and shown in the TextView.
                val value = if (param as Int == 0) "水平" else "垂直"
                builder.saveValue(value, "方向")
                textView.text = value
            }

            4 -> {
                val toolsView = target as MkVarElementToolsView
                val items = payload as ArrayList<ListItem>
                val index = param as Int
                // This is the only branch that returns something other than Unit.
                return MkVarElementToolsView.updateItemSelection(toolsView, items, index)
            }

            5 -> {
                val callback = target as ValueCallback2<Any?, Any?>
                val fileHost = payload as FileHost
                val absolutePath = param as String
                // Passes the path, made relative to the file host, on to the wrapped callback;
                // NodeOptionHandler's file picker uses this mode.
                callback.invoke(fileHost.stripBasePath(absolutePath))
            }

            6 -> {
                val view = target as MkItemView
                val path = payload as String
                val index = param as Int
                // Only the first menu entry sets the path as a string node; other indexes do
                // nothing.
                if (index == 0) {
                    view.setCode(StrNode(path))
                }
            }

            7 -> {
                val host = target as WebDebugView
                val js = payload as String
                val rule = param as AdReg
                // The rule is applied to the current page first, then the js string is stored in
                // the rule cache, and a toast confirms it.
                WebUtils.sengHideElementRule(host.nListener.getWeb(), rule)
                AdRuleCache.addRule(js)
                App.toast("添加自定义过滤规则成功")
            }

            8 -> {
                val host = target as WebDebugView
                val element = payload as WebDebugView.ResItemData
                val index = param as Int
                // Index 0 hands the resource URL to a video player and index 1 to a browser, both
                // with the same fallback text; other indexes are ignored.
                if (index == 0) {
                    WebUtils.sengVideoPlayer(host.context, null, element.url, "没有可调用的App")
                } else if (index == 1) {
                    WebUtils.sengBrowser(host.context, null, element.url, "没有可调用的App")
                }
            }

            9 -> {
                val card = target as LayoutCard
                val uri = payload as String
                val appCompatActivity = param as AppCompatActivity
                val fileInfo = card.fileInfo
                // The editor is built on the app's current activity, and requireNonNull throws if
                // there is none. It is attached to the decor view of the activity passed as param.
                val editor = VisualEditor(
                    Objects.requireNonNull(
                        App.instance.activity
                    ) as AppCompatActivity, FileHost.FileData(fileInfo.getStoreId(), fileInfo.getFilePath()))
                editor.findViewById<View>(R.id.btnBack)
                    .setOnClickListener(DialogClickListener(editor, card, 7))
                // getData() must be non-null or the !! throws; the card's CODE is loaded with a
                // fresh JianLei and error reporter before the path is set.
                editor.loadLayout(card.getData()!!.CODE, JianLei(), LoadErrorReporter())
                editor.setPath(uri)
                val decorView = appCompatActivity.window.decorView as FrameLayout
                // Detaching from any current parent first avoids the IllegalStateException that
                // addView throws for a view that already has one.
                if (editor.parent != null) {
                    (editor.parent as ViewGroup).removeView(editor)
                }

                decorView.addView(editor)
                DialogHolder.view = editor
            }

            else -> {
                val builder = target as SetupItemBuilder
                val key = payload as String
                val value = param as String
                // Default branch: stores the string under the key in eon, then notifies the
                // builder so it reflects the change.
                builder.eon.put(key, value)
                builder.notifyChanged()
            }
        }
        // Every branch except mode 4 reaches this point and returns Unit.
        return Unit
    }
}
