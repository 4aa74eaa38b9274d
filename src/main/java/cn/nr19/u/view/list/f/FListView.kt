/*
 * A RecyclerView subclass that only holds state: an FListAdapter reference, its FListItem list, an
 * enableTouchSort flag that starts true, and two touch coordinates.
 */
package cn.nr19.u.view.list.f

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.page.ivue.listview.flist.FListItem

import app.page.flist.FListAdapter

open class FListView(context: Context,attrs: AttributeSet?) : RecyclerView(context,attrs) {

    var nAdapter: FListAdapter? = null
    var enableTouchSort = true

    var list:ArrayList<FListItem> = ArrayList()

    var downX = 0f
    var nDownPositionY = 0f
}
