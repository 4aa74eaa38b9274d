/*
 * Holds the navigation bar setup; saveConfig stores the whole object as Gson JSON under the setup
 * key mfpNavConfig.
 */
package cn.obsavan.theme.mfp.nav

import app.settings.SetupPrefs
import cn.obsavan.apps.data.PageEvent
import com.google.gson.Gson
import java.io.Serializable

class MfpNavConfig: Serializable {
    /**
     * MfpNav2View passes each of v1 to v5 to MenuRegistry.getImgIdForId to choose a slot icon.
     */
    var v1: Int = 0
    var v2: Int = 0
    var v3: Int = 0
    var v4: Int = 0
    var v5: Int = 0
    var event: MutableList<PageEvent> = mutableListOf()

    var u1: Int = 0
    var u2: Int = 0
    var u3: Int = 0
    var u4: Int = 0

    var f0: Int = 32
    var f1: Int = 0
    var f2: Int = 0
    var f3: Int = 0
    var f4: Int = 0

    fun saveConfig() {
        SetupPrefs.putSetupString("mfpNavConfig", Gson().toJson(this))
    }

    companion object
}
