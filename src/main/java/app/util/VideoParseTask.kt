/*
 * Records one parsed video URL under a parse key in the player's result list. If the key already
 * has results, a URL that is already present reschedules the parser timer and stops there;
 * otherwise the new entry is appended and the UI is updated through UiSetupCallback mode 5. A
 * first result creates the list, sets a blank format to "0" and schedules the timer with a longer
 * delay. Short avi, mp4 or wmv URLs are dropped unless their content type is video or HTML.
 * Exceptions are printed and swallowed.
 */
package app.util

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.UiSetupCallback
import cn.obsavan.page.extend.ActionHandler
import functions.Action
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

class VideoParseTask(
    private val playerView: VideoPlayerView,
    private val parseKey: String,
    private val formatRef: Ref.ObjectRef<String?>,
    private val url: String,
    private val headers: Map<String, String>,
) : Action<Unit> {
    override fun invoke() {
        try {
            // results is null when no entry exists yet for this key.
            val results = playerView.parserResultList[parseKey]
            if (results != null && results.isNotEmpty()) {
                // A blank or whitespace-only format is replaced by the current result count as
                // text; for example, three results give "3".
                if (!formatRef.element.isNullOrEmpty() && formatRef.element!!
                        .replace("\\s".toRegex(), "").replace(" ".toRegex(), "").isNotEmpty()
                ) {
                } else {
                    formatRef.element = results.size.toString() + ""
                }
                val iterator = results.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // A URL already recorded adds nothing; the timer is scheduled with 1 and 500
                    // and the task ends.
                    if (item.value == url) {
                        playerView.nWebParserTimer.schedule(1, 500)
                        return
                    }
                }
            }

            // Short links of a known video format are checked by their content type
            if ("avi" == formatRef.element
                || "mp4" == formatRef.element
                || "wmv" == formatRef.element
            ) {
                val slashIndex = url.indexOf("/", 9)
                if (url.length < 20 || (slashIndex >= 0 && url.substring(slashIndex).length < 15)) {
                    // Reading contentType makes a network request on the calling thread; the
                    // connection is disconnected in finally even if the read throws.
                    val connection = URL(url).openConnection()
                    var contentType = try {
                        connection.contentType ?: ""
                    } finally {
                        (connection as? HttpURLConnection)?.disconnect()
                    }
                    contentType = contentType.trim()
                    // Only a type starting with video, or with "text/html;" including the
                    // semicolon, keeps the URL; anything else ends the task without recording it.
                    if (!contentType.startsWith("video") && !contentType.startsWith("text/html;")) {
                        return
                    }
                }
            }

            val headerMap: Map<String, String> = headers
            if (results != null && results.size != 0) {
                // formatRef is non-null here because the first block always sets it when results
                // is non-empty.
                results.add(NamedParams(formatRef.element!!, url, headerMap))
                playerView.parserResultList[parseKey] = results
                App.withActivity { UiSetupCallback(this@VideoParseTask.playerView, this@VideoParseTask.parseKey, this@VideoParseTask.formatRef, url, 5)(this) }
            } else {
                if (formatRef.element.isNullOrEmpty() || formatRef.element!!
                        .replace("\\s".toRegex(), "").replace(" ".toRegex(), "").isEmpty()
                ) {
                    formatRef.element = "0"
                }

                val newList: MutableList<NamedParams> = ArrayList()
                newList.add(NamedParams(formatRef.element!!, url, headerMap))
                playerView.parserResultList[parseKey] = newList
                // The first result schedules the timer with 2 and 3000, where a duplicate uses 1
                // and 500.
                this.playerView.nWebParserTimer.schedule(2, 3000)
                // This is the imported ActionHandler in mode 14, not the class of the same name in
                // app.editor.condition.
                App.withActivity { ActionHandler(this@VideoParseTask.playerView, this@VideoParseTask.parseKey, 14)(this) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
