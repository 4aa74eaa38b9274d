/*
 * Deletes the parameter view at a fixed index when the confirm dialog returns choice 0, then
 * removes the separator that belonged to it.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

internal class FunItemRemovedAlt(
    private val vg: JianNodeDataView,private val itemPos:Int
) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        if (choice == 0) {
            vg.removeViewAt(itemPos)
            // For a later item, itemPos-1 is the comma just before it. The first item has none
            // there, so the check falls through to the branch below.
            if(itemPos>4){
                vg.removeViewAt(itemPos-1)
            } else if(vg.childCount>11){
                // The first item drops the separator that followed it.
                vg.removeViewAt(itemPos)
            }
        }
    }
}
