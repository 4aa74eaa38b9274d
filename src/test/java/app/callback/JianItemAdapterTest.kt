/*
 * Binds one JianFrameLayout row holding a JianCheckbox to two EON items through JianItemAdapter.
 * The adapter is expected to find the child by its R.id.ID tag and apply each item's value
 * according to its type.
 */
package app.callback

import android.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian_view.view.JianCheckbox
import cn.nr19.jian_view.view.JianFrameLayout
import cn.obsavan.mbrowser.R
import com.chad.library.adapter.base.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JianItemAdapterTest {

    /** A Boolean checks the row's check box; a String still sets its text. */
    @Test
    fun booleanValueChecksTheRowsCheckBox() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
        // The tag "box" is the key under which both EON items hold their value.
        val box = JianCheckbox(context).apply { setTag(R.id.ID, "box") }
        val row = JianFrameLayout(context).apply { addView(box) }
        val items = mutableListOf<Any>(EON().apply { this["box"] = true }, EON().apply { this["box"] = "标签" })
        val adapter = JianItemAdapter(0, items).apply { jianApi = JianLei() }

        // Both binds reuse the same row and check box, so the second bind sets the text of a box
        // that the first bind already checked.
        adapter.onBindViewHolder(BaseViewHolder(row), 0)
        assertTrue(box.isChecked)
        adapter.onBindViewHolder(BaseViewHolder(row), 1)
        assertEquals("标签", box.text.toString())
    }
}
