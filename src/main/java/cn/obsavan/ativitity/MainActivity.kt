/*
 * Hosts the browser's main screen. It picks a theme fragment that holds the tabs, attaches it to
 * the frame under a fixed tag, and routes back presses, flings, activity results and incoming
 * intents either to that fragment or to UrlRouter. onCreate first syncs night mode and may stop
 * early. It then shows either a first-run consent dialog or goes through initMainPage.
 * mainFragment is the shared state most methods read; only attachPage assigns it, so it stays null
 * until then. File and content Uris go to handleUri, which branches on file extension first and
 * MIME type second.
 */
package cn.obsavan.ativitity

import app.action.ActionInvoker
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.SearchManager
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.text.Html
import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.camera.camera2.impl.j_2
import androidx.camera.camera2.impl.w_2
import androidx.compose.foundation.layout.v_2
import androidx.core.view.ViewCompat
import app.browser.DialogClickHandler
import app.browser.MultiAction
import app.browser.DismissClickListener
import app.browser.DispatchClickListener
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.InputDialog
import cn.obsavan.apps.utils.FiveArgInvoker
import cn.obsavan.apps.utils.UtilityAdapter
import cn.obsavan.apps.utils.StringActionCallback
import cn.obsavan.extend.ClickAction
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.是火狐扩展包
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.fragment.FpHostFragment
import cn.obsavan.toolutils.utils.substringBeforeLast
import cn.obsavan.toolutils.utils.toIntValue
import cn.nr19.browser.core.download.DownloadHolder
import cn.nr19.browser.core.download.DownloadPermissionState
import cn.nr19.browser.core.download.下载记录库
import app.compat.CompatFns
import app.action3.ActionDispatcher
import display.WindowUtil
import app.files.CommonUtils
import app.files.FileUtils2
import app.files.UrlUtils
import app.fragment2.BaseTabFragment
import handlers.ActionModeHandler
import app.ui.ClickActionListener
import app.task.TaskLambda
import cn.obsavan.page.dia.InsetsPassThroughListener
import floatwindow.FloatPlayerRegistry
import app.action2.DialogHolder
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.util.TextUtils2
import app.dispatch.DispatchRunnable2
import themes.DefaultThemeFragment
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Scanner
import java.util.regex.Pattern
import kotlin.math.absoluteValue
import com.blankj.utilcode.util.ColorUtils

class MainActivity : AppCompatActivity() {
    /**
     * The fragment currently attached under fragmentTag. Callers use null-safe access throughout
     * because it is null until attachPage first runs.
     */
    var mainFragment : BaseTabFragment? = null

    /**
     * One-shot handler for every request code except 11. onActivityResult invokes it and then sets
     * it back to null, so a registered handler fires at most once.
     */
    var activityResultCallback : ((Int, Int, Intent?) -> Unit)? = null

    /**
     * Used both when attachPage adds the fragment and when onCreate looks up a restored leftover
     * to remove it.
     */
    val fragmentTag = "TAG_FP"

    lateinit var viewFrame : FrameLayout

    /**
     * Wall-clock milliseconds of the last back press that reached the double-press check in
     * handleBack. Starting at 0 means the first press always only shows the toast.
     */
    var lastBackTime: Long = 0
    /**
     * Applies to a single action mode: onActionModeStarted invokes it and onActionModeFinished
     * clears it.
     */
    var actionModeHandler: ActionModeHandler? = null

    /**
     * Assigned in onCreate and fed every touch by dispatchTouchEvent.
     */
    lateinit var onGestureDetecto: GestureDetector

