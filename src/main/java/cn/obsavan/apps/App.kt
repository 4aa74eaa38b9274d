/*
 * App is the process-wide Application. Its onCreate sets up LitePal storage, the saved locale,
 * crash handling, the browser-engine context, a screen-off receiver and three thread pools. It
 * tracks foreground and background changes with a shared count of started activities. Its
 * companion object offers static helpers that send work to the current activity's UI thread or to
 * one of the pools, and that resolve strings, colors and dimensions. `instance` and the pools are
 * only assigned in onCreate, so no companion helper may run before it.
 */
package cn.obsavan.apps

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import cn.obsavan.apps.utils.ReflectionUtils2
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.绑定浏览内核上下文
import cn.obsavan.gecko.火狐启动哨兵
import cn.obsavan.gecko.火狐运行时
import cn.nr19.browser.core.download.下载记录库
import cn.nr19.browser.core.playback.PlaybackMonitor
import app.renroto.JianEval
import app.files.CommonUtils
import app.task.FunctionHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.litepal.LitePal
import app.fragment2.BaseTabFragment
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.util.TextUtils2
import thread.ThreadLogCallback
import thread.ThreadPoolEasy
import app.action.RunnableDispatcher
import cn.obsavan.apps.Breadcrumbs
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

class App : MultiDexApplication() {

    // getters & setters

    var activity : AppCompatActivity? = null

    /**
     * Read by withWebPage, which uses it only while a live activity is set.
     */
    var webPage : BaseTabFragment? = null
    /**
     * Created on first use by getSettings.
     */
    var settings : FunctionHost? = null
    /**
     * The three pools are lateinit and built in onCreate, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nEasyThread : ThreadPoolEasy
    lateinit var nEasyThread2 : ThreadPoolEasy
    lateinit var nEasyThreadList : ThreadPoolEasy

    /**
     * Registered in setCurrentActivity on the MainActivity instance. registerResultCallback
     * replaces activityResultCallback on each call, so only the most recent caller receives a
     * result.
     */
    var activityResultLauncher : ActivityResultLauncher<Intent>? = null
    var activityResultCallback : ((Int, Intent?) -> Unit)? = null

    /**
     * Records which activity owns activityResultLauncher, so the launcher is not registered again
     * on the same instance.
     */
    var activityRef : WeakReference<AppCompatActivity>? = null

    // methods

    /**
     * 当 Chromium 的 BuildInfo.getAll 查询包名时，返回 AppSettings 提供的包名。
     */
    override fun getPackageName() : String {
        // Frames of other classes are skipped. At the first BuildInfo frame, getAll returns the
        // spoofed name and any other method ends the search. Calls from the app's own code, such
        // as in onCreate, therefore get the real package name.
        for(i in Thread.currentThread().stackTrace) {
            if(!"org.chromium.base.BuildInfo".equals(i.className, true))continue
            if("getAll".equals(i.methodName, true)) {
                return AppSettings.spoofedPackageName
            }
            break
        }
        return super.getPackageName()
    }


    override fun attachBaseContext(base: Context?) {
        // The super call comes first so the base context exists before the engine is bound.
        // runCatching swallows any binding failure, and onCreate binds again.
        super.attachBaseContext(base)

        runCatching {
            绑定浏览内核上下文(this)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val ctx = baseContext
        // LitePal is initialized first, before 下载记录库.start runs further down.
        LitePal.initialize(ctx)
        instance = this

        // 恢复已保存的语言设置
        val lang = SetupPrefs.getSetupString("app_language", "auto")
            .takeIf { it.isNotBlank() } ?: "auto"
        // A stored "zh" becomes zh-CN and "en" becomes en. "auto", a blank value or any other
        // value gives an empty list, which makes AppCompat follow the system locale.
        val langList = when (lang) {
            "zh" -> androidx.core.os.LocaleListCompat.forLanguageTags("zh-CN")
            "en" -> androidx.core.os.LocaleListCompat.forLanguageTags("en")
            else -> androidx.core.os.LocaleListCompat.getEmptyLocaleList()
        }
        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(langList)


        //初始化程序错误捕获器。
        if (!CrashHandler.installed) {
            // The flag is set before installing, so a second pass cannot wrap the already wrapped
            // handler again.
            CrashHandler.installed = true
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandlerWrapper(defaultHandler))
            // The previous default handler is also passed to a RunnableDispatcher, which is posted
            // to the main looper with the argument 14.
            Handler(Looper.getMainLooper()).post(RunnableDispatcher(defaultHandler, 14))
        }
        //火狐启动哨兵，失败时忽略。
        runCatching {
            火狐启动哨兵.消化(this)
        }
        runCatching {
            绑定浏览内核上下文(this)
        }
        Breadcrumbs.init()
        下载记录库.start()

        //主进程中只注册一次熄屏广播接收器。
        if((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) || (getProcessName() == getPackageName())) {
            // Registration happens only while isMediaPlaying is false and then sets it to true.
            // onActivityStopped clears it once no activity is started.
            if(!PlaybackSession.isMediaPlaying) {
                PlaybackSession.isMediaPlaying = true
                val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13 a receiver flag is needed, and 4 is the value of
                    // Context.RECEIVER_NOT_EXPORTED.
                    applicationContext.registerReceiver(PlaybackMonitor.screenOffReceiver, filter, 4)
                } else {
                    applicationContext.registerReceiver(PlaybackMonitor.screenOffReceiver, filter)
                }
            }
        }

