/*
 * Deletes the parameter view at a fixed index once the confirm dialog reports choice 0, then
 * removes one comma separator.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

internal class FunItemRemoved(
    private val vg: JianNodeDataView,private val itemPos:Int
) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        if (choice == 0) {

            vg.removeViewAt(itemPos)
            // also drop the separator that belonged to the removed item
            if(vg.childCount>11){
                // For the first slot, the comma that followed it has shifted into index 4. Any
                // later item's comma sits at itemPos-1.
                if(itemPos == 4)
                    vg.removeViewAt(4)
                else
                    vg.removeViewAt(itemPos-1)
            }

        }
    }
}
