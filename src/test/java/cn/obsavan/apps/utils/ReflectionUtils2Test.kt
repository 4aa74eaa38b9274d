/*
 * Builds one UaSql row and reads back what ReflectionUtils2.toJson writes for it, first whole and
 * then with two field names to skip; the skipped fields must be absent while the unnamed one
 * stays.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.UaSql
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The backup writes each row through toJson; the named fields must be left out, the rest kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReflectionUtils2Test {

    @Test
    fun toJsonWritesRowAndLeavesOutNamedFields() {
        val row = UaSql().apply { name = "pc"; value = "Mozilla/5.0"; position = 3 }

        val all = JSONObject(ReflectionUtils2.toJson(row))
        assertEquals("pc", all.getString("name"))
        assertEquals("Mozilla/5.0", all.getString("value"))

        val some = JSONObject(ReflectionUtils2.toJson(row, "value", "position"))
        assertEquals("pc", some.getString("name"))
        assertFalse(some.has("value"))
        assertFalse(some.has("position"))

        // A null row yields an empty string rather than an object, so it could not be parsed as
        // JSON.
        assertTrue(ReflectionUtils2.toJson(null).isEmpty())
    }
}