        // 首次迁移：内核为 1 但火狐未安装时改为 0
        if (!SetupPrefs.getSetupBoolean("migrated_x5_to_gecko", false)) {
            if (AppSettings.webviewCore == 1 && !内核配置.火狐已安装) {
                AppSettings.webviewCore = 0
            }
            SetupPrefs.putSetupBoolean("migrated_x5_to_gecko", true)
        } else if (内核配置.使用火狐) {
            // 已迁移：使用火狐时内核设为 1
            AppSettings.webviewCore = 1
        }

        nEasyThread = ThreadPoolEasy.Builder(0, ThreadPoolEasy.TYPE_SINGLE).build()
        nEasyThreadList = ThreadPoolEasy.Builder(0, ThreadPoolEasy.TYPE_SINGLE).build()
        nEasyThread2 = ThreadPoolEasy.Builder(50, ThreadPoolEasy.TYPE_FIXED).build()

        // A one-element array lets the listener change a count that is shared by reference.
        val counter = intArrayOf(0)
        registerActivityLifecycleCallbacks(ActivityLifecycleListener(counter, this))
        ReflectionUtils2.weakRef = WeakReference(this)
        JianEval.systemFunction = SystemFunction()

        //设置空的 VM 策略
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure();
        //不同进程使用不同的数据目录后缀，防止工作目录相同导致的冲突
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            val packageName = packageName
            // The data directory suffix is set only in secondary processes. It must be set before
            // any WebView is created in that process.
            if (packageName != processName) {
                android.webkit.WebView.setDataDirectorySuffix(packageName)
            }
        }
    }

    /**
     * Counts started activities to detect app-level foreground and background changes.
     */
    class ActivityLifecycleListener(private val counter: IntArray, private val app : App) :
        ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            // When switching from A to B, B starts (count 2) before A stops (count 1). So 界面回到前台
            // fires only on the change from 0 to 1.
            counter[0]++
            if (counter[0] == 1) {
                // 从后台回到前台
                runCatching {
                    火狐运行时.界面回到前台(app)
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            counter[0]--
            if (counter[0] <= 0) {
                if (PlaybackSession.isMediaPlaying) {
                    PlaybackSession.isMediaPlaying = false
                    PlaybackSession.lifecycle_alter ++
                }
                // 进入后台
                runCatching {
                    火狐运行时.界面进入后台(app)
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {

        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var instance : App by Delegates.notNull()

        /**
         * Each call creates a new scope on Dispatchers.Default with a 30000 ms withTimeout. The
         * Job is not returned and the lambda's result is discarded.
         */
        fun <R> globalScope(l : () -> R) {
            val timeout = 30000L
            CoroutineScope(Dispatchers.Default).launch {
                withTimeout(timeout) {
                    l.invoke()
                }
            }
        }
        /**
         * Joins the non-null arguments, spreading array elements, into a local string with a
         * leading comma each. For example, ("a", arrayOf(1, 2)) gives ",a,1,2".
         */
        fun log(vararg obj: Any?) {
            var i = ""
            for (obj2 in obj) {
                if(obj2 == null){continue}
                if(obj2 is Array<*>) {
                    for(obj3 in obj2) {
                        i = "$i,$obj3"
                    }
                } else {
                    i = "$i,$obj2"
                }
            }
        }

        /**
         * Uses the base context, not an activity, so resources come without an activity theme.
         */
        fun getContext(): Context {
            return App.instance.baseContext
        }

        fun toastRes(i : Int) {
            toast(getString2(i))
        }

        fun toast(i: String?) {
            // Any toast is shown through withActivity, so it is dropped when no live activity is
            // set.
            if(i?.isNotEmpty() == true &&  TextUtils2.countMatches(" ", i!!.replace(Regex("\\s"),""), "")!= 0) {
                withActivity {
                    Toast.makeText(this, i, Toast.LENGTH_SHORT).show()
                }
            }

        }

        fun withWebPage(l: BaseTabFragment.() -> Unit) {
            withActivity {
                instance.webPage?.let { l.invoke(it) }
            }
        }
        /**
         * The current activity is preferred, so theme-dependent colors resolve against its theme,
         * with the base context as fallback.
         */
        fun getColor(i: Int): Int {
            val a = App.instance.activity
            return ContextCompat.getColor(a ?: getContext(), i)
        }

        fun getDimensionPx(i: Int): Int {
            return getContext().resources.getDimension(i).toInt()
        }

        /**
         * The returned launcher is null until a MainActivity has gone through setCurrentActivity.
         */
        fun registerResultCallback(i: (Int, Intent?) -> Unit): ActivityResultLauncher<Intent>? {
            instance.activityResultCallback = i
            return instance.activityResultLauncher
        }

        fun getString(i: Int): String = getString2(i)

        fun getString2(i: Int): String {
            return getContext().getString(i)
        }

        fun getFormattedString(i: Int, vararg objArr: Any?): String {
            return getContext().getString(i, *objArr)
        }

        /**
         * registerForActivityResult must be called before the activity reaches STARTED. A new
         * launcher is made when a different MainActivity instance arrives or when none exists yet.
         */
        fun setCurrentActivity(t: AppCompatActivity) {
            if(App.instance.activity != t) {
                App.instance.activity = t
                if (App.instance.activity != null && App.instance.activity!!.javaClass.name == "cn.obsavan.ativitity.MainActivity"
                ) {
                    val activity: AppCompatActivity? = App.instance.activityRef?.get()
                    if (activity !== t || App.instance.activityResultLauncher == null
                    ) {
                        instance.activityResultLauncher = t.registerForActivityResult(
                            ActivityResultContracts.StartActivityForResult()
                        ) { result ->
                            instance.activityResultCallback?.invoke(result.resultCode, result.data)
                        }
                        instance.activityRef = WeakReference(t)
                    }
                }
            }
        }

        fun getSettings() : FunctionHost {
            if(instance.settings == null) {
                instance.settings = FunctionHost()
            }
            return instance.settings!!
        }

        fun <R> runOnNormalThread(a: () -> R) {
            val threadPool = instance.nEasyThread
            threadPool.execute { a.invoke() }
        }

        /**
         * Errors reported by the pool are logged and their stack traces printed. The callback
         * object is reassigned on the shared pool configuration on every call.
         */
        fun <R> runOnSecondaryThread(a: () -> R) {
            val easyThread = instance.nEasyThread2
            easyThread.getConfigs().callback = object : ThreadLogCallback {
                override fun onStart(data: String) {
                }

                override fun onError(
                    data: String,
                    t: Throwable?
                ) {
                    log(data)
                    t?.printStackTrace()
                }

                override fun onCompleted(data: String) {
                }
            }
             easyThread.execute { a.invoke() }
        }

        fun <R> runOnListThread(a: () -> R) {
            val easyThread = instance.nEasyThreadList
            easyThread.execute { a.invoke() }
        }

        /**
         * On the main thread the lambda runs directly and any exception propagates. Off the main
         * thread it is posted through withActivity, where failures are caught and logged, or
         * dropped if no activity is set.
         */
        fun <R> runOnUi(a: () -> R) {
            if(CommonUtils.isMainThread()) {
                a.invoke()
            } else {
                withActivity {
                    runCatching {
                        a.invoke()
                    }.onFailure {
                        log(it)
                        it.printStackTrace()
                    }
                }
            }
        }

        /**
         * The destroyed check happens once, before posting. The runnable reads instance.activity
         * again, so it may run on whichever activity is current by then.
         */
        fun <R> withActivity(l: (AppCompatActivity).() -> R) {
            if(instance.activity != null) {
                val a = instance.activity!!
                if (!a.isDestroyed) {
                    if(CommonUtils.isMainThread()) {
                        l.invoke(instance.activity!!)
                    } else {
                        instance.activity?.runOnUiThread {
                            instance.activity?.let { l.invoke(it) }
                        }
                    }
                }
            }
        }
    }



}
