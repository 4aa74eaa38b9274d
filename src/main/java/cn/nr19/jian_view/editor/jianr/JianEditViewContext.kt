package cn.nr19.jian_view.editor.jianr

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import com.blankj.utilcode.util.ThreadUtils

interface JianEditViewContext {

    fun showObjectSelect(x:Float, y:Float, superData: LeiNode, data: Node, callback:(Node)->Unit) {
        ThreadUtils.runOnUiThread(ObjectSelectTask(data,this,x,y,superData,callback))
    }

    /**
     * By default this does nothing and never calls callback, so implementations needing a J2Node
     * result must override it.
     */
    fun showJ2ObjectSelect(x:Float, y:Float, superData: LeiNode, obj: J2Node, callback:(J2Node)->Unit) {}

    fun showSelectList(name: String, callback: (String) -> Unit);

    fun showTextInput(
        x: Float,
        y: Float,
        text: String,
        isSrcCode: Boolean,
        callback: (String) -> Unit
    );

    fun getRootData() : LeiNode

    fun getTitle() : String

    /** Picks a file of the given type from a picker shown at (x, y); its path goes to callback. */
    fun selectFile(x: Float, y: Float, type: String, option: Boolean, callback: (String) -> Unit)
}
