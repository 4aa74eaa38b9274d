/*
 * Long-press handler whose type selects the target. Type 0 shows a three-item popup for a
 * NavCardView inside a NavView. Any other type shows a four-item popup for a TextView held in a
 * Kotlin Ref inside a JianTagGroup.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.editor.condition.JianTagGroup
import cn.obsavan.apps.utils.ListPickerDialog
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import kotlin.jvm.internal.Ref

class NavLongClickListener(
    private val group: ViewGroup,
    private val type: Int,
    private val target: Any,
) : View.OnLongClickListener{
    override fun onLongClick(view: View): Boolean {
        when(type){
            0 -> {
                val group2 = group as NavView
                val target2 = target as NavCardView
                // The card must carry an Int under R.id.TAG, or this cast fails. That Int and the
                // NavView are passed to NavItemAction, which handles the chosen item.
                val rtag = target2.getTag(R.id.TAG) as Int
                DialogUtils.showListPopupAt(view, NavItemAction(rtag,group2),"上移","下移","删除")
                return true
            }

            else -> {
                val group2 = group as JianTagGroup
                var target2 = target as Ref.ObjectRef<TextView>
                if(!group2.moveView){
                    target2.element.getTag(R.id.eobj)

                    val xy = DisplayUtils.getScreenX(target2.element)
                    val xy2 = DisplayUtils.getScreenY(target2.element)

                    DialogUtils.showListPopup(xy,xy2,ListPickerDialog(group2,target2,xy,xy2,view,1),"向前插入","向后加入","重置","删除")
                }

                // moveView is set even when the popup was skipped. Returning true consumes the
                // long press.
                group2.moveView =true
                return true
            }
        }
    }
}
