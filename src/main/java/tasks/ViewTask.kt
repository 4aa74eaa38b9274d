package tasks

import app.editor.JianEditorView
import app.jian.parse.Parser2
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.PN
import cn.obsavan.apps.App
import com.blankj.utilcode.util.FileIOUtils

/**
 * Background task of an editor view. Kind 8 loads the file of a JianEditorView into its node view,
 * as KrJian does for the newer editor: nodes are added in file order, PN nodes are skipped and the
 * last InNode is placed first. On a TokenException the nodes added before the error stay and the
 * message goes to the editor's parser error callback.
 */
class ViewTask(val target: Any, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            8 -> {
                val editor = target as JianEditorView
                App.runOnUi {
                    val jianView = editor.jianView
                    var inNode: InNode? = null
                    try {
                        val text = FileIOUtils.readFile2String(editor.fileData.path) ?: ""
                        val m = Parser2.Compiler.parse(text, true)
                        for (item in m.nodes) {
                            if (item is InNode) {
                                inNode = item
                            } else if (item !is PN) {
                                jianView.addNodeAsync(item, -1)
                            }
                        }
                    } catch (e: TokenException) {
                        e.printStackTrace()
                        editor.parserErrorCallback.invoke(e.toString())
                    }
                    inNode?.let {
                        jianView.addNodeAsync(it, 0)
                        jianView.resolveNode(it)
                    }
                }
            }
        }
    }
}
