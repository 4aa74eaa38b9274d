package cn.obsavan.ativitity

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler

/**
 * What a test sets before it starts MainActivity: App's crash guard marked as running (Robolectric drives the
 * main looper), no first-start dialogs, the update check and the home page on this machine, and no first-run
 * install (it resets the home page and the engines).
 */
fun quietStart() {
    CrashHandler.crashHandling.set(true)
    SetupPrefs.putSetupBoolean("firstOpen", false)
    SetupPrefs.putSetupBoolean("securetips", false)
    SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
    SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben")
    AppSettings.homeUrl = "http://127.0.0.1:9/"
}
