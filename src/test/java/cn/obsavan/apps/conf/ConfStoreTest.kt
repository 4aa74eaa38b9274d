/*
 * Writes values through ConfStore and reads them through SetupPrefs, and the other way round,
 * showing both use one setting file. A ConfStore built with a name keeps its own keys apart from
 * the default one. A key holding a string reads as the given default when asked for an int.
 */
package cn.obsavan.apps.conf

import app.settings.SetupPrefs
import cn.obsavan.apps.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings written through one of the program's setting classes are read back through the other. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ConfStoreTest {

    @Test
    fun confStoreAndSetupPrefsShareTheSetupFile() {
        ConfStore.putBoolean("search2History", false)
        // The read's default is the opposite of the value written, so only a shared write makes
        // this pass.
        assertFalse(SetupPrefs.getSetupBoolean("search2History", true))
        // ConfStore.putInt takes the value before the key, the same order as
        // SetupPrefs.getSetupInt's default and key.
        ConfStore.putInt(3, "downloadThreadSize")
        assertEquals(3, SetupPrefs.getSetupInt(1, "downloadThreadSize"))
        SetupPrefs.putSetupString("webdav_url", "http://127.0.0.1/dav/")
        assertEquals("http://127.0.0.1/dav/", ConfStore.getString("webdav_url", ""))
        SetupPrefs.putSetupString("caidan", "x")
        assertEquals("x", ConfStore.getString("caidan", ""))
    }

    @Test
    fun namedStoreIsSeparateAndAWrongTypeReadsAsTheDefault() {
        val engines = ConfStore("engee")
        engines.putString("engdf", "e1")
        assertEquals("e1", ConfStore("engee").getString("engdf", ""))
        // The default store never got engdf, so the empty default comes back.
        assertEquals("", ConfStore.getString("engdf", ""))
        // a key that holds a string read as an int gives the default
        ConfStore.putString("webTextSize", "big")
        assertEquals(100, ConfStore.getInt(100, "webTextSize"))
        assertEquals(100, SetupPrefs.getSetupInt(100, "webTextSize"))
    }
}
