package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent

import ui.BaseActivity

internal class DownloadSystemAction(private val intent: Intent):(BaseActivity)->Unit {
    /**
     * Starts the stored intent with the given activity as context.
     */
    override fun invoke(it: BaseActivity) {
        it.startActivity(intent)
    }
}
