/*
 * Adapts MkListener to JianListListener by forwarding each call to mkListener. Where the two
 * interfaces differ, it supplies a default or converts the arguments.
 */
package cn.obsavan.extend.studio.mk.listener

import cn.obsavan.extend.studio.coder.CodeContent
import cn.obsavan.extend.studio.coder.editor.jianr.JianListListener
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode

class JianContextListener(val mkListener: MkListener) : JianListListener {
    override fun getLeiNode(): LeiNode {
        // Falls back to a new empty LeiNode when mkListener returns null, so callers never receive
        // null.
        return mkListener.getLeiNode() ?: LeiNode()
    }

    override fun getPath(): String {
        return mkListener.getEditorListener()!!.getPath()
    }

    override fun showPopup(
        x: Float,
        y: Float,
        text: String,
        callback: (Any) -> Unit,
        flag: Boolean
    ) {
        // The flag argument is dropped, and the callback is passed before the coordinates to match
        // MkListener's parameter order.
        mkListener.showPopup(callback,x,y,text)
    }

    override fun showStringEditView(str: String, callback: (String) -> Unit) {
        // The string is wrapped as ENode.str content with null as the second argument, and only
        // the edited text is handed back.
        mkListener.showEditView(CodeContent(ENode.str, str), null) {
            callback.invoke(it.text);
        }
    }

    override fun editJ2Node(
        x: Float,
        y: Float,
        superData: LeiNode,
        node: J2Node,
        callback: (J2Node) -> Unit
    ) {
        // 不做处理
    }
}
