package androidx.media3.common.util

import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.gecko.CrashCheckTask

/**
 * Runnable bound to an activity; [kind] picks what it runs there. Kind 3 (posted by initMainPage) sets up
 * AppData from the activity (folders, screen sizes, search engines: MainActivity.onResume only redoes it when
 * it finds it missing) and puts the theme's page fragment into MainActivity, with the saved page if there is
 * one, then checks for the crash report the last run left (CrashCheckTask kind 2). Other kinds do nothing.
 */
class e(
    @JvmField val activity: Any?,
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                AppData.initApp(activity as MainActivity)
                activity.attachPage(MainActivity.createThemeFragment(), first as WpDataItem?)
                CrashCheckTask(2).run()
            }
        }
    }
}
