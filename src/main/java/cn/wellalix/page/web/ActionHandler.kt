/*
 * Runs one of several UI actions chosen by kind. first and second are bound when the handler is
 * built, and p1 and p2 come from the caller. Each branch casts its inputs to the types it expects,
 * so a kind paired with the wrong arguments fails with a ClassCastException when called. Kinds 0
 * and 1 return their call's result, and every other branch returns Unit.
 */
package cn.wellalix.page.web

import android.widget.TextView
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.SniffTips
import cn.obsavan.mbrowser.R
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref
import app.jian.SetupItemBuilder
import app.settings.WebDavConfig
import app.util.TextUtils2

class ActionHandler(
    val first: Any,
    val second: Any,
    val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> WebKt.onResItemAction(
                first as WebResItem,
                second as WebKt,
                p1 as String,
                p2 as String
            )
            1 -> {
                val page = first as WebPage
                // The tips are shown and media parsing is re-run inside App.withActivity. mWeb is
                // null-checked, so with no web view only the tips are shown.
                App.withActivity {
                    @Suppress("UNCHECKED_CAST")
                    SniffTips.show(page.PAGE_NAME, p1 as String, second as Map<String, String>?)
                    page.mWeb?.parserMedia()
                }
            }
            2 -> {
                val view = first as TextView
                val ref = second as Ref.IntRef
                val index = p1 as Int
                val input = p2 as String
                // Blank input is ignored. For example, "  \t" is empty once whitespace is
                // stripped, so invoke returns Unit without touching the view or the ref.
                if (input.length == 0 || input.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) return Unit
                view.text = input
                ref.element = index
                Unit
            }
            3 -> {
                val view = first as EdListView
                val label = second as TextView
                val value = p1 as String
                val index = p2 as Int
                // p2 indexes the list, and both the edited item's value and the label take the new
                // string.
                val item = view.getItemAt(index)
                item.value = value
                label.text = value
                Unit
            }
            4 -> {
                val view = first as EdListView
                val config = second as WebDavConfig
                val checked = p1 as Boolean
                val index = p2 as Int
                val item = view.getList()[index]
                item.value = checked.toString()
                val name = view.getItemAt(index).name
                // The row name is compared with the localized 自动同步映射 string. That one row drives
                // syncEnabled. Every other row drives autoSync and shows the warning only when
                // switched on.
                if (name == App.getString2(R.string.自动同步映射)) {
                    config.syncEnabled = checked
                } else {
                    // 开启时提示注意事项
                    if (checked) {
                        DialogUtils2.showMessage("注意：\n\n1.仅只有安装了相同版本软件和扩展才可使用此类书签，非不要不选中本选项。\n\n2. 与其他浏览器同步，请勿选择本选项，有一定概率导致数据丢失。")
                    }
                    config.autoSync = checked
                }
                Unit
            }
            5 -> {
                val eon = first as EON
                val view = second as HomeLayoutSetupView
                val logoType = p2 as Int
                // Logo type 1 first asks for text, prefilled from the 文字 entry, and leaves saving
                // to the input callback. Any other type is stored under LOGO at once and pushed to
                // the view. p1 is not read in this branch.
                if (logoType == 1) {
                    DialogUtils2.showSingleLineInput(
                        App.getString2(R.string.文字),
                        "",
                        eon.str("文字", ""),
                        androidx.compose.foundation.n(eon, logoType, view, 15)
                    )
                } else {
                    eon.put("LOGO", logoType)
                    view.updateData("LOGO", eon)
                    view.setupLogoSettings(eon)
                }
                Unit
            }
            else -> {
                // Any kind outside 0–5 ends up here: the integer p1 is stored under key, then the
                // builder is notified.
                val builder = first as SetupItemBuilder
                val key = second as String
                val value = p1 as Int
                builder.eon.put(key, value)
                builder.notifyChanged()
                Unit
            }
        }
    }
}
