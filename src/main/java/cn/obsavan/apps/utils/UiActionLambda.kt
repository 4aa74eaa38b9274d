/*
 * Implements one callback type whose kind picks among five unrelated UI actions, casting first,
 * second and p1 to what that action expects. Kind 0 installs an extension from text. Kind 1
 * answers an overlay permission prompt. Kind 2 posts work to the UI thread for a web tab. Kind 3
 * shows Compose content in a bottom dialog. Any other kind hands three buttons of a layout to an
 * ExtendGroupDialogAction. Wrong argument types for a kind fail at a cast when invoked.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.ExtendGroupDialogAction
import app.fragment2.BaseTabFragment
import kotlin.jvm.internal.Ref
import app.dialog.PopupManager

class UiActionLambda(
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val extend = first as String
                // The optional callback receives the installed item's sign, or null when the
                // install gives no item.
                val callback = second as ((pkg: String?) -> Unit)?
                ExtendUtils.installStr(extend) { callback?.invoke(it?.sign) }
            }
            1 -> {
                val activity = first as AppCompatActivity
                val callback = second as (Boolean) -> Unit
                val it = p1 as Int
                // Choice 0 opens the system screen for drawing over other apps, scoped to this
                // package. The result handler is registered before the screen is started with
                // request code 10. Any other choice reports false at once.
                if (it == 0) {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.packageName)
                        )
                        App.registerResultCallback { code, data ->
                            androidx.compose.ui.tooling.d(callback, activity, 2).invoke(code, data)
                        }
                        activity.startActivityForResult(intent, 10)
                    } else {
                        callback(false)
                    }
            }
            2 -> {
                val webTab = first as BaseTabFragment
                val tarUrl = second as WebPage
                val url = p1 as String
                App.runOnUi(
                    androidx.compose.foundation.text.input.internal.selection.f(webTab, 2, tarUrl, url)
                )
            }
            3 -> {
                val children = first as () -> Unit
                // Wrapping second in a list and reading it back only casts it to the composable
                // that receives the close callback.
                val callback = (listOf(second) as List<@Composable (functions.ValueCallback2<Any?, Any?>) -> Unit>)[0]
                val curActivity = p1 as AppCompatActivity
                val dialog = ComponentDialog(curActivity)
                // Shared with the cancel and dismiss listeners. The close lambda runs the chosen
                // action in place of `children` (at most once) and then dismisses the dialog.
                val isFinished = Ref.BooleanRef()

                // Disposed when detached, so the composition ends along with the dialog window.
                val composeView = ComposeView(curActivity).apply {
                    setViewCompositionStrategy(
                        ViewCompositionStrategy.DisposeOnDetachedFromWindow
                    )
                    setContent {
                        callback(functions.ValueCallback2 { action ->
                            if (!isFinished.element) {
                                isFinished.element = true
                                (action as () -> Any?)()
                            }
                            dialog.dismiss()
                        })
                    }
                }

                dialog.setContentView(composeView)

                dialog.setCanceledOnTouchOutside(true)

                // Cancel and dismiss both pass the same flag and children to
                // DialogUtils.dismissOnce, so closing by back, by outside touch or from code goes
                // through one path.
                dialog.setOnCancelListener { DialogUtils.dismissOnce(dialog, isFinished, children) }
                dialog.setOnDismissListener { DialogUtils.dismissOnce(dialog, isFinished, children) }

                // Transparent window with a 0.38 dim and the input-method animation, pinned to the
                // bottom at full width and content height.
                dialog.window?.apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setDimAmount(0.38f)
                    setWindowAnimations(android.R.style.Animation_InputMethod)

                    val lp = attributes
                    lp.gravity = Gravity.BOTTOM
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.horizontalMargin = 0f
                    attributes = lp
                }

                dialog.show()

                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            else -> {
                val action = first as ExtendGroupDialogAction
                val layout = second as View
                val dialog = p1 as PopupManager.DismissableDialog
                // The buttons are looked up by id and passed as add, cancel, complete, which
                // differs from the lookup order.
                val btnAdd = layout.findViewById<View>(R.id.btnAdd)
                    val btnComplete = layout.findViewById<View>(R.id.btnComplete)
                    val btnCancel = layout.findViewById<View>(R.id.btnCancel)
                action.invoke(layout,dialog,btnAdd,btnCancel,btnComplete)
            }
        }
    }
}
