/*
 * Runs when a video parse fails. If the player still shows the item this parse belongs to, it
 * stops the parser web view and asks whether to retry, with the retry action bound to the player,
 * key and url. The listener is told of completion in every case, whether or not the dialog
 * appears.
 */
package app.util

import androidx.appcompat.app.AppCompatActivity
import app.text.ErrorLogger
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.VideoParserWebView
import functions.ValueCallback2

class ParseRetryDialog(
    private val playerView: VideoPlayerView,
    private val playKey: String,
    private val message: String,
    private val listener: VideoPlayerView.ParseCallback,
    private val url: String,
) : ValueCallback2<Any?, Unit> {
    override fun invoke(any: Any?) {
        any as AppCompatActivity
        // A different playItemSign means another item is now current, so the stop and the dialog
        // are skipped.
        if (playerView.playItemSign == playKey) {
            val parserVue: VideoParserWebView? = playerView.parserVue
            if (parserVue != null) {
                parserVue.stop()
            }

            val text =
                ErrorLogger.concat("解析失败：", message, "\n，是否重试")
            val retryAction = androidx.camera.camera2.adapter.g(playerView, 12, playKey, url)
            App.Companion.withActivity { ConfirmOrEditAction(
                    null,
                    text,
                    App.Companion.getString2(R.string.确定),
                    App.Companion.getString2(R.string.取消),
                    retryAction,
                    0
                )(this) }
        }

        this.listener.onComplete()
    }
}
