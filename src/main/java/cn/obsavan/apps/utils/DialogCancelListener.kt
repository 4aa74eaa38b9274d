/*
 * Forwards a dialog's cancel event to DialogUtils.dismissOnce with the held dialog, BooleanRef
 * flag and callback, ignoring the passed interface.
 */
package cn.obsavan.apps.utils

import android.content.DialogInterface
import androidx.activity.ComponentDialog
import kotlin.jvm.internal.Ref

class DialogCancelListener(
    @JvmField val dialog: ComponentDialog,
    @JvmField val cancelled: Ref.BooleanRef,
    @JvmField val callback: () -> Unit
) : DialogInterface.OnCancelListener {


    override fun onCancel(_dialog: DialogInterface) {
        DialogUtils.dismissOnce(dialog, cancelled, callback)
    }
}
