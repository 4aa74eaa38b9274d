/*
 * Ties a node popup to one tag view held in a shared reference. A mode other than 0 opens the
 * popup at the anchor's screen position, passing the node stored on the tag under R.id.eobj and a
 * new mode 0 handler over the same reference. Mode 0 then stores the returned node on the tag,
 * refreshes its html and redraws the group.
 */
package app.editor.condition

import android.view.View
import android.widget.TextView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.Node
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

class NodeTagHandler(
    private val mode: Int,
    private val tagRef: Ref.ObjectRef<View?>,
    private val owner: JianTagGroup,
) : ValueCallback2<Any?, Unit> {
    override fun invoke(param: Any?) {
        when (mode) {
            0 -> {
                val node = param as Node
                val tagView: View = tagRef.element!!
                (tagView as TextView).setTag(R.id.eobj, node)
                this.owner.setNodeHtml(tagView, null as Node?)
                this.owner.requestRedraw()
            }

            else -> {
                val anchor = param as View
                // The tag may hold something other than a Node, and as? then passes null to the
                // popup.
                val tag = (tagRef.element as TextView).getTag(R.id.eobj)
                this.owner
                    .showNodePopup(
                        DisplayUtils.getScreenX(anchor),
                        DisplayUtils.getScreenY(anchor),
                        tag as? Node,
                        NodeTagHandler(0, tagRef, owner)
                    )
            }
        }
    }
}
