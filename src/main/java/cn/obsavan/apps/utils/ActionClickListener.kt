/*
 * Maps one click to one of several unrelated actions chosen by kind: saving a bookmark rule,
 * confirming a number dialog, picking the home scan button icon, forwarding a tag click, lowering
 * a counter, showing images in a web debug view, and picking a setup item icon. Kinds other than
 * 3, 4, 6, 7, 8, 10 and 11 do nothing. A slot holding the wrong type throws ClassCastException
 * only when the click arrives.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import app.settings.WebDavConfig
import app.ui2.WebDebugView
import app.dialog.PopupManager
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.nr19.jian.`object`.EON
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import app.list.DataItem
import cn.wellalix.page.web.ActionHandler
import kotlin.jvm.internal.Ref.IntRef
import app.jian.SetupItemBuilder
import cn.obsavan.toolutils.utils.DisplayUtils
import functions.ValueCallback2

/**
 * Click listener whose three slots are read differently per kind; each branch casts them to its
 * own types.
 */
class ActionClickListener(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                // 保存书签映射规则：卡片记下当前规则后重写整个规则文件
                val card = first as BackupPage.BookmarkCard
                val item = second as WebDavConfig
                val page = third as BackupPage
                // setRule runs before saveBookmarkRules, so the rewritten file includes this
                // card's new rule.
                card.setRule(item)
                page.saveBookmarkRules()
            }
            4 -> {
                // 确定：先关闭对话框，再把标签上的整数交给回调
                val dialog = first as PopupManager.DismissableDialog
                val listener = second as (Any?) -> Any?
                val valueView = third as TextView
                dialog.dismiss()
                // parseInt throws NumberFormatException for text that is not a whole number, after
                // the dialog has closed.
                listener.invoke(Integer.parseInt(valueView.text.toString()))
            }
            6 -> {
                // 扫码按钮路径：在点击处打开图标选择，选中的路径存为「路径」、显示在该项并保存
                val setupView = first as HomeLayoutSetupView
                val pathValue = second as TextView
                val scan = third as EON
                // The picker opens at the clicked view's screen coordinates.
                HomeLayoutSetupView.showIconPicker(DisplayUtils.getScreenX(view), DisplayUtils.getScreenY(view), AppData.filesDir + "ic_home_scan") {
                    scan.put("路径", it)
                    pathValue.text = it
                    // The whole scan EON, with 路径 already updated, is passed to updateData.
                    setupView.updateData("扫码按钮", scan)
                }
            }
            7 -> {
                // 点击标签：把标签、它的 id 和数据交给列表的点击回调
                val tags = first as TagListView
                val tag = second as View
                // With no listener set, the click does nothing.
                tags.onItemClickListener?.invoke(tag, tag.id, third as DataItem)
            }
            8 -> {
                // 减一，最小为 0，与长按连减一致
                val counter = first as IntRef
                val label = second as TextView
                val callback = third as ActionHandler
                // Example: at 0 a tap gives -1, which is reset to 0, so the label shows 0 and the
                // callback still runs with 0.
                counter.element--
                if (counter.element < 0) {
                    counter.element = 0
                }
                label.text = counter.element.toString()
                callback.invoke(counter.element, label)
            }
            10 -> {
                // 图片筛选按钮
                val root = first as View
                val owner = second as WebDebugView
                val list = third as ListView
                (root.findViewById<View>(R.id.editRetrieval) as TextView).text = ""
                owner.tintButtons()
                (view as TextView).setTextColor(App.getColor(R.color.select))
                owner.fillResList(list, owner.imageLabel)
            }
            11 -> {
                // 图标项：在点击处打开路径选择，选中的路径存为「图标」并显示在该项
                val builder = first as SetupItemBuilder
                val icon = second as String
                val iconItem = third as View
                // The picked value is cast to String and stored under 图标 before the item's
                // R.id.value label shows it.
                builder.listener.showPathChooser(DisplayUtils.getScreenX(view), DisplayUtils.getScreenY(view), icon, ValueCallback2<Any?, Any?> {
                    builder.saveValue(it as String, "图标")
                    iconItem.findViewById<TextView>(R.id.value).text = it
                }, false)
            }
        }
    }
}
