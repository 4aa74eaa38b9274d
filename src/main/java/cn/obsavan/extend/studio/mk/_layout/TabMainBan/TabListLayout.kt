/*
 * Shows tab titles in a list and the selected tab's view in a frame. tabs holds the pages and
 * selectedPos the current one. setPos checks pos against the list view's rows, then indexes tabs
 * with the same pos. A JianView page is loaded the first time its tab is shown.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import butterknife.ButterKnife
import app.text.CallbackDispatcher
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian_view.JianView
import app.files.CommonUtils
import cn.obsavan.page.extend.PageItem
import app.callback.SwitchTask

class TabListLayout(context: Context, val mkv: QvTabLayout) : FrameLayout(context) {

    lateinit var mTabList: ListView

    lateinit var mFrame:FrameLayout

    val tabs = ArrayList<PageItem>()
    var selectedPos = 0

    init {
        View.inflate(context, R.layout.mk_layout_tab_v_v, this)
        ButterKnife.bind(this,this)

        mTabList = findViewById(R.id.listLeft)
        mFrame = findViewById(R.id.frameFrame)
        mTabList.setupGrid(R.layout.mk_layout_tab_v_v_item, 1, false)
        mTabList.nAdapter?.selectedColor = App.getColor(R.color.kuanlv)
        mTabList.nAdapter?.textColor = App.getColor(R.color.text)
        mTabList.nAdapter?.setOnItemClickListener(CallbackDispatcher(this, 7))

    }


    /**
     * 初始化所有MKV分页
     */
    suspend fun onInit(first: Boolean) {
        // Only views that are MKV modules are initialised; other tab views are left as they are.
        for (item in tabs) {
            val p = item.view
            if (p is MKV) {
                p.onInit(first)
            }
        }
    }

    fun setPos(pos: Int) {
        if (mTabList.list.size > pos && pos >= 0) {
            // View changes below must run on the main thread, so from another thread the switch is
            // posted to the UI thread and this call returns.
            if(!CommonUtils.isMainThread()){
                App.runOnUi { SwitchTask(this, pos, 3).invoke() }
                return
            }
            selectedPos = pos
            mTabList.setSelected(pos)
            mTabList.scrollToPosition(pos)
            // Only the selected tab's view is attached at any time.
            mFrame.removeAllViews()
            mFrame.addView(tabs[pos].view)
            val b = tabs[pos]
            val v = b.view
            // state 1: page already loaded
            if(v is JianView && b.state != 1){
                // The state is set before onLoad, so selecting this tab again does not load it a
                // second time.
                b.state = 1
                v.onLoad(mkv.pageProgressCallback)
            }
        }
    }
}
