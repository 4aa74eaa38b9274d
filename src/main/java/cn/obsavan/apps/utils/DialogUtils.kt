package cn.obsavan.apps.utils

import androidx.activity.ComponentDialog
import androidx.compose.ui.graphics.Color
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import kotlin.jvm.internal.Ref

/**
 * The entries that the update sheets list (the app's own update and extension updates), and the
 * once-only close that the sheets' cancel and dismiss listeners share.
 */
object DialogUtils {

    /** The sheets' primary colour: the app's selection colour. */
    val primaryColor: Color
        get() = Color(App.getColor(R.color.select))

    /** The app's update: versions as text, the changelog, and the remote version code. */
    class AppItem(
        val name: String,
        val fromVer: String,
        val toVer: String,
        val notes: String,
        val versionCode: Int
    )

    /**
     * One installed extension with a newer version: [download] is the package to install and
     * [checkUrl] the extension's update address.
     */
    class ExtItem(
        val name: String,
        val fromVer: String,
        val toVer: String,
        val notes: String,
        val icon: String,
        val download: String,
        val checkUrl: String
    )

    /** Runs [action] only the first time [flag] is seen unset, and closes [dialog] every time. */
    @JvmStatic
    fun dismissOnce(dialog: ComponentDialog, flag: Ref.BooleanRef, action: () -> Any?) {
        if (!flag.element) {
            flag.element = true
            action()
        }
        dialog.dismiss()
    }
}
