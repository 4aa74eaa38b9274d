package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent

import ui.BaseActivity

internal class DownloadAdmAction(private val intent: Intent):(BaseActivity)->Unit {
    /**
     * Starts the intent it was built with, using the supplied activity as context.
     */
    override fun invoke(it: BaseActivity) {
        it.startActivity(intent)
    }
}
