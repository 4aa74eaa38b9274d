package androidx.compose.foundation.text

import app.task.ActionDispatcher
import app.ui.ActionInvoker
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import floatwindow.FloatPlayerRegistry

/**
 * A small task picked by [kind]: 4 (after ad blocking is turned on, on a background thread) loads the ad rule groups
 * as app.task.ActionDispatcher kind 8 does, then closes the loading dialog opened before it (ActionInvoker kind 19);
 * 5 (after the float window is made) marks the float player shown, as the branch that reuses an existing window does;
 * 6 builds StringResolver's map from each string's text to its id.
 */
class a_2(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        4 -> { ActionDispatcher(8).invoke(); App.withActivity(ActionInvoker(19)) }
        5 -> FloatPlayerRegistry.updateState(true, true)
        else -> R.string::class.java.fields.associate { App.getString2(it.getInt(null)) to it.getInt(null) }
    }
}
