/*
 * Round-trips a SearchInputCard through its EON form. One card parses a node with one 输入框 entry
 * and one 按钮 entry, and a second card parses the first card's toEonNode output. The second card
 * must then list the same input names and one button. Both cards share a KrListener whose methods
 * return fixed values or do nothing.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import androidx.appcompat.app.AppCompatActivity
import app.editor.KrListener
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.LeiNode
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.TaskLambda
import editor.NodeBuilder
import functions.ValueCallback2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchInputCardTest {

    private val listener = object : KrListener() {
        override fun getStoreId() = 0L
        override fun getFilePath() = ""
        override fun resolvePath(str: String) = str
        override fun showNodeAction(x: Float, y: Float, nb: NodeBuilder, taskLambda: TaskLambda) {}
        override fun showTextInput(x: Float, y: Float, text: String, valueCallback2: ValueCallback2<*, *>) {}
        override fun showPathChooser(x: Float, y: Float, str: String, valueCallback2: ValueCallback2<*, *>, z: Boolean) {}
        override fun editNode(nb: NodeBuilder, leiNode: LeiNode?, valueCallback2: ValueCallback2<in NodeBuilder, Unit>) {}
    }

    /** Saved input and button entries come back when the saved card is opened again. */
    @Test
    fun savedEntriesLoadAgain() {
        // The card is built only after App.instance.activity points at an activity that is created
        // but not set up.
        App.instance.activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val card = SearchInputCard(listener)
        card.parseFuns(EONNode("{输入框:[{标题:\"词\",变量名:\"w\"}],按钮:[{标题:\"搜\",视图:\"a\"}]}"))
        val reopened = SearchInputCard(listener)
        reopened.parseFuns(card.toEonNode())
        // Input entries are compared by name; buttons only by count.
        assertEquals(card.mInputVf.listView.getList().map { it.name }, reopened.mInputVf.listView.getList().map { it.name })
        assertEquals(1, reopened.mBtnVf.listView.getList().size)
    }
}
