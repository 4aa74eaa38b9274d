/*
 * Wraps several deferred tasks in one Action: invoke picks a branch by the integer selector and
 * casts the three captured values to the types that branch needs. The branches dismiss a dialog
 * once, fill a bottom sheet with a menu list, post a JSON object to a URL built from a stored
 * setting, run a node task, start the main page, or reload an editor's cards from an EON node.
 * Each selector must be paired with values of matching types, or invoke throws ClassCastException.
 */
package androidx.compose.runtime.internal

import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.compose.foundation.lazy.g
import androidx.core.view.children
import app.action4.EditorNodeUtils
import app.editor.ExtendEditView
import app.editor.SearchEngineView
import app.settings.SetupPrefs
import app.sheet.BottomSheetFragment
import cn.obsavan.apps.App
import cn.obsavan.apps.ErrorReporter
import cn.obsavan.apps.utils.DialogUtils
import cn.obsavan.apps.utils.ItemClickListener
import cn.obsavan.apps.utils.Widget
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import studio.lantafen.DataCardView
import functions.Action
import functions.ValueCallback2
import java.io.Serializable
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Runs one of several deferred actions, chosen by selector, on the captured values.
class a_2(@JvmField val first: Any?, @JvmField val selector: Int, @JvmField val second: Any?, @JvmField val third: Any?) : Action<Any?> {

    /**
     * Most branches return Unit; selector 5 returns whatever runTask returns.
     */
    override fun invoke(): Any? = when (selector) {
        2 -> {
            DialogUtils.dismissOnce(third as ComponentDialog, second as Ref.BooleanRef, first as Action<Any?>)
            Unit
        }
        3 -> {
            (first as BottomSheetFragment).setTitle(App.getString(R.string.选择应用功能  ))
            first.setView(second as ListView)
            // The casts above smart-cast first and second, so later lines use them directly; if
            // nAdapter is null, no click listener is installed but the items are still set.
            second.nAdapter?.setOnItemChildClickListener(ItemClickListener(third as ValueCallback2<Any?, Any?>, second))
            second.set(Widget.buildMenuItems())
            Unit
        }
        4 -> {
            val obj = first as JSONObject
            val done = second as Action<Any?>
            val callback = third as ValueCallback2<Any?, Any?>
            try {
                val d = SetupPrefs.getSetupString("remoteBase", "http://remote.example")
                // Trailing slashes are trimmed so the path joins with exactly one slash, e.g. a
                // base ending in "//" still gives base plus "/v1/feedback".
                val u = d.trimEnd('/') + "/v1/feedback"
                // The network call runs on whichever thread calls invoke; only the result handling
                // is posted.
                val ok = ErrorReporter.postJson(u, obj.toString())
                // Success and failure both report through App.runOnUi rather than by returning a
                // value from invoke.
                App.runOnUi { g(1, done, ok, callback).invoke(null) }
            } catch (e: Exception) {
                e.toString()
                App.runOnUi { androidx.camera.camera2.adapter.d(callback, e, 9).invoke(null) }
            }
            Unit
        }
        5 -> (first as MKV).runTask(second as Node, third as JianLeiApi)
        6 -> {
            (first as MainActivity).initMainPage(second as Serializable?, third as Bundle?)
            Unit
        }
        else -> {
            // Selectors 0, 1, negatives and anything above 6 all land here.
            val onlyType = first as ExtendEditView
            val typ = second as StrNode

            val nextOnly = third as EONNode

            onlyType.setType(typ.value)
            // Only DataCardView and SearchEngineView children are refreshed; other children are
            // skipped.
            for (i in onlyType.vTypef.children) {
                if(i is DataCardView){
                    // Each card looks up its own sign; a missing or non-EON entry leaves that
                    // card's list untouched.
                    val e = nextOnly.get(i.sign)
                    if(e is EONNode){
                        EditorNodeUtils.applyNodeToItems(i.listView.getList(),e)
                        i.listView.re()
                    }
                }

                else if(i is SearchEngineView){
                    // A missing array skips only this view, and the loop goes on with the
                    // remaining children.
                    val s = nextOnly.getArrayObj(onlyType.TYPENAME_SEARCHENGINE) ?: continue
                    val w = i
                    // The list is cleared first so the node's engines replace the old entries;
                    // non-EON elements are dropped.
                    w.listView.list.clear()
                    for(sx in s.datas){
                        if(sx !is EONNode)continue
                        val bx = SearchEngineView.EngineItem()
                        // Missing string fields become empty; type is 1 only when the type field
                        // equals that exact string, otherwise 0.
                        bx.url = sx.getStr("地址") ?: ""
                        bx.name = sx.getStr("名称") ?: ""
                        bx.encoding = sx.getStr("编码") ?: ""
                        bx.post = sx.getStr("POST") ?: ""
                        bx.type = if(sx.getStr("类型") == "轻站") 1 else 0
                        bx.rowKind = 0
                        w.listView.addItem(bx)
                    }
                    // Runs once after all engines are added, even when none were.
                    w.initBoundaryItems()
                }

            }
            Unit
        }
    }
}
