/*
 * Wraps a prepared intent as a callback that starts it from the activity it is given.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

internal class DownloadIdmAction(private val intent: Intent):(AppCompatActivity)->Unit {
    override fun invoke(it: AppCompatActivity) {
        it.startActivity(intent)
    }
}
