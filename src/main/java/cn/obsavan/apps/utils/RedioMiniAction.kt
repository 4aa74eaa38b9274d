package cn.obsavan.apps.utils

import android.view.ViewGroup

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView

import com.google.android.material.card.MaterialCardView

import g.d_2

import g3.b_2
import cn.obsavan.toolutils.utils.DisplayUtils

class RedioMiniAction(private val list:List<ListItem>, private val style:Int, private val onLongClickListener:((Int) -> Unit)?,
                      private val width:Int,private val downX:Float,private val downY:Float,private val listener: (Int) -> Unit)
    :(d_2) -> Unit {
    override fun invoke(it: d_2) {
        val vvvvv = b_2(it)
        val vvv = ListView(it, null)
        vvv.setBackgroundColor(App.getColor(R.color.back))

        // With style 1 the layout is always o_t. Otherwise only the first item's name decides: a
        // name containing ">" picks o_t, and anything else, including a null name, picks the
        // centered layout.
        if(list.isNotEmpty()){
            if(style == 1){
                vvv.setItemLayout(R.layout.o_t, 0, 6)
            }else{
                val item = list[0]
                val n = item.name?:""
                if(!n.contains(">")){
                    vvv.setItemLayout(R.layout.item_name_center, 0, 6)
                }else
                    vvv.setItemLayout(R.layout.o_t, 0, 6)
            }
        }
        else{
            // An empty list uses the centered layout.
            vvv.setItemLayout(R.layout.item_name_center, 0, 6)
        }

        vvv.set(list)

        // The position reaches listener before vvvvv.a() runs.
        vvv.nAdapter?.i = { adapter, view, position ->
            listener.invoke(position)
            vvvvv.a()
        }
        onLongClickListener?.let {
            // This is set only when a long-press listener was given, and the handler returns
            // false.
            vvv.nAdapter?.j = { adapter, view, position ->
                it.invoke(position)
                vvvvv.a()
                false
            }
        }


        val card = MaterialCardView(it)
        card.radius = 15f
        card.addView(vvv)

        // width is given in dp, and the height wraps the list.
        vvvvv.b(card, DisplayUtils.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT, downX, downY)
    }
}
