/*
 * Wires a coder view into a shown dialog: any result dismisses the dialog and forwards non-null
 * text. Code is assigned last, which triggers format detection.
 */
package cn.obsavan.page.fv

import android.app.Activity
import android.app.Dialog

import kotlin.jvm.internal.Lambda

internal class ShowDialogAction(
    private val vue: FvE2DebugCoder.Vue,
    private val code: String,
    private val callback: (String) -> Unit,
) : Lambda<Unit>(2), Function2<Dialog, Activity, Unit> {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        vue.callback = { s ->
            dialog.dismiss()
            if (s != null) {
                callback.invoke(s)
            }
        }
        vue.code = code
    }
}
