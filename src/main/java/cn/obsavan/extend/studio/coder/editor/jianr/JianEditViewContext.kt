/*
 * Describes what an editor view must supply: its text, its root LeiNode, and pop-up editors for
 * nodes, J2Nodes and strings that are shown at x, y and return the edited value through a
 * callback.
 */
package cn.obsavan.extend.studio.coder.editor.jianr

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import com.blankj.utilcode.util.ThreadUtils

interface JianEditViewContext {
    fun getText():String
    fun requestText(content: String, it: (String) -> Unit)
    fun getRootNode(): LeiNode
    fun showNodeEditor(
        x: Float,
        y: Float,
        superData: LeiNode,
        data: Node,
        callback: (Node) -> Unit
    ){
        // The default implementation posts a NodeEditorTask to the UI thread, so it may be called
        // from any thread.
        ThreadUtils.runOnUiThread(NodeEditorTask(data,this, x,y,superData,callback))
    }

    fun showJ2NodeEditor(
        x: Float,
        y: Float,
        superData: LeiNode,
        data: J2Node,
        it: (J2Node) -> Unit
    )
    /**
     * No-op unless an implementer overrides it.
     */
    fun onJ2NodeDefault(
        superData: LeiNode,
        obj: J2Node,
        callback: (Node) -> Unit
    ){}
    fun showStringEditor(
        x: Float,
        y: Float,
        name: String,
        code: Boolean,
        it: (String) -> Unit
    )
}
