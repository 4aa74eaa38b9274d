/*
 * IndexedCallbackDispatcher works like CallbackDispatcher but also captures an integer index,
 * which most branches read as a list or text position. Kind 7 reads index as a starting color and
 * kind 9 as a progress value. invoke switches on kind, casts target and p1 to the types that
 * branch expects, and applies one action to an editor list, code view, tab manager or dialog.
 * Unmatched kinds return Unit. A wrong pairing of kind and types fails with ClassCastException at
 * the cast.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.obsavan.apps.App
import app.fragment2.BaseTabFragment
import cn.obsavan.toolutils.utils.DiaUtils
import com.blankj.utilcode.util.KeyboardUtils
import cn.obsavan.toolutils.utils.DialogDismissListener
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.CodeEditView
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.CodeFormatView
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.apps.utils.ColorTextBinder
import app.action2.UrlRouter
import app.list.DataItem

import kotlin.jvm.internal.Ref

import top.defaults.colorpicker.ColorPickerView

/**
 * 带 index 的版本，对应捕获一个索引参数的回调。
 */
class IndexedCallbackDispatcher(@JvmField val index: Int, @JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any? {

    // 此构造固定使用 kind 1，忽略传入的 kind
    @Suppress("UNUSED_PARAMETER")
    constructor(index: Int, target: QvLiuLanKuang, kind: Int) : this(index, target as Any?, 1)

    /**
     * Takes target before index and otherwise passes everything unchanged to the primary
     * constructor.
     */
    constructor(target: Any?, index: Int, kind: Int) : this(index, target, kind)

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val ret = target as ItemListDialog
                val tab = p1 as BaseTabFragment
                (tab.tabManager)?.showFragment(index)
                val current = (tab.tabManager)?.currentIndex!!
                App.withActivity { ViewActionLambda(ret, current, 0).invoke(this) }
                Unit
            }
            1 -> {
                val mkLiuLanKuang = target as QvLiuLanKuang
                val tab = p1 as BaseTabFragment
                when(index) {
                    0 -> mkLiuLanKuang.mkv.callback
                }
                Unit
            }
            2 -> {
                val gundong = target as ScrollLayoutEditor
                val tab = p1 as Int
                tab.apply {
                    // Choice 0 removes the row at index from the scroll layout editor's list; any
                    // other choice leaves the list as it is.
                    if (tab == 0) {
                        gundong.mChildView.listView.removeAt(index)
                    }
                }
                Unit
            }
            3 -> {
                val fv = target as CodeEditView
                val idx = p1 as Int
                idx.apply {
                    when(idx) {
                        // Choice 0 hands the text at index to onResult, if one is set. Choice 1
                        // opens that text, cached by UrlRouter.cacheText, under "m:e2/".
                        0 -> fv.callback?.invoke(fv.codeformatView.getText(index))
                        1 -> {
                            val k = UrlRouter.cacheText(fv.codeformatView.getText(index))
                            UrlRouter.openInApp("m:e2/$k")
                        }
                    }
                }
                Unit
            }
            4 -> {
                val lc = target as HelpPanel.HelpListView
                val v = p1 as androidx.appcompat.app.AppCompatActivity
                v.let {
                    // Only the row at index is rebound, not the whole list.
                    lc.getAdapater().notifyItemChanged(index)
                }
            }
            5 -> {
                val fv = target as CodeFormatView
                val tab = p1 as Int
                tab.apply {
                    // p1 is the chosen entry from 0 to 3 and index picks the text in the code
                    // view; any other value does nothing.
                    when (tab) {
                        0 -> fv.codeFormatView.freeCopy(index)
                        1 -> fv.codeFormatView.enterCopyMode(index)
                        // Choice 2 goes through ViewActionLambda kind 7 with the same index. Choice 3
                        // opens the encoded text under the R.string.E2调试 path.
                        2 -> App.withActivity { ViewActionLambda(fv, index, 7).invoke(this) }
                        3 -> {
                            val klist = fv.codeFormatView.getText(index)
                            val split = UrlRouter.cacheText(klist)
                            // The loaded URL is "m:" followed by the R.string.E2调试 string, a slash
                            // and the key returned by cacheText.
                            fv.loadUrl("m:" + App.getString2(R.string.E2调试) +"/$split")
                        }
                    }
                }
                Unit
            }
            // kind 6: nothing constructs it; MsoPage.onMenuSelect isn't in the tree
            6 -> Unit
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val lc = target as (Int) -> Unit
                val act = p1 as Activity
                act.apply {
                    val mView = View.inflate(act, R.layout.diautils_color_select, null)
                    val colorPickerView = mView.findViewById<ColorPickerView>(R.id.colorPickerView)
                    val vColor = mView.findViewById<TextView>(R.id.vColor)
                    vColor.setOnClickListener { DiaUtils.showText2Edit(vColor, colorPickerView) }
                    // lc receives IntRef's default of 0 if ColorTextBinder never writes a color
                    // before confirm.
                    val selectColor = Ref.IntRef()
                    // Here index is the starting color, not a list position. selectColor is shared
                    // by ColorTextBinder and ColorConfirmListener, and the confirm listener
                    // passes it on to lc.
                    colorPickerView.setInitialColor(index)
                    colorPickerView.setEnabledAlpha(false)
                    colorPickerView.subscribe(ColorTextBinder(vColor, selectColor))
                    val dialog = AlertDialog.Builder(act).create()
                    dialog.run {
                        show()
                        // setContentView comes after show so the custom layout replaces the
                        // content the AlertDialog builds when it is shown.
                        dialog.setContentView(mView)
                        act.windowManager.defaultDisplay
                        dialog.setOnDismissListener(DialogDismissListener(dialog))
                        dialog.window!!.clearFlags(131072)
                        mView.findViewById<View>(R.id.btnCancel)
                            .setOnClickListener { v -> KeyboardUtils.hideSoftInput(v); dialog.dismiss() }
                        // Both buttons hide the keyboard and dismiss the dialog, but only confirm
                        // hands lc the last color held in selectColor, and cancel never calls lc.
                        mView.findViewById<View>(R.id.btnComplete)
                            .setOnClickListener { v -> KeyboardUtils.hideSoftInput(v); dialog.dismiss(); lc(selectColor.element) }
                    }
                }
                Unit
            }
            8 -> {
                val editer = target as NetItemEditer
                val tab = p1 as Int
                editer.apply {
                    // p1 picks the value by position: 0 gives "JSOUP", 1 "OKHTTP" and 2 "WEB",
                    // while any other number throws IndexOutOfBoundsException. re(index) then
                    // redraws just that row.
                    listView.getItemAt(index).value = listOf("JSOUP", "OKHTTP", "WEB")[tab]
                    listView.re(index)
                }
                Unit
            }
            9 -> {
                val mkVarElementToolsView = target as MkVarElementToolsView
                val tab = p1 as androidx.appcompat.app.AppCompatActivity
                mkVarElementToolsView.apply {
                    tab.run {
                        // index is a progress value here: 45 shows the bar at 45, while 0, 1 or
                        // anything of 100 and above hides it.
                        if (index in 2..99) {
                            mProgress.setWebProgress(index)
                            mProgress.visibility = View.VISIBLE
                        } else {
                            mProgress.visibility = View.GONE
                        }
                    }
                }
                Unit
            }
            // kinds 10 and up: nothing constructs them; ObjectListPanel and MkValue aren't in the tree
            else -> Unit
        }
    }
}