    companion object {
        const val initialIndex = 0
        /** 根据主题设置创建主界面 Fragment，自定义主题无效时使用默认主题 */
        @JvmStatic
        fun createThemeFragment(): BaseTabFragment {
            // Theme ids -404 and -100 are reset to -1 and fall through to the default theme. -1
            // and 0 also give the default theme. Any other id is treated as a custom theme and
            // passed as the Long argument "id", so theme 7 yields an FpHostFragment with id 7L.
            val themeId = AppSettings.theme
            if (themeId == -404 || themeId == -100) {
                AppSettings.theme = -1
                App.withActivity(w_2(25))
            } else if (themeId != -1 && themeId != 0) {
                // If building the custom fragment throws, a message is shown and the code falls
                // through to the default theme rather than failing.
                try {
                    val fragment = FpHostFragment()
                    fragment.arguments = Bundle()
                    fragment.requireArguments().putLong("id", themeId.toLong())
                    return fragment
                } catch (e: Exception) {
                    e.printStackTrace()
                    DialogUtils2.showMessage("无效的自定义主题")
                }
            }
            // Reached for ids -1, 0, -404 and -100, and after a failed custom theme.
            val fragment = DefaultThemeFragment()
            CommonUtils.md5("dd" + System.nanoTime())
            return fragment
        }

        /** 同步夜间模式设置，返回 true 表示夜间模式已切换 */
        @JvmStatic
        fun applyNightMode(): Boolean {
            // AppData.isFirstRun holds the night state in effect right now: MODE_NIGHT_NO gives
            // false, MODE_NIGHT_YES gives true, and any other mode takes its value from ColorUtils.isLightColor on the
            // back colour.
            AppData.isFirstRun = when (AppCompatDelegate.getDefaultNightMode()) {
                AppCompatDelegate.MODE_NIGHT_NO -> false
                AppCompatDelegate.MODE_NIGHT_YES -> true
                else -> !ColorUtils.isLightColor(App.getColor(R.color.back))
            }
            // nightMode 0 follows the system and always returns false. 1 forces dark and returns
            // true only if the state in effect was light. 2 forces light and returns true only if
            // it was dark. Other values change nothing and return false. Example: nightMode 1
            // while MODE_NIGHT_NO is in effect sets isFirstRun to true and returns true, and
            // onCreate then stops its setup.
            when (AppSettings.nightMode) {
                0 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    return false
                }
                1 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    if (!AppData.isFirstRun) {
                        AppData.isFirstRun = true
                        return true
                    }
                }
                2 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    if (AppData.isFirstRun) {
                        AppData.isFirstRun = false
                        return true
                    }
                }
            }
            return false
        }

        /** 通过反射调用火狐扩展管理安装扩展包 */
        @JvmStatic
        fun installExtensionPackage(path: String) {
            // The singleton instance is read from the static INSTANCE field, and the install
            // method is called with the file and a null callback. runCatching absorbs any
            // reflection or install failure, so nothing is thrown to the caller.
            runCatching {
                val manager = 火狐扩展管理::class.java.getField("INSTANCE").get(null)
                火狐扩展管理::class.java
                    .getMethod("从文件安装并提示", File::class.java, kotlin.jvm.functions.Function0::class.java)
                    .invoke(manager, File(path), null)
            }.exceptionOrNull()?.toString()
        }
    }

    /**
     * Reads the localized asset text, renders it as legacy HTML and shows it in a cancellable
     * dialog sized to 92% by 82% of the screen.
     */
    fun showLegalText(title: String, assetName: String) {
        val text = FileUtils2.readLocalizedText(this, assetName)
        val content = View.inflate(this, R.layout.dialog_legal_text, null)
        content.findViewById<TextView>(R.id.ttLegalTitle).text = title
        val textView = content.findViewById<TextView>(R.id.ttLegal)
        val htmlText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        textView.text = htmlText
        val dialog = Dialog(this, R.style.Translucent_NoTitle)
        dialog.setContentView(content)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        content.findViewById<View>(R.id.btnLegalClose).setOnClickListener(DismissClickListener(dialog, 2))
        dialog.show()
        dialog.window?.setBackgroundDrawableResource(R.color.touming)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0.55f)
        // Example: a 1080×2400 screen gives a 993×1968 dialog window, because the products are
        // truncated by toInt.
        val dm = resources.displayMetrics
        dialog.window?.setLayout((dm.widthPixels * 0.92f).toInt(), (dm.heightPixels * 0.82f).toInt())
        // Makes the inflated content fill the dialog window instead of wrapping its content.
        content.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector only observes the event. The event always continues to super, so flings
        // never block normal touch handling.
        onGestureDetecto.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Before finishing, releases the floating player if it is playing and cancels every download
     * task known at this moment.
     */
    override fun finish() {
        // 关闭浮动播放器
        if (FloatPlayerManager.isFloatPlaying()) {
            FloatPlayerManager.releasePlayer()
        }
        // 取消所有进行中下载任务
        val tasks = DownloadHolder.engine.taskStateFlow.value
        tasks.keys.forEach { id ->
            runCatching { DownloadHolder.engine.cancelTask(id) }
        }
        super.finish()
    }

    /**
     * Sets mainFragment and App.instance.webPage before the transaction, and hands the fragment
     * the page to restore via pendingAction. commitAllowingStateLoss lets this run even after
     * state has been saved.
     */
    fun attachPage(fragment: BaseTabFragment, page: WpDataItem?) {
        mainFragment = fragment
        App.instance.webPage = fragment
        fragment.pendingAction = ActionInvoker(page, 6, fragment, this)
        supportFragmentManager.beginTransaction().add(R.id.frame, fragment, fragmentTag).show(fragment).commitAllowingStateLoss()
    }

    /**
     * Rebuilds the tab host from the current theme. With an existing fragment, its page snapshot
     * is carried into the new fragment. Without one, the web page reference is cleared, the status
     * bar is tinted from the back colour, and the new fragment starts with no page.
     */
    fun recreateFragment() {
        var page: WpDataItem? = null
        var old: BaseTabFragment? = null
        if (mainFragment != null) {
            page = mainFragment?.snapshot()
            old = mainFragment
        }
        if (old != null) {
            // The float button container is emptied before the old fragment is removed.
            val tabFrag = old.createTabManager()
            if (tabFrag != null) {
                tabFrag.getFloatButton()?.removeAllViews()
            }
            // The old fragment is removed before the new one is added under the same tag.
            supportFragmentManager.beginTransaction().remove(old).commitAllowingStateLoss()
            attachPage(createThemeFragment(), page)
            return
        }
        App.instance.webPage = null
        WindowUtil.setLightStatusBar(this, ColorUtils.isLightColor(App.getColor(R.color.back)))
        attachPage(createThemeFragment(), null)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        actionModeHandler = null
    }

    /**
     * The handler runs before super, so it sees the mode before the default handling.
     */
    override fun onActionModeStarted(mode: ActionMode) {
        actionModeHandler?.invoke(mode)
        super.onActionModeStarted(mode)
        mode.onWindowFocusChanged(true)
    }

    /**
     * Request code 11 carries a typed-in text result under "result". Every other code is passed to
     * the one-shot activityResultCallback. The current activity is recorded first in either case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        App.setCurrentActivity(this)
        if (requestCode != 11) {
            val cb = activityResultCallback
            if (cb != null) {
                cb.invoke(requestCode, resultCode, data)
                activityResultCallback = null
            }
            return
        }
        if (data == null) return
        val input = data.getStringExtra("result")
        if (input.isNullOrEmpty()) return

        if (TextUtils2.countMatches(" ", input.replace(Regex("\\s"), ""), "") == 0) {
            return
        }

        // The text is classified in order: a URL opens directly; otherwise it must contain none of
        // the listed substrings, match the IP pattern, and pass the octet check to open directly;
        // anything else goes to search engine 0.
        val resultUrl = data.getStringExtra("result") ?: ""
        if (UrlUtils.isUrl(resultUrl)) {
            // 直接跳转
            UrlRouter.openInApp(resultUrl)
        } else {
            // 匹配非法字符
            val charList = arrayOf("/", ":", "^", "\\*")
            // Starts true and is set to false by the first listed substring found in the text.
            var matches = true
            for (i in charList.indices) {
                if (resultUrl.contains(charList[i])) {
                    //发现有非法字符
                    matches = false
                    break
                }
            }
            if (matches) {
                matches = resultUrl.matches("^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$".toRegex())
            }
            if (matches) {
                //IP地址
                var IpStr: String? = null
                try {
                    val pattern = Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}")
                    val matcher = pattern.matcher(resultUrl)
                    while (matcher.find()) {
                        if (matcher.groupCount() > 0) {
                            IpStr = matcher.group()
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val ips = IpStr!!.split("[.]".toRegex()).toTypedArray()
                for (ip in ips) if ((ip.length > 1 && ip.substring(0, 1) == "0") || toIntValue(ip) > 255) {
                    matches = false
                    break
                }
            }
            if (matches) {
                // 直接跳转
                UrlRouter.openInApp(resultUrl)
            } else {
                UrlRouter.openSearchEngine(0, data.getStringExtra("result") ?: "null", false)
            }
        }
    }

    /**
     * Setup order matters: night mode first, then removal of a restored fragment, layout, back
     * handling, and permission registration. After that comes either the first-run dialog, which
     * returns early, or the security tips followed by initMainPage.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A true result means the night mode was just switched, and the rest of setup is skipped.
        if (applyNightMode()) {
            return
        }

        // Any fragment the system restored under fragmentTag is removed, because the main page is
        // always built fresh. onSaveInstanceState also strips fragment state.
        val oldFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (oldFragment is BaseTabFragment) {
            supportFragmentManager.beginTransaction().remove(oldFragment).commitAllowingStateLoss()
        }
        WindowUtil.setupWindow(window)
        setContentView(R.layout.activity_main)
        viewFrame = findViewById(R.id.frame)
        // Back presses from the dispatcher take the same path as KEYCODE_BACK in onKeyDown.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBack()
        })
        // The listener is installed first, and insets are then requested so it receives them at
        // least once.
        viewFrame.setOnApplyWindowInsetsListener(InsetsPassThroughListener(1))
        ViewCompat.requestApplyInsets(viewFrame)

        // 记录当前 Activity
        App.setCurrentActivity(this)
        // 注册下载所需的权限请求
        DownloadPermissionState.activityRef = WeakReference(this)
        // registerForActivityResult has to be called before the activity is started, which is why
        // the launcher is created here and stored for the download code.
        DownloadPermissionState.permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(), UtilityAdapter(1) as androidx.activity.result.ActivityResultCallback<Boolean>
        )

        //  实例化手势事件
        onGestureDetecto = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Recorded on each down event, so a fling is judged by the page shown when the gesture
            // began.
            var isHomePage = false
            override fun onDown(e: MotionEvent): Boolean {
                val page = mainFragment?.currentPage
                isHomePage = page?.PAGE_URL == "m:home"
                return super.onDown(e)
            }

            override fun onFling(
                e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
            ): Boolean {
                // A fling acts only when navbarLandscape is on, the page is not "m:home", and the
                // vertical travel exceeds 50 px.
                if (e1 == null) return false
                if (!AppSettings.navbarLandscape) return false
                if (isHomePage) return false
                // Example: rawY 800 at start and 700 at end gives diffY 100, an upward fling that
                // calls initViews. 700 to 800 gives -100 and calls onBindPage.
                val diffY = e1.rawY - e2.rawY
                if (diffY.absoluteValue > 50f) {
                    val frag = mainFragment
                    if (diffY > 0) {
                        frag?.tabManager?.initViews()
                    } else {
                        frag?.tabManager?.onBindPage()
                    }
                }
                // Always false, so a fling is never reported as consumed.
                return false
            }

            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
            ): Boolean {
                return false
            }
        })
        App.instance.webPage = null
        // 恢复已保存的页面状态
        var saved: Serializable? = savedInstanceState?.getSerializable("page")
        // A bundle without "page" can come from onSaveInstanceState dropping it for size. In that
        // case the page is loaded from the store that page.save() wrote.
        if (saved == null && savedInstanceState != null) {
            saved = WpDataItem.loadCurrentData()
        }
        // On first open, a non-cancellable consent dialog is shown and onCreate returns. The saved
        // page and bundle are wrapped into the action given to the agree button instead of
        // reaching initMainPage here.
        if (SetupPrefs.getSetupBoolean("firstOpen", true)) {
            val action = androidx.compose.runtime.internal.a_2(this, 6, saved, savedInstanceState)
            val dialogView = View.inflate(this, R.layout.dialog_welcome, null)
            val dialog = Dialog(this, R.style.Translucent_NoTitle)
            dialog.setContentView(dialogView)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            dialog.window?.setBackgroundDrawableResource(R.color.touming)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.6f)
            val dm = resources.displayMetrics
            dialog.window?.setLayout((dm.widthPixels * 0.92f).toInt(), (dm.heightPixels * 0.82f).toInt())
            dialogView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            val ttTips = dialogView.findViewById<TextView>(R.id.ttTips)
            val tipsText = App.getString(R.string.隐私指引摘要)
            ttTips.text = Html.fromHtml(tipsText, Html.FROM_HTML_MODE_LEGACY)
            val btnFuwu = dialogView.findViewById<TextView>(R.id.btnFuwu)
            val btnYinsi = dialogView.findViewById<TextView>(R.id.btnYinsi)

            btnFuwu.paintFlags = btnFuwu.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            btnYinsi.paintFlags = btnYinsi.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            btnFuwu.setOnClickListener(DispatchClickListener(this, 18))
            btnYinsi.setOnClickListener(ClickActionListener(this, 7))

            val scrollTips = dialogView.findViewById<ScrollView>(R.id.scrollTips)
            val ttScrollHint = dialogView.findViewById<TextView>(R.id.ttScrollHint)
            val btnNo = dialogView.findViewById<View>(R.id.btnNo)
            val btnYes = dialogView.findViewById<TextView>(R.id.btnYes)

            // False until both the scroll view and its child have a height. True when the child
            // fits within 8 px of the view or its bottom is within 24 px of the visible bottom.
            fun isScrolledToBottom(): Boolean {
                val child = scrollTips.getChildAt(0) ?: return false
                if (scrollTips.height <= 0 || child.height <= 0) return false
                // Example: view height 1000, child bottom 1500, scrollY 480 gives a limit of 1504,
                // so the view counts as at the bottom. With scrollY 400 the limit is 1424, and it
                // does not.
                if (child.height > scrollTips.height + 8 && child.bottom > scrollTips.height + scrollTips.scrollY + 24) return false
                return true
            }

            fun updateAgreeButton() {
                val atBottom = isScrolledToBottom()
                btnYes.isEnabled = atBottom
                btnYes.alpha = if (atBottom) 1f else 0.35f
                // Set only on a change: setting it on every global layout asked for a new layout each time, a
                // layout loop that never settled.
                App.getString(if (atBottom) R.string.同意并继续 else R.string.请滑至底部后同意).let { if (btnYes.text != it) btnYes.text = it }
                ttScrollHint.visibility = if (atBottom) TextView.GONE else TextView.VISIBLE
            }

            // The agree button starts disabled and dimmed. It is re-evaluated on scroll, on every
            // layout pass, and once after the first layout via post.
            btnYes.isEnabled = false
            btnYes.alpha = 0.35f
            scrollTips.viewTreeObserver.addOnScrollChangedListener { updateAgreeButton() }
            scrollTips.viewTreeObserver.addOnGlobalLayoutListener { updateAgreeButton() }
            scrollTips.post { updateAgreeButton() }
            btnNo.setOnClickListener(ClickAction(dialog, this, 6))
            btnYes.setOnClickListener(DialogClickHandler(dialog, this, action, scrollTips, 4))
            // initMainPage is not reached on this path.
            return
        }
        // The security tips default to shown when the setting was never written.
        if (
            SetupPrefs.getSetupBoolean("securetips", true)
        ) showSecurityTips()
        initMainPage(saved, savedInstanceState)
    }

    /**
     * The back key is consumed here and handled by handleBack, the same as the dispatcher
     * callback.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Intents carrying the notification extra 101 go to the download page. If it is already
     * current, onResume is called instead of opening it again. All other intents go to
     * handleIntent.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getIntExtra("notification", 0) == 101) {
            if (mainFragment?.currentPage?.PAGE_URL == "m:download") {
                onResume()
            } else {
                UrlRouter.openInApp("m:download")
            }
            return
        }
        handleIntent(intent)
    }

    /**
     * Records this activity as current on each resume.
     */
    override fun onResume() {
        super.onResume()
        App.setCurrentActivity(this)
        if (mainFragment != null) {
            // With a fragment attached but a status bar height and screen mode of 0, app data is
            // initialised again and the fragment is rebuilt.
            if (AppData.statusBarHeight == 0 && AppData.screenMode == 0) {
                AppData.initApp(this)
                recreateFragment()
            }
        }
    }

    /**
     * The page is written to its own store before the bundle is built, so the store still holds it
     * if "page" is later dropped from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 保存当前页面
        val page = mainFragment?.snapshot()
        page?.save()

        // After super fills the bundle, view and fragment state is removed so nothing is rebuilt
        // from it. onCreate also discards a restored fragment.
        super.onSaveInstanceState(outState)

        // 清理Fragment状态
        outState.remove("android:viewHierarchyState")
        outState.remove("android:fragments")
        outState.remove("android:support:fragments")
        // 清理androidx lifecycle registry内的Fragment状态
        outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")?.apply {
            remove("android:support:fragments")
            remove("android:support:activity-result")
        }

        // 同时保存到 Bundle
        if (page != null) {
            // The whole bundle is written to a parcel to measure it. Above 204800 bytes, or if
            // writing fails, "page" is removed, and onCreate then falls back to loadCurrentData.
            // The parcel is recycled in every case.
            outState.putSerializable("page", page)
            // 检查Bundle大小，超过 200KB 则移除页面数据
            val parcel = Parcel.obtain()
            try {
                outState.writeToParcel(parcel, 0)
                val size = parcel.dataSize()
                if (size > 200 * 1024) {
                    outState.remove("page")
                }
            } catch (e: Exception) {
                outState.remove("page")
            } finally {
                parcel.recycle()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        App.setCurrentActivity(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes are forwarded only when the current page is a WebPage.
        val currentPage: Page? = mainFragment?.currentPage
        if (currentPage is WebPage) {
            currentPage.onWindowFocusChanged(hasFocus)
        }
    }

    /**
     * Priority order: the download-open extra first, then the data Uri by scheme, then the intent
     * action. A null intent does nothing.
     */
    fun handleIntent(intent: Intent?) {

        if (intent != null) {
            var ur: String? = null
            // A non-blank extra is turned into a task. viewFrame is lateinit, so the task runs
            // immediately when the frame is not set yet, and is posted to the frame otherwise.
            val pendingDownload = intent.getStringExtra("nr19_download_open")
            if (!pendingDownload.isNullOrBlank()) ur = pendingDownload
            if (ur != null) {
                val task = DispatchRunnable2(ur, 11)
                if (this::viewFrame.isInitialized) viewFrame.post(task) else task.run()
                return
            }

            val data = intent.data
            if (data != null) {
                // Only schemes m, http, https, file and content are acted on. Other schemes fall
                // through silently.
                val scheme = data.scheme
                val host = data.host
                val path = data.path
                if (scheme != null) {
                    when (scheme) {
                        "m", "http", "https" -> {
                            val urlString = intent.data.toString()
                            // With exactly one tab showing the home URL, the link opens in place
                            // through openInApp. Otherwise it goes through openLink with fixed
                            // flags.
                            if (mainFragment?.tabCount == 1 && mainFragment?.currentPage?.PAGE_URL == AppSettings.homeUrl) {
                                UrlRouter.openInApp(urlString)
                                return
                            }
                            UrlRouter.openLink(urlString, "", true, false, false, false, 56)
                        }
                        "file", "content" -> {
                            // File-not-found and permission errors from handleUri are shown as
                            // messages. Other exceptions are not caught here.
                            try {
                                handleUri(intent.data!!)
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                                DialogUtils2.showMessage(App.getString(R.string.找不到文件))
                            } catch (e: SecurityException) {
                                e.printStackTrace()
                                DialogUtils2.showMessage(App.getString(R.string.无文件读写权限))
                            }
                        }
                    }
                }
            } else {
                if (intent.action == Intent.ACTION_SEND) {
                    val type = intent.type
                    if (type != null && type.startsWith("text/")) {
                        var query: String? = null
                        val extras = intent.extras
                        if (extras != null) {
                            query = extras.getString(Intent.EXTRA_TEXT)
                        }
                        if (UrlUtils.isUrl(query)) {
                            UrlRouter.openInApp(query!!)
                        } else {
                            if (query == null) query = intent.getStringExtra(SearchManager.QUERY)
                            if (query == null) {
                                return
                            }
                            // A new tab is used unless the fragment has exactly one tab showing
                            // the home URL. Example: tabCount 1 on the home URL gives false, so
                            // the search replaces the home page.
                            val shouldNewTab =
                                mainFragment?.tabCount != 1 || mainFragment?.currentPage?.PAGE_URL != AppSettings.homeUrl
                            UrlRouter.openSearchEngine(0, query, shouldNewTab)
                        }
                    } else {
                        // Non-text shares read EXTRA_STREAM and cast it to Uri. A missing or
                        // wrong-typed stream throws here, and the user sees a toast naming the
                        // MIME type.
                        try {
                            val streamUri = intent.extras?.get(Intent.EXTRA_STREAM)
                            handleUri(streamUri as Uri)
                        } catch (e: Exception) {
                            App.toast(
                                App.getFormattedString(
                                    R.string.暂不支持该类型, intent.type ?: ""
                                )
                            )
                        }
                    }
                } else if (intent.action == Intent.ACTION_WEB_SEARCH) {
                    val query = intent.getStringExtra(SearchManager.QUERY) ?: return
                    val shouldNewTab =
                        mainFragment?.tabCount != 1 || mainFragment?.currentPage?.PAGE_URL != AppSettings.homeUrl
                    // A missing QUERY extra searches nothing.
                    UrlRouter.openSearchEngine(0, query, shouldNewTab)
                } else {
                    val type = intent.type
                    if (type != null && type.startsWith("text/")) {
                        var query: String? = null
                        val extras = intent.extras
                        if (extras != null) query = extras.getString(Intent.EXTRA_TEXT)
                        if (query == null) {
                            val processed = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
                            if (processed != null) query = processed.toString()
                        }
                        if (query == null) {
                            query = intent.getStringExtra(SearchManager.QUERY)
                            if (query == null) return
                        }
                        if (UrlUtils.isUrl(query)) {
                            UrlRouter.openInApp(query)
                        } else {
                            val shouldNewTab =
                                mainFragment?.tabCount != 1 || mainFragment?.currentPage?.PAGE_URL != AppSettings.homeUrl
                            UrlRouter.openSearchEngine(0, query, shouldNewTab)
                        }
                    }
                }
            }
        }
    }

    override fun recreate() {
        try {
            super.recreate()
        } catch (e: Exception) {

        }
    }

    /**
     * 处理来自文件管理器或分享的 content:// / file:// Uri。
     */
    fun handleUri(uri: Uri) {
        // "apk.1" is used as a marker extension when either the resolved file name or the Uri path
        // looks like an APK. Otherwise the extension comes from the name, then the path, then an
        // empty string.
        val fileName = UrlUtils.getFileNameFromUri(this, uri)
        val ext: String = if (UrlUtils.isApkDownload(fileName) || UrlUtils.isApkDownload(uri.path)) {
            "apk.1"
        } else {
            UrlUtils.getExtension(fileName)
                ?: UrlUtils.getExtension(uri.path)
                ?: ""
        }
        // The descriptor is opened read-only. Permission and not-found errors show a message and
        // stop processing.
        var pfd: ParcelFileDescriptor? = null
        try {
            pfd = contentResolver.openFileDescriptor(uri, "r")
        } catch (e: SecurityException) {
            e.printStackTrace()
            DialogUtils2.showMessage(App.getString(R.string.无文件读写权限))
            return
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            DialogUtils2.showMessage(App.getString(R.string.找不到文件))
            return
        }
        if (pfd == null) {
            DialogUtils2.showMessage(App.getString(R.string.找不到文件))
            return
        }

        // APK 安装
        if (UrlUtils.isApkDownload(UrlUtils.getFileNameFromUri(this, uri))
            || UrlUtils.isApkDownload(uri.path)
            || ext.equals("apk.1", ignoreCase = true)
        ) {
            // APKs go to a confirmation dialog, and the install task holds the open descriptor.
            val installAction = TaskLambda(pfd, 29)
            App.withActivity(
                ConfirmOrEditAction(
                    null,
                    App.getString(R.string.apk1安装提示),
                    App.getString(R.string.安装),
                    App.getString(R.string.取消),
                    androidx.camera.camera2.adapter.f(installAction, 6),
                    0
                )
            )
            return
        }

        // The extension is lower-cased with the default locale before matching. Every matched
        // branch returns, so the MIME fallback below runs only for unmatched extensions.
        when (ext.lowercase(Locale.getDefault())) {
            "crx", "xpi" -> {
                // The stream is copied to a file first, and the extension is installed from that
                // copy. A null path means the copy failed and nothing is installed.
                val packagePath = UrlRouter.saveStreamToFile(ext, FileInputStream(pfd.getFileDescriptor()))
                if (packagePath != null) installExtensionPackage(packagePath)
                return
            }
            "mht" -> {
                // The raw Uri string is opened as a page.
                UrlRouter.openInApp(uri.toString())
                return
            }
            "mqz", "mtxt" -> {
                // The whole file is read into a string and handed to installSafely.
                val reader = BufferedReader(FileReader(pfd.getFileDescriptor()))
                // The \A delimiter reads the whole stream as one token. An empty file gives an
                // empty string.
                val scanner = Scanner(reader).useDelimiter("\\A")
                val content = if (scanner.hasNext()) scanner.next() else ""
                ExtendUtils.installSafely(content, null)
                return
            }
            "mbak", "mzip" -> {
                // The backup is copied first and confirmed by dialog. If building the dialog
                // throws, the copy is deleted and a failure toast is shown.
                val backupPath = UrlRouter.saveStreamToFile(ext, FileInputStream(pfd.getFileDescriptor()))
                if (backupPath == null) return
                try {
                    App.withActivity(
                        ConfirmOrEditAction(
                            null,
                            App.getString(R.string.备份恢复提示),
                            App.getString(R.string.确定),
                            App.getString(R.string.取消),
                            StringActionCallback(backupPath, 3),
                            0
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.toast(App.getString(R.string.安装失败))
                    FileUtils2.deletePath(backupPath)
                }
                return
            }
            "mkz", "mkzs" -> {
                // After copying, an install failure shows a toast and deletes the copied file. An
                // "mkz" error inside its own try shows a message instead, and the copy stays.
                val extPath = UrlRouter.saveStreamToFile(ext, FileInputStream(pfd.getFileDescriptor())) ?: return
                val extFile = File(extPath)
                try {
                    if (ext == "mkz") {
                        try {
                            ExtendUtils.installFromMkz(extFile, true, ActionDispatcher(extFile, 1))
                        } catch (e: Exception) {
                            DialogUtils2.showMessage(App.getString(R.string.安装失败) + " " + e.toString())
                        }
                    } else if (ext == "mkzs") {
                        ExtendUtils.installFromMkzs(extFile, app.ui.SwitchConsumer(extFile, 15))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.toast(App.getString(R.string.安装失败))
                    extFile.delete()
                }
                return
            }
        }

        // MIME-based fallback
        val mime = contentResolver.getType(uri)
        // Used only when the extension matched nothing. Checks run in order: browser extension
        // package, media, text or XML, zip. A null MIME type or no match ends in the not-found
        // toast.
        if (mime != null) {
            if (是火狐扩展包(UrlUtils.getFileNameFromUri(this, uri), mime = mime)) {
                val geckoExt = UrlUtils.getExtension(UrlUtils.getFileNameFromUri(this, uri))
                // The package is saved under its own extension, or "xpi" when it has none.
                val geckoPath = UrlRouter.saveStreamToFile(geckoExt ?: "xpi", FileInputStream(pfd.getFileDescriptor()))
                if (geckoPath != null) installExtensionPackage(geckoPath)
                return
            }
            // Media is opened through the "m:video/" prefix followed by the full Uri.
            if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                UrlRouter.openInApp("m:video/$uri")
                return
            }
            if (mime.startsWith("text/")
                || mime.equals("application/xml", ignoreCase = true)
                || mime.equals("application/xhtml+xml", ignoreCase = true)
            ) {
                UrlRouter.openInApp(uri.toString())
                return
            }
            // Zip files prompt for a target directory and a password. The default directory is the
            // download dir plus the file name without its last extension, so "photos.zip" gives
            // "photos". A name with no dot is used as is.
            if (mime.equals("application/zip", ignoreCase = true)) {
                val zipFileName = UrlUtils.getFileNameFromUri(this, uri) ?: return
                val folderName = substringBeforeLast(zipFileName, ".") ?: zipFileName
                val targetDir = CompatFns.concat(AppData.appDownloadDir, folderName)
                val callback = MultiAction(v_2(uri, 10), 3)
                App.withActivity(
                    InputDialog(
                        "解压文件", "解压到(目录)", targetDir, 1, 1,
                        "压缩密码", "", "解压", "取消", null, FiveArgInvoker(callback)
                    )
                )
                return
            }
        }
        App.toastRes(R.string.找不到文件)
    }

    /**
     * Shows a confirm dialog with fixed text, using ActionDispatcher(this, 2) as its callback.
     */
    fun showSecurityTips() {
        val title = App.getString(R.string.安全小提示)
        val okText = App.getString(R.string.知晓并继续)
        val cancelText = App.getString(R.string.关闭)
        App.withActivity(ConfirmOrEditAction(
            title,
            "\n本浏览器APP使用不受限，但网络环境存在风险，请您对点击的每一条链接及阅读的每一条内容仔细甄别。\n\n为便捷使用，我们已集成百度、中搜、搜狗、360、淘宝、京东、头条、微博和必应等搜索引擎，您可在启动后按需调整。\n\n虽然提供的搜索引擎来源可靠，但鉴于网络信息繁杂多样，敬请在浏览搜索结果时始终保持高度谨慎。\n",
            okText,
            cancelText,
            ActionDispatcher(this, 2),
            0
        ))
    }

    /**
     * 初始化主页面入口。
     */
    fun initMainPage(page: Serializable?, savedInstanceState: Bundle?) {
        // The keys are copied and cleared under the list's own lock, so each queued key is taken
        // exactly once even if another thread adds more. The retries then run outside the lock.
        val keysToRestart = 下载记录库.restartKeys.let { lock ->
            synchronized(lock) { lock.toList().also { lock.clear() } }
        }
        // runCatching keeps one failed retry from stopping the others or page setup.
        for (ck in keysToRestart) {
            runCatching { DownloadHolder.engine.retryTask(ck) }
        }
        // The saved page and bundle are handed to ActionInvoker on App's normal thread.
        App.runOnNormalThread(ActionInvoker(this, 5, page, savedInstanceState))
    }

    /** 处理返回键逻辑 */
    fun handleBack() {
        // Checks run in order, and the first one that handles the press returns: floating player
        // full screen, then an open dialog in DialogHolder, then the fragment's own onBack.
        if (FloatPlayerManager.floatController?.toggleFullScreen() == true) {
            FloatPlayerRegistry.updateState(true, true)
            return
        }
        if (DialogHolder.view != null) {
            try {
                App.withActivity(j_2(29))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        val frag = mainFragment
        if (frag?.onBack() == true) return
        // Example: a press at t=10000 with lastBackTime 0 only shows the toast. A second press at
        // t=10500 falls inside the 700 ms window and closes the fragment, or finishes the activity
        // when there is none.
        if (lastBackTime + 700 < System.currentTimeMillis()) {
            // 双击间隔大于 700ms：只提示，不退出
            App.toast(App.getString(R.string.再次点击退出软件))
        } else {
            if (mainFragment != null) {
                mainFragment?.close()
            } else {
                finish()
            }
        }
        // Updated after every press that reaches the double-press check, including the one that
        // closes.
        lastBackTime = System.currentTimeMillis()
    }
}
