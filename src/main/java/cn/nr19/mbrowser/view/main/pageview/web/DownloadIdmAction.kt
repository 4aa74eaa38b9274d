package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent

import ui.BaseActivity

internal class DownloadIdmAction(private val intent: Intent):(BaseActivity)->Unit {
    /**
     * Launches the prepared intent from the activity passed in.
     */
    override fun invoke(it: BaseActivity) {
        it.startActivity(intent)
    }
}
