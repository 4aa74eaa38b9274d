/*
 * Shows ListItem entries as a small popup inside a rounded MaterialCardView. ItemDialog places it
 * at the touch point downX, downY, with width given in dp and converted to pixels and height
 * wrapping the list. A click passes the position to listener and closes the popup. When
 * onLongClickListener is given, a long press does the same with that callback.
 */
package cn.obsavan.apps.utils

import android.view.ViewGroup

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView

import com.google.android.material.card.MaterialCardView

import androidx.appcompat.app.AppCompatActivity

import popup.ItemDialog
import cn.obsavan.toolutils.utils.DisplayUtils

class RedioMiniAction(private val list:List<ListItem>, private val style:Int, private val onLongClickListener:((Int) -> Unit)?,
                      private val width:Int,private val downX:Float,private val downY:Float,private val listener: (Int) -> Unit)
    :(AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val vvvvv = ItemDialog(it)
        val vvv = ListView(it, null)
        vvv.setBackgroundColor(App.getColor(R.color.back))

        // Style 1 always uses o_t. For other styles the first item's name decides: a name
        // containing '>' uses o_t, and any other name, including null, uses item_name_center. An
        // empty list also uses item_name_center.
        if(list.isNotEmpty()){
            if(style == 1){
                vvv.setupGrid(R.layout.o_t)
            }else{
                val item = list[0]
                val n = item.name?:""
                if(!n.contains(">")){
                    vvv.setupGrid(R.layout.item_name_center)
                }else
                    vvv.setupGrid(R.layout.o_t)
            }
        }
        else{
            vvv.setupGrid(R.layout.item_name_center)
        }

        vvv.set(list)

        // The position reaches listener before vvvvv.dismiss() runs.
        vvv.nAdapter?.setOnItemClickListener { adapter, view, position ->
            listener.invoke(position)
            vvvvv.dismiss()
        }
        onLongClickListener?.let {
            vvv.nAdapter?.setOnItemLongClickListener { adapter, view, position ->
                it.invoke(position)
                vvvvv.dismiss()
                false
            }
        }


        val card = MaterialCardView(it)
        card.radius = 15f
        card.addView(vvv)

        vvvvv.show(card, DisplayUtils.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT, downX, downY)
    }
}
