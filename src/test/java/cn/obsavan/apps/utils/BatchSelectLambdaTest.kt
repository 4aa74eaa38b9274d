/*
 * Checks that the callback BatchSelectLambda builds from a list and a select-all CheckBox keeps
 * the box in step with row ticks.
 */
package cn.obsavan.apps.utils

import android.widget.CheckBox
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatchSelectLambdaTest {

    /** Ticking the last unticked row checks select-all; unticking one row clears it again. */
    @Test
    fun selectAllFollowsTheRowJustTicked() {
        val context = RuntimeEnvironment.getApplication()
        val listView = ListView(context, null).apply { list.addAll(List(2) { ListItem() }) }
        val check = CheckBox(context)
        val onRowChecked = BatchSelectLambda(listView, check)

        // Row 0 is ticked directly, so the call for row 1 leaves both rows selected and the box
        // becomes checked.
        listView.list[0].isSelected = true
        onRowChecked(true, 1)
        assertTrue(check.isChecked)
        onRowChecked(false, 0)
        assertFalse(check.isChecked)
    }
}
