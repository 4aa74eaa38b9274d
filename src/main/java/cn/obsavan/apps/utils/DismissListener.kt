package cn.obsavan.apps.utils

import android.content.DialogInterface
import androidx.activity.ComponentDialog
import functions.Action
import kotlin.jvm.internal.Ref

class DismissListener(
    val dialog: ComponentDialog,
    val flag: Ref.BooleanRef,
    val action: Action<Any?>
) : DialogInterface.OnDismissListener {
    /**
     * Every dismissal goes through DialogUtils.dismissOnce together with the shared flag and the
     * action.
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        DialogUtils.dismissOnce(dialog, flag, action)
    }
}
