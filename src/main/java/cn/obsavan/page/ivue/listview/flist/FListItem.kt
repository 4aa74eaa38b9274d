/*
 * List row usable in a multi-type adapter: its itemType is simply styleType, which is 0 unless
 * set.
 */
package cn.obsavan.page.ivue.listview.flist

import cn.wellalix.widget.listview.ListItem
import com.chad.library.adapter.base.entity.MultiItemEntity

open class FListItem() : ListItem(), MultiItemEntity {
    var styleType = 0
    override val itemType: Int
        get() {
            return styleType
        }

    constructor(name: String) : this() {
        this.name = name
    }
}
