/*
 * Maps an integer opcode to one of many small single-argument callbacks. Each branch casts the
 * incoming value to the type its case needs: tab fragments to show, translate, reload or inspect;
 * strings, throwables and pairs to transform; an activity for a bottom upgrade sheet; lists and
 * ints for confirm and input dialogs. Many opcodes do nothing and return Unit, as does any opcode
 * not listed. Results vary by branch: Unit, a computed value, or whatever a called method returns.
 * A caller must pass the value type and expect the result type of the opcode it built.
 */
package app.browser

import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.savedstate.serialization.serializers.SparseArraySerializer
import app.action2.UrlRouter
import app.fragment2.BaseTabFragment
import app.settings.SetupPrefs
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.HistoryClearDialog
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.jian.MAppFunction
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.gecko.火狐内核加载器
import cn.obsavan.gecko.火狐扩展安装
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.KernelUpgradeDialogContent
import cn.obsavan.page.extend.FvActionInvoker
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.gecko.GeckoWebFactory
import cn.obsavan.page.web.webview.dismissShortText

/**
 * Opcode is fixed at construction, so one instance always runs the same branch.
 */
class CallbackDispatcher(private val opcode: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (this.opcode) {
            0 -> {
                (value as BaseTabFragment).onShow()
                Unit
            }
            1 -> {
                (value as BaseTabFragment).onShow()
                Unit
            }
            // The list's first element becomes the element serializer. An empty list makes first()
            // throw NoSuchElementException.
            2 -> SparseArraySerializer((value as List<*>).first() as kotlinx.serialization.KSerializer<*>)
            3 -> {
                (value as BaseTabFragment).onShow()
                Unit
            }
            4 -> WebKt.handleWebTab(value as BaseTabFragment)
            5 -> Unit
            6 -> Unit
            7 -> Unit
            8 -> Unit
            9 -> {
                val fragment = value as BaseTabFragment
                // With no current page, the string concatenation appends "null", giving
                // m:logcat?lp=null.
                UrlRouter.openInApp("m:logcat?lp=" + fragment.currentPage?.PAGE_SIGN)
                Unit
            }

            10 -> {
                val msg = value as String
                // Value is cast to String before the flag changes, so a non-String value throws
                // and leaves reported untouched.
                CrashHandler.reported = false
                "静默失败，保留待下次重试: $msg"
                Unit
            }

            11 -> Unit // opcode 11: nothing constructs it; MAppFunction.runOnTab isn't in the tree
            12 -> {
                val frame = value as BaseTabFragment
                val page = frame.currentPage
                // A web page translates through its mWeb, or does nothing if mWeb is null. A
                // reader page translates itself. Any other page, or no page at all, opens a
                // FanyiDialog on the tab's activity.
                if (page is WebPage) {
                    page.mWeb?.let { WebUtils.fanyi(it) }
                } else if (page is ReaderPage) {
                    page.fanyi()
                } else {
                    FanyiDialog().showAllowingStateLoss(frame.ctx.supportFragmentManager, "fanyi")
                }
                Unit
            }
            // Yields whatever onReload returns, or null when the fragment has no tabManager.
            13 -> (value as BaseTabFragment).tabManager?.onReload()
            // Only checks that value is an Int; any other type throws, and an Int does nothing.
            14 -> { value as Int; Unit }
            15 -> Unit
            16 -> Unit
            // Ignores value and returns JSON array text listing two extension URL scheme prefixes.
            17 -> "[\"moz-extension:\",\"chrome-extension:\"]"
            18 -> {
                val activity = value as AppCompatActivity
                // The sheet appears only when firstOpen is false (it defaults to true when unset)
                // and 火狐内核加载器.应提示旧火狐升级 returns true for this activity.
                if (!SetupPrefs.getSetupBoolean("firstOpen", true) &&
                    火狐内核加载器.应提示旧火狐升级(activity)
                ) {
                    // Both values are read once, before the dialog exists. They are handed to the
                    // content together with the dialog itself, so the content can act on the
                    // dialog that holds it.
                    val marker = 火狐内核加载器.磁盘标记(activity)
                    val hasBundle = 火狐内核加载器.有资源内核包(activity)
                    val dialog = ComponentDialog(activity)
                    dialog.apply {
                        setContentView(
                            ComposeView(activity).apply {
                                // Disposing the composition on detach ends the Compose content
                                // when the dialog's window goes away.
                                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                                setContent(composableLambdaInstance(
                                710010210,
                                true,
                                KernelUpgradeDialogContent(marker, hasBundle, dialog, activity)
                            ) as @Composable () -> Unit)
                            }
                        )
                        setCanceledOnTouchOutside(true)
                        window?.apply {
                            // A transparent background, bottom gravity and full width with wrapped
                            // height make the dialog appear as a sheet along the bottom edge. It
                            // slides in with the input-method animation.
                            setBackgroundDrawable(ColorDrawable(0))
                            setWindowAnimations(android.R.style.Animation_InputMethod)
                            attributes = attributes.apply {
                                gravity = Gravity.BOTTOM
                                width = WindowManager.LayoutParams.MATCH_PARENT
                                height = WindowManager.LayoutParams.WRAP_CONTENT
                                horizontalMargin = 0f
                            }
                        }
                        show()
                        // Applies MATCH_PARENT width and WRAP_CONTENT height again once
                        // the dialog is showing.
                        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
                Unit
            }

            19 -> {
                // An empty list shows nothing. Otherwise the same list reaches the confirm dialog
                // through FvActionInvoker with opcode 0.
                if ((value as List<*>).isEmpty()) {
                    Unit
                } else {
                    App.withActivity(
                        HistoryClearDialog(
                            App.getString2(R.string.删除确认),
                            App.getString2(R.string.是否删除记录及文件),
                            App.getString2(R.string.同时删除文件),
                            App.getString2(R.string.仅删除记录),
                            App.getString2(R.string.取消),
                            FvActionInvoker(value, 0),
                            0
                        )
                    )
                    Unit
                }
            }

            20 -> {
                val choice = value as Int
                // Only choice 0 opens the address input dialog, with an empty default and
                // ActionDispatcher(7) as its callback; other choices do nothing.
                if (choice == 0) {
                    DialogUtils2.showInputDialog(
                        App.getString2(R.string.添加下载任务),
                        App.getString2(R.string.地址),
                        "",
                        1,
                        ActionDispatcher(7)
                    )
                }
                Unit
            }

            21 -> {
                if ((value as Int) == 0) {
                    // Choice 0 ends the app's own process at once; any other value just yields
                    // Unit.
                    Process.killProcess(Process.myPid())
                } else {
                    Unit
                }
            }

            22 -> Unit
            23 -> GeckoWebFactory.handleError(value as Throwable)
            24 -> dismissShortText(value as String)
            // Returns the length as an Int; for example, "abc" gives 3.
            25 -> (value as CharSequence).length
            26 -> Unit
            // The suppression allows use of a class that is not visible from here, wrapping the
            // string as a case-insensitive value.
            27 -> @Suppress("INVISIBLE_REFERENCE") io.ktor.util.CaseInsensitiveString(value as String)
            28 -> {
                val pair = value as Pair<Any?, Any?>
                // The second value must be a String, or the cast throws. It is unquoted only when
                // it both starts and ends with a double quote: ("k", "\"v\"") becomes ("k", "v"),
                // while ("k", "\"v") comes back unchanged. A lone quote character passes both
                // checks, but removeSurrounding leaves it as is because it is shorter than the two
                // delimiters together.
                if ((pair.second as String).startsWith("\"", false) &&
                    (pair.second as String).endsWith("\"", false)
                ) {
                    pair.copy(second = (pair.second as String).removeSurrounding("\""))
                } else {
                    pair
                }
            }

            else -> Unit
        }
    }
}
