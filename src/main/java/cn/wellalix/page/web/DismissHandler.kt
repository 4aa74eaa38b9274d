/*
 * Reacts to a dialog closing, chosen by kind. Kind 0 may cancel a pending JavaScript dialog
 * result. Any other kind stops a parse log's runner and dismisses its fragment.
 */
package cn.wellalix.page.web

import android.content.DialogInterface
import android.webkit.JsResult
import cn.obsavan.page.extend.ParseLogView
import app.fragment.ButtonDialogFragment
import kotlin.jvm.internal.Ref

class DismissHandler(
    val first: Any,
    val second: Any,
    val kind: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when (kind) {
            // No button was pressed, so closing the dialog cancels the result.
            0 -> if ((first as Ref.IntRef).element == 0) (second as JsResult).cancel()
            else -> {
                val logView = first as ParseLogView
                val dialog = second as ButtonDialogFragment
                // 终止运行并关闭弹窗
                logView.runner.onKill()
                dialog.dismiss()
            }
        }
    }
}
