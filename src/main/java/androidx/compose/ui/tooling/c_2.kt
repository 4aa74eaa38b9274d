/*
 * Bundles three captured values and a case number into one two-argument callback, with caseIndex
 * choosing among three behaviours. The first is a composable body that draws supplied content for
 * a dialog. The second wires two dialog buttons. The third runs script code for a tapped item of a
 * MkvHuanDeng list. Each instance keeps one fixed branch, and a value of the wrong type throws
 * ClassCastException when cast.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package androidx.compose.ui.tooling

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composer
import app.renroto.JianEval
import cn.nr19.jian.`object`.JianLei2
import cn.obsavan.toolutils.utils.DisplayUtils
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.browser.ViewClickListener
import cn.obsavan.apps.utils.MultiActionClickListener
import cn.obsavan.extend.studio.mk._list.HuanDeng.MkvHuanDeng
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import functions.BiFunction
import functions.ItemClickCallback
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import app.ui.MultiActionLambda

/**
 * The constructor order is first, caseIndex, second, third, which differs from the other two
 * callback classes, so calls that build it must follow this order.
 */
class c_2(
    @JvmField val first: Any?,
    @JvmField val caseIndex: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : BiFunction<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseIndex) {
            // Runs as the body of a composable lambda: p1 is the current Composer and p2 the
            // changed bitmask from Compose.
            1 -> {
                val content = first as ItemClickCallback<Any?, Any?, Any?, Any?>
                val confirmed = second as Ref.BooleanRef
                val dialog = third as ComponentDialog
                val composer = p1 as Composer
                val changed = p2 as Int
                // For example, changed = 2 passes false and 0, and if shouldExecute returns false
                // the group is skipped with skipToGroupEnd. changed = 3 passes true and 1.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Trace events are emitted only while a trace is recording, and the start and
                    // end are paired around the content call.
                    if (isTraceInProgress()) {
                        traceEventStart(1618450273, changed, -1, "cn.obsavan.apps.utils.UpdateSheet.弹出卡片.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateSheet.kt:163)")
                    }
                    // content receives a new MultiActionLambda holding the shared confirmed flag
                    // and the dialog, the same composer, and 0 as its own changed mask.
                    content.invoke(
                        MultiActionLambda(
                            confirmed,
                            dialog,
                            16,
                        ),
                        composer,
                        0,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // first is the dialog's content view. Only btn0 receives the file list and the
            // callback; btn1 gets just the dialog.
            2 -> {
                val view = first as View
                val fileList = second as TreeFileList
                val callback = third as ValueCallback2<Any?, Any?>
                val dialog = p1 as Dialog
                p2 as Activity
                view.findViewById<View>(R.id.btn0).setOnClickListener(
                    MultiActionClickListener(dialog, 0, fileList, callback)
                )
                view.findViewById<View>(R.id.btn1).setOnClickListener(ViewClickListener(dialog, 2))
                Unit
            }

            else -> {
                // p1 is the tapped view and p2 its index. p2 must be a valid index into
                // banner.dataList, or the lookup throws.
                val data = first as JianLeiApi
                val j2 = second as J2Node
                val banner = third as MkvHuanDeng
                val v = p1 as View
                val i = p2 as Int
                // The tapped item's data runs the listener code, as MkvHuanDeng.addListener does.
                val mJ2 = JianLei2(data, j2, i, banner.dataList[i].toEon())
                // The item's datas are copied into the script variables before x and y are set, so
                // the script can read both.
                mJ2.vars.putAll(banner.dataList[i].datas)
                // x and y hold the view's on-screen coordinates from DisplayUtils. They are set as
                // configuration values, not variables.
                mJ2.setConf("x", DisplayUtils.getScreenX(v))
                mJ2.setConf("y", DisplayUtils.getScreenY(v))
                // Its result is returned as the callback's result.
                JianEval.runCodeQuietly(j2, mJ2)
            }
        }
    }

}
