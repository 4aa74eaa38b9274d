/*
 * Carries out the up, down or delete choice for a parameter view. Moves swap the item with its
 * neighbouring item by child index, keeping the comma between them, and delete asks for
 * confirmation first.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils

internal class FunItemMenuAction(private val vg:JianNodeDataView,private val item:JianNodeDataView): (Int)-> Unit {
    override fun invoke(choice: Int) {
        val q = vg.indexOfView(item)
        when(choice){
            0->{
                // Index 4 is the first parameter slot, so only later items move up. For example,
                // at q=6 the item lands at 4 and the comma at 5, ahead of the item it passed.
                if(q>4){
                    val childAt = vg.getChildAt(q-1)
                    vg.removeViewAt(q)
                    vg.removeViewAt(q-1)
                    vg.addView(item, q-2)
                    vg.addView(childAt, q-1)
                }
            }
            1->{
                // The last parameter sits at childCount-8, because the final 7 children are not
                // parameters, so it cannot move down.
                if(q < vg.childCount-8){
                    val childAt = vg.getChildAt(q+1)
                    vg.removeViewAt(q)
                    // The second removal at q takes the comma, which has shifted down into the
                    // item's old index.
                    vg.removeViewAt(q)
                    vg.addView(item, q+1)
                    vg.addView(childAt, q+1)
                }
            }
            2->{
                // The index is captured now, so the confirmation removes whatever view sits at
                // that position when the user confirms.
                DiaUtils.showDeleteConfirm(FunItemRemoved(vg,q))
            }
        }

    }
}
