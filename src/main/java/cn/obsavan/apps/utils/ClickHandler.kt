/*
 * Runs many click actions through one View.OnClickListener: kind selects the action, and first,
 * second and third hold its untyped arguments, cast back on every click. Each constructor fixes
 * which slot holds what, so a wrong object in a slot fails with ClassCastException only when the
 * view is clicked. Actions dismiss dialogs and pass values to callbacks, open list popups at a
 * view's screen position through DialogUtils, or change IntRef and BooleanRef holders shared with
 * other listeners.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.ThreadSizeListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.parseColorName
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import cn.nr19.u.view.list.list_ed.EdListView
import edlist.EdListUtils
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.BooleanRef
import app.editor.condition.ActionHandler
import app.dialog.PopupManager
import app.ui2.WebDebugView
import app.jian.SetupItemBuilder
import app.ui.setup.ColorMenuAction

class ClickHandler : View.OnClickListener {
    /**
     * Kinds without a case below, including negative ones, run the else branch.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(listView: EdListView, onConfirm: (Any?) -> Any?, dialog: Dialog) {
        kind = 1
        first = listView
        second = onConfirm
        third = dialog
    }

    /**
     * Parameters come in the order third, kind, second, first, the reverse of the slot names.
     */
    constructor(third: Any?, kind: Int, second: Any?, first: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * The callback goes in third and the value view in second, as case 6 reads them.
     */
    constructor(count: IntRef, callback: WebDialogCallback, valueView: TextView) {
        kind = 6
        first = count
        second = valueView
        third = callback
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = third as Dialog
                val onSelect = second as (Any?) -> Any?
                val selected = first as IntRef
                // The dialog closes before onSelect runs, and the IntRef is read at click time, so
                // the latest value written into it is passed.
                dialog.dismiss()
                onSelect.invoke(selected.element)
            }
            1 -> {
                val listView = first as EdListView
                val onConfirm = second as (Any?) -> Any?
                val dialog = third as Dialog
                // Only the first entry is checked, so the list needs at least one; on success the
                // list goes out as EON text via toString(true, false, true), and the dialog closes
                // only after onConfirm returns.
                if (listView.getList()[0].value.length == 0) {
                    DiaUtils.showToast(App.getString(R.string.引用模块不可为空))
                } else {
                    onConfirm.invoke(EdListUtils.toEon(listView.getList()).toString(true, false, true))
                    dialog.dismiss()
                }
            }
            2 -> {
                val anchor = third as View
                val builder = second as SetupItemBuilder
                val eon = first as EON
                // Opens at the anchor's screen position with the entries 选择模块 and 不设定; the choice
                // goes to the i_2 handler built with code 5.
                DialogUtils.showListPopup(
                    DisplayUtils.getScreenX(anchor),
                    DisplayUtils.getScreenY(anchor),
                    androidx.lifecycle.i_2(builder, 5, anchor, eon),
                    "选择模块",
                    "不设定"
                )
            }
            3 -> {
                val dialog = third as PopupManager.DismissableDialog
                val onSize = second as ThreadSizeListener
                val numberView = first as TextView
                dialog.dismiss()
                // Parsing runs after the dismiss; non-numeric text throws NumberFormatException
                // here.
                onSize.invoke(Integer.parseInt(numberView.text.toString()))
            }
            4 -> {
                val setupView = third as HomeLayoutSetupView
                val textView = second as TextView
                val eon = first as EON
                val offsetX = DisplayUtils.getScreenX(textView)
                val offsetY = DisplayUtils.getScreenY(textView)
                // The picker opens at the text view's position with the logo path under filesDir,
                // and its result is forwarded to the i_2 handler built with code 10.
                val logo = AppData.filesDir + "ic_home_logo"
                HomeLayoutSetupView.showIconPicker(
                    offsetX,
                    offsetY,
                    logo
                ) { androidx.lifecycle.i_2(eon, 10, textView, setupView)(it) }
            }
            5 -> {
                val card = third as CardView
                val preview = second as View
                val colorSetter = first as ActionHandler
                var color = -1
                try {
                    color = parseColorName(card.getTag(R.id.TAG) as String)
                } catch (e: Exception) {
                    // 标签缺失或无法解析时保持 -1
                }
                // Unlike cases 2 and 4, the popup is placed at the clicked view, and
                // ColorMenuAction gets that position and the parsed color.
                val offsetX = DisplayUtils.getScreenX(view)
                val offsetY = DisplayUtils.getScreenY(view)
                DialogUtils.showListPopup(
                    offsetX,
                    offsetY,
                    ColorMenuAction(offsetX, offsetY, preview, color, card, colorSetter),
                    "建议颜色",
                    "常用颜色",
                    "颜色板",
                    "不设定"
                )
            }
            6 -> {
                val count = first as IntRef
                val callback = third as WebDialogCallback
                val valueView = second as TextView
                // Each click lowers the shared count by one with -2 as the floor: -1 becomes -2
                // and -2 stays -2; the callback then gets the new value and its view.
                count.element--
                if (count.element < -2) count.element = -2
                callback.invoke(count.element, valueView)
            }
            7 -> {
                val anchor = third as TextView
                val dataView = second as JianNodeDataView
                val layout = first as LinearLayout
                JianNodeDataView.onWhenAddClick(anchor, dataView, layout, view)
            }
            8 -> {
                val guard = third as BooleanRef
                val onClick = second as (Any?) -> Any?
                val target = first as View
                // The guard is read on each click, so any holder of the same BooleanRef can block
                // the action by setting it true.
                if (!guard.element) onClick.invoke(target)
            }
            9 -> {
                val jianView = third as JianView
                val setupView = second as EvrAttrSetupView
                val listView = first as ListView
                val options = listOf(
                    "线性面板",
                    "滚动面板",
                    "卡片面板",
                    "编辑框",
                    "文本框",
                    "开关",
                    "多选框",
                    "图片框",
                    "列表框",
                    "按钮",
                    "代码编辑框"
                )
                val offsetX = DisplayUtils.getScreenX(view)
                val offsetY = DisplayUtils.getScreenY(view)
                // The popup entries are the same list given to UiSetupCallback.
                val callback = UiSetupCallback(jianView, setupView, options, listView, 6)
                DialogUtils.showListPopup(
                    offsetX,
                    offsetY,
                    callback,
                    *options.toTypedArray()
                )
            }
            else -> {
                val root = third as View
                val panel = second as WebDebugView
                val listView = first as ListView
                (root.findViewById<View>(R.id.editRetrieval) as TextView).text = ""
                panel.tintButtons()
                (view as TextView).setTextColor(App.getColor(R.color.select))
                panel.fillResList(listView, panel.mediaLabel)
            }
        }
    }
}
