/*
 * Lists video playlist entries by name, coloring the selected entry and the others according to a
 * day or night look. Setting blackMode to a new value builds a fresh adapter with the matching row
 * layout over the same list and installs it, so content survives the switch. setList replaces the
 * list contents and posts a full refresh on the UI thread.
 */
package cn.obsavan.page.ivue.videoplayer.playlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlayListView(context: Context, attributes: AttributeSet): RecyclerView(context, attributes) {
    // starts as true so that the assignment in init creates the adapter
    var blackMode:Boolean = true
        set(value) {
            // Equal values return early, keeping the current adapter.
            if(value != field){
                field = value

                if(value){
                    nAdapter = PlayListAdapter(R.layout.vplayer_playlist_item_night, list)
                } else{
                    nAdapter = PlayListAdapter(R.layout.vplayer_playlist_item, list)
                }
                adapter = nAdapter
            }
        }

    lateinit var nAdapter:PlayListAdapter

    /**
     * Declared before init, so it already exists when init's blackMode assignment builds the
     * adapter.
     */
    val list = arrayListOf<VideoPlayListItem>()

    fun re() {
        App.runOnUi { nAdapter.notifyDataSetChanged() }
    }

    fun setList(list1: List<VideoPlayListItem>) {
        // Passing this view's own list empties it, since it is cleared before being copied.
        list.clear()
        list.addAll(list1)
        re()
    }

    var rowSize = 1

    inner class PlayListAdapter(layoutId:Int, list:ArrayList<VideoPlayListItem>): BaseQuickAdapter<VideoPlayListItem, BaseViewHolder>(layoutId, list) {
        override fun convert(holder: BaseViewHolder, item: VideoPlayListItem) {

            val name = holder.getView<TextView>(R.id.name)
            name.text = item.name
            name.isSelected = item.isSelect

            if(item.isSelect){
                holder.setTextColor(R.id.name, App.getColor(R.color.kuanlv))
            } else{
                if(blackMode){
                    holder.setTextColor(R.id.name, App.getColor(android.R.color.white))
                } else{
                    holder.setTextColor(R.id.name, App.getColor(R.color.msg))
                }
            }

        }
    }

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        blackMode = false
    }

}
