package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import p1.CategoryProp
import p1.ItemProp
import cn.nr19.jian.token.Node
import p1.TagProp

/**
 * Builds a tag from the item, falling back to the default category.
 */
internal class RedataCategoryClick(private val obj: Node, private val view: JianCardDataView) : (View) -> Unit {
    override fun invoke(it: View) {
            val tag = TagProp()
            // This throws unless the node is an ItemProp. A null category becomes a new default
            // CategoryProp.
            val p = obj as ItemProp
            tag.setName(p.name)
            tag.category=p.category?: CategoryProp("通用")
            view.applyData(tag)
    }
}
