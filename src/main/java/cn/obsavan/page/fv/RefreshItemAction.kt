/*
 * Callback that redraws every row through the list's adapter, if one is set.
 */
package cn.obsavan.page.fv

private class RefreshItemAction(private val list:FvExtendHomeList):() -> Unit{
    override fun invoke() {
        list.getHomeAdapter()?.notifyDataSetChanged()
    }
}
