/*
 * Checks that EditValueAction, given a row's DataItem and its EonEditListView, stores the entered
 * text as the row's value while the name stays, as read back through the EON that view.get()
 * builds.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import app.list.DataItem
import cn.nr19.jian.token.StrNode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EonEditListViewTest {

    /** Text entered for a row's value becomes its value; the row keeps its name. */
    @Test
    fun editingARowsValueKeepsItsName() {
        val view = EonEditListView(RuntimeEnvironment.getApplication(), null)
        val item = DataItem("名")
        view.list.add(item)
        EditValueAction(item, view, 0).invoke("值")
        assertEquals("名", item.getName2())
        assertEquals("值", (view.get().datas["名"] as StrNode).value)
    }
}
