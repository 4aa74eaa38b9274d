/*
 * Packs many small callbacks into one class and picks the behavior by an integer mode fixed at
 * construction. invoke casts its argument to the type that mode expects, so a mismatched argument
 * throws ClassCastException. It then either returns a computed value or performs a side effect and
 * returns Unit. The modes cover help dialogs, suggestion reports, toasts, OkHttp builder setup,
 * type-projection text, regex group and pair formatting, immersive window flags and tab actions.
 */
package cn.obsavan.gecko

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.ErrorReporter
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.local.LocalPage
import app.fragment2.BaseTabFragment
import functions.ValueCallback2
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import app.task.ActionDispatcher

class CallbackAdapter(private val mode: Int) : ValueCallback2<Any?, Any?> {

    /**
     * Building from a TypeReference selects mode 11, the type-projection formatter.
     */
    constructor(unused: TypeReference) : this(11)

    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> {
                // The match is ignored and a fixed string is returned.
                val matchResult = p1 as MatchResult
                "supported:!1"
            }
            1 -> {
                val inputFile = p1 as File
                inputFile.absolutePath
            }
            2 -> {
                val index = p1 as Int
                when (index) {
                    // Index 0 and 1 show the two help texts; any other index does nothing.
                    0 -> DialogUtils2.showMessage("扩展批量操作(扩展管理右上角更多按钮进入)所打包分享的文件中含有 data.json 目录 (自行更改后缀为zip解压打开可以看到)，里面生成的内容即订阅的内容，\n如果json文件和扩展mkz的文件不在同一个目录，请自行更改数据中的下载地址。 \n\n规范如下：\n\n[\n{\"name\":\"综合\",\n\"info\":\"\",\n\"icon\":\"图标\",\n\"sign\":\"扩展标识\",\"version\":0,\"type\":\"工具、主题、插件、搜索引擎、火狐扩展\",\"url\":\"下载地址\"},\n{...}\n]")
                    1 -> DialogUtils2.showMessage("和订阅源相比，没有JSON数组对象。参数也无需填写type、sign、name。重点写上真实的url(下载地址)和version(版本号，整数) 即可。\n\n规范如下：\n\n{\n\"info\":\"\",\n\"icon\":\"图标\",\n\"version\":0,\n\"url\":\"下载地址\"\n}")
                }
                Unit
            }
            3 -> {
                val fragment = p1 as BaseTabFragment
                fragment.currentPage?.goBack()
                Unit
            }
            4 -> {
                val suggestion = p1 as String
                if (suggestion.trim().isEmpty()) {
                    App.toastRes(R.string.内容不能为空)
                } else {
                    // The trimmed text is reported, and a mode 5 adapter is passed along, which
                    // toasts whatever string it receives.
                    ErrorReporter.reportCrash("suggestion", suggestion.trim(), "", "", 0L, ActionDispatcher(13), CallbackAdapter(5))
                }
                Unit
            }
            5 -> {
                val msg = p1 as String
                App.toast(msg)
                Unit
            }
            6 -> {
                val clientBuilder = p1 as OkHttpClient.Builder
                clientBuilder.retryOnConnectionFailure(true)
                // A zero read timeout means reads never time out, while connects and writes give
                // up after 30 seconds.
                clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                clientBuilder.readTimeout(0, TimeUnit.SECONDS)
                clientBuilder.writeTimeout(30, TimeUnit.SECONDS)
                // Keeps up to 16 idle connections for 5 minutes, and the dispatcher allows 64
                // requests at once, 16 per host.
                clientBuilder.connectionPool(ConnectionPool(16, 5, TimeUnit.MINUTES))
                val dispatcher = Dispatcher()
                dispatcher.maxRequests = 64
                dispatcher.maxRequestsPerHost = 16
                clientBuilder.dispatcher(dispatcher)
                Unit
            }
            7 -> {
                val phase = p1 as Int
                Unit
            }
            8 -> {
                val config = p1 as io.ktor.client.engine.HttpClientEngineConfig
                Unit
            }
            9 -> {
                val builder = p1 as OkHttpClient.Builder
                // Redirects are off in both forms, so the caller receives 3xx responses itself.
                builder.followRedirects(false)
                builder.followSslRedirects(false)
                builder.retryOnConnectionFailure(true)
                Unit
            }
            11 -> {
                val t = p1 as KTypeProjection
                // A star projection has null variance and renders as *; an OUT projection renders
                // as out followed by the type text.
                val variance = t.variance ?: return "*"
                val type = t.type
                val typeString = type.toString()
                when (variance) {
                    kotlin.reflect.KVariance.INVARIANT -> typeString
                    kotlin.reflect.KVariance.IN -> "in $typeString"
                    kotlin.reflect.KVariance.OUT -> "out $typeString"
                }
            }
            13 -> {
                val matchResult = p1 as MatchResult
                // Groups 2 and 4 that did not take part in the match become empty strings.
                val g1 = matchResult.groups[2]?.value ?: ""
                val g2 = matchResult.groups[4]?.value ?: ""
                Pair(g1, g2)
            }
            14 -> {
                val pair = p1 as Pair<*, *>
                val first = pair.first as String
                val tag = pair.second
                // ("a", 1) gives a=1, and ("a", null) gives a.
                if (tag != null) {
                    "$first=$tag"
                } else {
                    first
                }
            }
            15 -> {
                val activity = p1 as AppCompatActivity
                // Hides the status and navigation bars with sticky immersive mode while laying
                // content out behind them.
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                activity.window.decorView.systemUiVisibility = flags
                Unit
            }
            16 -> {
                val tab = p1 as BaseTabFragment
                tab.openPage(VideoPage(), false, false)
                Unit
            }
            17 -> { p1 as cn.obsavan.apps.sql.Bookmark; Unit }
            else -> {
                // Modes 10, 12 and any unlisted number land here and refresh the tabs.
                val tab = p1 as BaseTabFragment
                tab.refreshTabs()
                Unit
            }
        }
    }
}
