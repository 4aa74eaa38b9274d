/*
 * Runs one of several deferred actions, chosen by kind, over three untyped values that are cast
 * when run. Kinds 2 and 3 pass the values to Gecko tab opening and string handling. Any other kind
 * except 0 writes an IntRef's number into a TextView and then hands both to an ActionHandler.
 */
package app.text

import android.widget.TextView
import cn.obsavan.gecko.TabEventDelegate
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.wellalix.page.web.ActionHandler
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.WebExtension

class RunnableDispatcher(
    val first: Any,
    val kind: Int,
    val second: Any,
    val third: Any
) : Runnable {
    override fun run() {
        when (this.kind) {
            // kind 0: nothing constructs it; ComposeWidgets.Task and WidgetHost aren't in the tree
            0 -> return

            2 -> {
                TabEventDelegate().openNewTabInPage(
                    this.first as String,
                    this.second as GeckoSession,
                    this.third as WebExtension.CreateTabDetails
                )
                return
            }

            3 -> {
                GeckoWebKt.handleStrings(
                    this.first as GeckoWebKt,
                    this.second as String,
                    this.third as String
                )
                return
            }

            else -> {
                // The IntRef's element is read at run time, so the newest value is used; with
                // element 42, the text becomes "42" and the callback receives 42 and the TextView.
                val value = this.first
                val radix = this.second as Ref.IntRef
                val callback = this.third as ActionHandler
                (value as TextView).text = radix.element.toString()
                callback.invoke(radix.element, value)
                return
            }
        }
    }
}
