package cn.nr19.jian_view.view

import android.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JianCheckboxTest {

    /** A count other than one is kept as the limit, not lifted by leaving single-line mode (check box, radio button, switch). */
    @Test
    fun maxLinesKeepsTheRequestedCount() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
        val box = JianCheckbox(context)
        box.最大行数(3)
        assertEquals(3, box.maxLines)
        box.最大行数(1)
        assertEquals(1, box.maxLines)
        val radio = JianRadioButton(context)
        radio.最大行数(3)
        assertEquals(3, radio.maxLines)
        val switch = JianSwitchView(context)
        switch.最大行数(3)
        assertEquals(3, switch.maxLines)
    }
}
