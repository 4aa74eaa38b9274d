/*
 * A horizontal row of menu items. addItem records the item in list at once, then inflates
 * layoutInt on the UI thread and fills its img and name views via bindItem. A click reports the
 * view and the item's current index in list to onItemClickListener. layoutInt only affects items
 * added after it is changed.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import app.files.ViewHelper

class MenuView(context: Context?, attrs: AttributeSet?): LinearLayout(context,attrs){
    var layoutInt=R.layout.fv_userdata_menu_item
    init {
        orientation= HORIZONTAL
    }
    var onItemClickListener:((View, Int) -> Unit)? = null

    fun addItem(item:ListItem){
        // list is updated before the view is posted, so for a moment list can hold an item whose
        // view is not yet added.
        list.add(item)
        App.runOnUi {
            val itemView=LayoutInflater.from(context).inflate(layoutInt,null)
            bindItem(itemView,item)
            itemView.setOnClickListener {
                // The index is looked up at click time by equality, so equal duplicate items all
                // report the first one's position.
                onItemClickListener?.invoke(it, list.indexOf(item))
            }
            addView(itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    @JvmField
    val list= arrayListOf<ListItem>()

    companion object {
        // A missing img or name view, or one of another type, is skipped. A non-zero imgId takes
        // precedence over item.img, and a zero color keeps the layout's own tint or text color.
        fun bindItem(view:View, item: ListItem){
            val img=view.findViewById<View>(R.id.img)
            if(img is ImageView){
                if(item.imgId!=0){
                    img.setImageResource(item.imgId)
                }else{
                    Widget.setImageView(img.context,img,item.img, true)
                }
                if(item.imgColor!=0){
                    ViewHelper.setTint(img,item.imgColor)
                }
            }
            val name=view.findViewById<View>(R.id.name)
            if(name is TextView){
                name.text=item.name
                if(item.nameColor!=0){
                    name.setTextColor(item.nameColor)
                }
            }
        }
        const val defaultValue=0
    }

}
