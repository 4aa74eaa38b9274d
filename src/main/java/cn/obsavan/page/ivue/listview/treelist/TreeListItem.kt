/*
 * One tree node for TreeList, with nesting level, open and selected flags, parent and child links.
 */
package cn.obsavan.page.ivue.listview.treelist

import java.io.Serializable

class TreeListItem:Serializable {
    var type = 0
    var name = ""
    var path = ""
    var isOpen = false     //是否打开
    var level = 0

    var id = 0

    var parent:TreeListItem? = null
    var child:List<TreeListItem>? = null

    var sel = false

}
