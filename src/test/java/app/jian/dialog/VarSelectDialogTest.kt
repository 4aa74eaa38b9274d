/*
 * Builds a VarSelectDialog inside a bare AppCompatActivity, taps two of its fixed root entries and
 * checks what each reports through the listener's onSelected into picked. One JianContext object
 * serves as both document and editor context. Its pickFile answers at once with a.txt, so no file
 * chooser UI is involved. The function list opens in a ButtonDialogFragment, whose HelpPanel
 * callback the test then calls directly.
 */
package app.jian.dialog

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.editor.condition.NodeParseAction
import app.fragment.ButtonDialogFragment
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import cn.obsavan.page.extend.HelpPanel
import functions.ValueCallback2
import jian.JianContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class VarSelectDialogTest {

    private val picked = ArrayList<Node>()

    private val ctx = object : JianContext {
        @Suppress("UNCHECKED_CAST")
        override fun pickFile(x: Float, y: Float, msg: String, finish: ValueCallback2<*, *>, isReadAttrs: Boolean) {
            (finish as ValueCallback2<String, Unit>).invoke("a.txt")
        }
        override fun sendNode(code: String, action: NodeParseAction) {}
        override fun getFilePath() = ""
        override fun buildLeiNode() = LeiNode()
    }

    /**
     * Finds the row whose display name matches and clicks the view stored under its "view" value.
     */
    private fun VarSelectDialog.tap(name: String) {
        (listTag.getList().first { it.getName2() == name }.values["view"] as View).performClick()
    }

    /** The fixed root entries open their choosers: 选择文件 the file picker, 核心库 the function list. */
    @Test
    fun fixedRootEntriesOpenTheirChoosers() {
        CrashHandler.crashHandling.set(true) // Robolectric drives the main looper
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        App.instance.activity = activity
        val dialog = VarSelectDialog(activity)
        dialog.listener = object : VarSelectListener {
            override fun document() = ctx
            override fun editorContext() = ctx
            override fun onSelected(node: Node, parentFun: Node?) { picked.add(node) }
            override fun complete() {}
        }
        dialog.setup(LeiNode(), 0)
        // Runs whatever setup posted to the main looper before any row is tapped.
        shadowOf(Looper.getMainLooper()).idle()

        dialog.tap("选择文件")
        // single() also requires that the file pick produced exactly one selection.
        assertEquals("a.txt", (picked.single() as StrNode).value)

        // setup runs again on a new LeiNode before the second tap.
        dialog.setup(LeiNode(), 0)
        shadowOf(Looper.getMainLooper()).idle()
        dialog.tap("核心库")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ButtonDialogFragment>().single()
        val help = sheet.mFrame!!.getChildAt(0) as HelpPanel
        // An NFunNode named 长度 goes in, and a GFunNode with the same name has to reach onSelected.
        help.getCodeListener2!!.invoke(NFunNode().apply { name = "长度" })
        assertEquals("长度", (picked.last() as GFunNode).name)
    }
}
