package cn.obsavan.page.ivue.listview.flist

import cn.wellalix.widget.listview.ListItem
import entity.ItemTypeProvider

/**
 * The row's view type comes straight from `styleType`, which is 0 by default.
 */
open class FListItem() : ListItem(), ItemTypeProvider {
    var styleType = 0
    override fun getItemType(): Int {
        return styleType
    }

    constructor(name: String) : this() {
        this.name = name
    }
}
