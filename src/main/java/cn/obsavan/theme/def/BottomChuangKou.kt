/*
 * Lists the web page holder's tabs in a grid, rebuilt on each resume from tabManager.fragments and
 * with the current tab marked selected. Picking an entry dismisses the view and shows that tab,
 * and the add button adds a page and dismisses. Removing an entry deletes it from the list and
 * from tabManager at the same index, then re-marks the current tab. List positions are passed
 * straight to tabManager as fragment indexes, so both must change together.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.app.Page

import base.Logger
import app.files.UrlUtils

class BottomChuangKou : Logger() {
    companion object {
        const val ZERO=0
    }

    lateinit var mList: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.dv_chuangkou, null)

        view.findViewById<View>(R.id.btnAdd).setOnClickListener {
            closeAll(this)
        }

        mList=view.findViewById(R.id.list)
        mList.setupGrid(R.layout.dv_chuangkou_item)

        mList.nAdapter?.showEmpty=false
        mList.nAdapter!!.msgColor=App.getColor(R.color.msg)
        mList.nAdapter!!.selectedColor=App.getColor(R.color.select)
        mList.nAdapter?.msgColor= App.getColor(R.color.msg)

        // The position i given to this lambda goes unchanged to tabManager.showFragment through
        // openItem.
        mList.nAdapter!!.i={ l, i->
            openItem(this,i)
            true
        }

        // The position given to k is removed from both the list and tabManager through removeItem.
        mList.nAdapter!!.k={ l, i ->
            removeItem(i)
        }
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER)

        // Movement flags allow only left and right swipes with no drag directions, and onMove
        // refuses every move.
        val token=object : ItemTouchHelper.Callback(){
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return  makeMovementFlags(ZERO,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if(direction== ItemTouchHelper.LEFT || direction== ItemTouchHelper.RIGHT)
                    removeItem(viewHolder.adapterPosition)
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false //不允许滑动
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }

        }

        ItemTouchHelper(token).attachToRecyclerView(mList)
        return view
    }

    /**
     * The entry is removed first, and the view is dismissed as soon as none remain. The fragment
     * at the same index i is then removed from tabManager, and selection is recomputed on the UI
     * thread.
     */
    fun removeItem(i: Int) {
        mList.removeItem(i)
        if(mList.list.size==0){
            dismiss()
        }
        App.withWebPage { val fp = this
            fp.tabManager?.removeFragment(i)

            // currentIndex is read after the removal, so the highlight follows the tab tabManager
            // now shows. A value of -1, or an index past the end of the list, marks nothing: with
            // currentIndex 2 and two entries left, no entry is selected.
            val oldIdx= fp.tabManager?.currentIndex!!
            App.runOnUi {
                for(li in mList.list){
                    li.isSelected=false
                }
                if(oldIdx!=-1 && oldIdx<mList.list.size){
                    mList.getItem(oldIdx)!!.isSelected=true
                }
                mList.re()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The rebuild runs off the UI thread after a 50 ms pause, and selection and refresh are
        // posted back to the UI thread.
        App.runOnNormalThread {
          Thread.sleep(50)
            App.withWebPage { val fp = this
                mList.clearList()
                try {
                    // The write lock is held while the fragments are read and is released in
                    // finally even if the loop throws. Pages whose page() is null add no entry.
                    fp.tabManager?.writeLock?.lock()
                    fp.tabManager?.fragments!!.forEach {
                            wp -> mList.addItem(wp.page()?.toListItem() ?: return@forEach)
                    }
                }finally {
                    fp.tabManager?.writeLock?.unlock()
                }
                // A null tabManager falls back to index 0.
                val ci= fp.tabManager?.currentIndex ?: 0
                App.runOnUi {
                    for(li in mList.list){
                        li.isSelected=false
                    }
                    if(ci!=-1&& ci<mList.list.size) {
                        mList.getItem(ci)!!.isSelected = true
                    }
                    mList.re()
                }

            }
        }

    }
}

/**
 * The title is PAGE_KEYWORD when it is non-empty, otherwise PAGE_NAME. The icon is a fixed image
 * for m:home, a favicon path (the URL's host, or the whole URL when there is no host, plus
 * /favicon.ico) for a WebPage, and otherwise the launcher icon.
 */
private fun Page.toListItem(): ListItem {
    val item=ListItem()
    item.name=if(PAGE_KEYWORD.isNotEmpty()) PAGE_KEYWORD else PAGE_NAME
    item.msg=PAGE_URL
    if(PAGE_URL=="m:home"){
        item.imgId=R.mipmap.chuangkouico_zhuye
    }else if(this is WebPage){
        item.img=(UrlUtils.getHost(PAGE_URL) ?: PAGE_URL)+"/favicon.ico"
    }else{
        item.imgId= R.drawable.ic_launcher_round
    }
    return item
}

/**
 * Adds a new page through the web page holder and then dismisses kou, and no existing tab is
 * removed.
 */
private fun closeAll(kou:BottomChuangKou) {
    App.withWebPage { val fp = this
        fp.addPage()
        kou.dismiss()
    }
}

/**
 * Dismisses before showing the tab at index i.
 */
private fun openItem(kou:BottomChuangKou,i: Int) {
    kou.dismiss()
    App.withWebPage { val fp = this
        fp.tabManager?.showFragment(i)
    }
}
