/*
 * Builds setup content or applies an edit whenever it is called with two arguments: case 0
 * composes an extension card, case 1 fills a LinearLayout with the attribute rows of an
 * EvrAttrSetupView, and any other case renames or rewrites one key of a shared EON and refreshes
 * the list. The creator fixes what target, callback and context hold for each case, and they are
 * cast back on every call, so a mismatch fails only when it runs.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import app.editor.KrListener
import app.lambda.ActionLambda
import cn.wellalix.page.web.WebDialogCallback
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.extend.studio.mk.SwitchTouchListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.nv.ActionClickListener
import cn.obsavan.page.web.WUTcl
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian_view.JianView
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef
import app.jian.SetupItemBuilder
import cn.obsavan.toolutils.utils.Countdown
import app.ui.setup.RepeatStepDecrementListener
import app.ui.setup.RepeatStepIncrementListener
import app.ui.setup.TouchDispatcher

/**
 * One two-argument callback whose fields mean different things per caseId; flags goes on as
 * Compose changed flags, as the addDivider margin, or to re, depending on the case.
 */
class SetupActionLambda(
    val flags: Int,
    val caseId: Int,
    val target: Any?,
    val callback: Any?,
    val context: Any?
) : (Any?, Any?) -> Any? {
    override fun invoke(
        first: Any?,
        second: Any?
    ): Any? {
        when (caseId) {
            0 -> {
                val content: @Composable () -> Unit = { extensionCard(
                    target as List<DialogUtils.ExtItem>,
                    callback as (List<DialogUtils.ExtItem>) -> Unit,
                    context as () -> Unit
                ) }
                (content as (Composer, Int) -> Unit).invoke(first as Composer, flags or 1)
                return kotlin.Unit
            }
            1 -> {
                val setupView = target as EvrAttrSetupView
                val attr = callback as KrListener
                val evrView = context as JianView
                // The layout arrives as the second argument; first is unused here.
                val layout = second as LinearLayout
                val ctx = setupView.context
                val eon = setupView.eon
                val listener = ActionLambda(setupView, 27)
                val builder = SetupItemBuilder()
                builder.context = ctx
                builder.parent = layout
                builder.listener = attr
                builder.eon = eon
                builder.uplistener = { listener() }
                builder.addInputItem("标识", "唯一的，注意不要出现重复")
                // The 权重 slider is added only when the edited view sits inside a LinearLayout.
                if ((evrView as View).parent is LinearLayout) {
                    builder.addDivider(flags)
                    builder.addSeekBarItem("权重", 0, 15, 0, "权重", "")
                }
                // 高度和宽度使用带加减按钮的数值输入项
                for (name in listOf("高度", "宽度")) {
                    // A missing key reads as -1, which seeds both the shown text and the shared
                    // count.
                    val value = builder.eon.int_(name, -1)
                    builder.addDivider(flags)
                    val text = SetupItemBuilder.sizeToText(value)
                    val sizeCallback = WebDialogCallback(builder, name, 8)
                    val itemView = View.inflate(builder.context, R.layout.setup_item_int_input, null)
                    (itemView.findViewById<View>(R.id.name) as TextView).text = name
                    val valueView = itemView.findViewById<View>(R.id.value) as TextView
                    valueView.text = text
                    // count and both repeat holders are shared by every listener on this row, so
                    // taps, long-press repeats and the value view's click all change one number,
                    // and each touch listener gets both holders.
                    val count = IntRef()
                    count.element = value
                    val leftRepeat = ObjectRef<Countdown?>()
                    val rightRepeat = ObjectRef<Countdown?>()
                    val btnLeft = itemView.findViewById<View>(R.id.btnLeft)
                    btnLeft.setOnClickListener(ClickHandler(count, sizeCallback, valueView))
                    btnLeft.setOnLongClickListener(RepeatStepDecrementListener(leftRepeat, count, sizeCallback, valueView))
                    btnLeft.setOnTouchListener(TouchDispatcher(leftRepeat, rightRepeat, 1))
                    val btnRight = itemView.findViewById<View>(R.id.btnRight)
                    btnRight.setOnClickListener(ActionClickListener(count, sizeCallback, valueView, 2))
                    btnRight.setOnLongClickListener(RepeatStepIncrementListener(rightRepeat, count, sizeCallback, valueView))
                    btnRight.setOnTouchListener(SwitchTouchListener(leftRepeat, rightRepeat, 1))
                    valueView.setOnClickListener(WUTcl(name, count, sizeCallback, valueView))
                    // Each row is added at full width and 45 dp high.
                    builder.parent.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
                }
                builder.addDivider(flags)
                builder.addTagChoiceItem("可视", "是", "是", "否", "透明")
                builder.addDivider(flags)
                builder.addColorItem("背景")
                builder.addDivider(flags)
                builder.addSeekBarItem("透明度", 0, 100, 0, "透明度", "")
                return kotlin.Unit
            }
            else -> {
                val item = target as ListItem
                val eon = callback as ObjectRef<EON>
                val listView = context as ListView
                val name = first as String
                val msg = second as String
                // When the name changed, the old key is first put with null before the new key
                // gets msg; the item and the list follow, with flags passed to re.
                if (name != item.name) eon.element.put(item.name, null)
                eon.element.put(name, msg)
                item.name = name
                item.msg = msg
                listView.re(flags)
                return kotlin.Unit
            }
        }
    }
}
