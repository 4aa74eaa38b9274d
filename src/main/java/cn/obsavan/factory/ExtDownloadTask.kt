/*
 * Runs in one of two modes picked by the constructor. Mode 0 walks a list of extension entries,
 * downloads or fetches each one, installs it and counts the successes, then hands the count and
 * the list to an activity callback. Mode 1 puts a counter holder at the front of the list. Each
 * invoke returns Unit.
 */
package cn.obsavan.factory

import app.action2.PageActionHandler
import androidx.compose.runtime.mutableStateOf
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogUtils.ExtItem
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.extend.TextStateHolder
import app.files.CommonUtils
import functions.Action
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import app.ui.MultiActionLambda
import app.ui.SwitchCallback

internal class ExtDownloadTask private constructor(private val mode: Int, private val items: MutableList<Any>) : Action<Any?> {

    /**
     * The second argument only selects mode 0; its value is not used.
     */
    constructor(items: MutableList<Any>, unused: VersionFactory) : this(0, items)
    constructor(items: MutableList<Any>) : this(1, items) // mode 1

    override fun invoke(): Any? {
        if (mode == 0) {
            val installed = Ref.IntRef()
            for (item in items as List<ExtItem>) {
                val url = item.download
                val checkUrl = item.checkUrl
                try {
                    var code = ""
                    // Package files, matched by extension or by a URL path containing /v1/files/,
                    // are saved to the temp folder under the md5 of the URL.
                    if (url.endsWith(".mkz", true) || url.contains("/v1/files/")) {
                        val fileName = CommonUtils.md5(url) + ".mkz"

                        val start = CountDownLatch(1)
                        val ok = Ref.BooleanRef()
                        NetRequestUtils.startDownload(AppData.tmpDir, fileName, url, true, MultiActionLambda(start, ok, 24))
                        // Waits at most 90 seconds for the download callback; on timeout or
                        // failure the entry is skipped and not counted.
                        if (start.await(90, TimeUnit.SECONDS) && ok.element) {
                            val path = AppData.tmpDir + fileName
                            val f = File(path)
                            val showToast = PageActionHandler(checkUrl, 4)
                            ExtendUtils.installFromMkz(f, false, showToast)
                            installed.element++
                        }
                    } else {
                        // Other URLs are fetched as text, and a null or blank reply skips the
                        // entry.
                        code = NetRequestUtils.fetchHtml(0, url) ?: continue
                        if (code.isBlank()) continue
                        val f = UpUrlUpdater(checkUrl)
                        ExtendUtils.installByType(0, code, false, f)
                        installed.element++
                    }

                } catch (ce: Exception) {
                    ce.toString()
                }
            }

            App.withActivity(SwitchCallback(installed, items, 15))
        } else { // mode 1
            // Create a specific MutableState for the TextStateHolder
            val countState = mutableStateOf(items.size.toString())
            // Add the TextStateHolder at the beginning of the list
            items.add(0, TextStateHolder(countState, items.size))
        }
        return Unit
    }
}
