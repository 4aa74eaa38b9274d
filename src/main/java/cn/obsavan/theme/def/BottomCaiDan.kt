/*
 * Builds a bottom menu as a pager of grid pages of menu items, with a row of small indicator
 * views, one for each page. onCreateView inflates the layout, sets an AttrListHost as the pager
 * adapter and links page selection to the indicator colours. onStart then loads the item id order
 * on a background thread and turns each id into a ListItem, with its selected state taken from
 * AppConfigUtils. It splits the items into chunks of 15 and passes each chunk to a closure that
 * runs on the app context, builds one ListView page and appends that page together with its
 * indicator. Pages and indicators are appended in step, so the indicator at each index belongs to
 * the page at the same index.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import b3.AttrListHost
import b3.ListHolder

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.utils.TypeTokenHolder
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.viewpager.MViewPager

import com.google.gson.Gson

import g2.BaseViewPager

import p2.BaseFragment
import cn.obsavan.toolutils.utils.DisplayUtils

class BottomCaiDan : BaseFragment() {
    /**
     * Set to false in onCreateView and to true on the first onStart, so pages are built only once
     * for each created view and a repeated onStart appends no duplicates.
     */
    var started = false

    /**
     * Last touch anchor, written by both item listeners: x comes from the list's downX and y from
     * the clicked view's y. The UA picker opens at this point.
     */
    var downX = 0f
    var downY = 0f

    lateinit var rootFrame: FrameLayout
    lateinit var viewPager: MViewPager
    lateinit var pagerAdapter: AttrListHost
    lateinit var indicatorFrame: LinearLayout
    /**
     * Kept in the same order as the adapter's pages, so a selected page index p0 is also the index
     * of its indicator.
     */
    lateinit var indicatorList: MutableList<View>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        started = false
        rootFrame = inflater.inflate(R.layout.def_bottom_menu, null) as FrameLayout

        viewPager = rootFrame.findViewById(R.id.viewPager)
        pagerAdapter = AttrListHost()
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : BaseViewPager.OnPageChangeListener{
            override fun onPageScrolled(p0: Int, p1: Float) {
            }

            // Resets every indicator to the msg colour, then highlights the one for the selected
            // page.
            override fun onPageSelected(p0: Int) {
                for (it in indicatorList) it.setBackgroundColor(App.getColor(R.color.msg))
                indicatorList[p0].setBackgroundColor(App.getColor(R.color.select))
            }

            override fun onPageScrollStateChanged() {
            }

        })
        indicatorFrame = rootFrame.findViewById(R.id.indicatorFrame)
        indicatorList = ArrayList()

        // The exit view only calls refresh().
        rootFrame.findViewById<View>(R.id.exit).setOnClickListener {
            refresh()
        }

        // The adapter is still empty here, because pages are added later from onStart.
        pagerAdapter.refresh()

        return rootFrame
    }

    override fun onStart() {
        super.onStart()
        if(started) return
        started = true
        // Ids and items are prepared off the main thread, and addList moves each page's view work
        // back onto the app context.
        App.runOnNormalThread {
            // Called once for each chunk of at most 15 items and builds exactly one pager page
            // from it.
            val addList = fun(ls: List<ListItem>) {
                    App.runOnAppContext {
                        val it = ListView(ctx, null)
                        it.setupGrid(R.layout.o_it_z_duolie, 5, 4)
                        if (it is ListView) {
                            // Sets the adapter's colours and selectMode before the items are added
                            // at the line with it.list.addAll.
                            it.nAdapter?.selectedColor = App.getColor(R.color.select)
                            it.nAdapter?.textColor = App.getColor(R.color.name2)
                            it.nAdapter?.selectMode = true
                            it.nAdapter?.setOnItemClickListener { _, v, position ->
                                downX = it.downX
                                downY = v.y
                                val item = it.getItem(position)!!
                                // Dispatch goes by display name, not by id. The id 23 item matches
                                // this branch only when the loop below has renamed it for a
                                // bookmarked page.
                                if(item.name == App.getString(R.string.已添加)) {
                                    App.withWebPage {
                                        val page = it.currentPage()
                                        page ?: return@withWebPage
                                        val bookmark = FunUtils.findBookmark(page)
                                        bookmark ?: return@withWebPage

                                        // The menu has two entries. Index 0 opens bookmark editing
                                        // and refreshes when it finishes, and index 1 asks for
                                        // confirmation before deleting.
                                        DiaUtils.showMenu(v.x, v.y, {
                                            when(it){
                                                0 -> DataUtils.showBookmarkEdit({
                                                    refresh()
                                                }, bookmark.id.toInt())
                                                1 -> {
                                                    DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)){
                                                        // The confirm callback deletes only when it returns
                                                        // 0.
                                                        if(it == 0){
                                                            App.runOnAppContext {
                                                                DataUtils.deleteBookmark(bookmark)
                                                                refresh()
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        },
                                            App.getString(R.string.编辑),
                                            App.getString(R.string.删除)
                                        )


                                    }
                                }
                                else if(item.name == App.getString(R.string.切换UA)) {
                                    // The chosen user agent is stored first, then the current
                                    // page's content fragment reloads so the new agent takes
                                    // effect.
                                    Widget.showUaPicker(downX, downY) {
                                        AppData.setUserAgent(it)
                                        App.withWebPage {
                                            it.contentFragment()?.onReload()
                                        }
                                    }

                                }
                                else {
                                    // Every other item is opened through FunUtils by its id,
                                    // followed by a refresh.
                                    FunUtils.open(item.id)
                                    refresh()
                                }
                            }
                            it.nAdapter?.setOnItemLongClickListener { _, v, position ->
                                downX = it.downX
                                downY = v.y
                                val item = it.getItem(position)!!
                                // A long press refreshes before its name check. Only two names
                                // open a settings link, and the 悬浮视频 branch does nothing.
                                refresh()

                                when (item.name) {
                                    App.getString(R.string.夜间模式) -> {
                                        UrlRouter.openLink(":setup/ui", "", false, false, false, false, 0)
                                    }
                                    App.getString(R.string.悬浮视频) -> {

                                    }
                                    App.getString(R.string.过滤广告) -> {
                                        UrlRouter.openLink(":set-ad", "", false, false, false, false, 0)
                                    }
                                }
                                // Returns false for every long press.
                                false
                            }
                            // The chunk's items are added after the listeners are attached, then
                            // the list is re-rendered.
                            it.list.addAll(ls)
                            it.re()
                        }
                        it.re()

                        // Each page is appended after any pages already added, so the page order
                        // follows the order of the chunks.
                        pagerAdapter.addItem(ListHolder(it))

                        val view = View(ctx)
                        view.setBackgroundColor(App.getColor(R.color.msg))
                        indicatorFrame.addView(view)
                        // The params are read after addView, so the LinearLayout has already
                        // supplied them. Only params of the LinearLayout type get the 1dp side
                        // margins and the 6dp width.
                        val lp = view.layoutParams
                        if(lp is LinearLayout.LayoutParams){
                            lp.leftMargin = DisplayUtils.dpToPx(1)
                            lp.rightMargin = DisplayUtils.dpToPx(1)
                            lp.width = DisplayUtils.dpToPx(6)
                            view.layoutParams = lp
                        }

                        indicatorList.add(view)
                        // Highlights the first indicator after every append, so the first page's
                        // indicator is coloured as soon as it exists.
                        indicatorList[0].setBackgroundColor(App.getColor(R.color.select))
                    }
                }

            // Holds the chunk currently being filled. It is swapped for a new list each time 15
            // items are passed on.
            var newLs = arrayListOf<ListItem>()
            val items = FunUtils.menuItems
            // The order comes from the "caidan" entry as a JSON array parsed into List<Number>. An
            // empty string, a parse exception or a null result from Gson all fall back to the
            // built-in list.
            val ids = try {
                val cfg = ConfStore.getString("caidan", "")
                if (cfg != "") {
                    Gson().fromJson<List<Number>>(
                        cfg,
                        TypeTokenHolder().type
                    )
                } else null
            }catch (e: Exception){
                e.printStackTrace()
                null
            } ?: listOf(36, 41, 37, 42, 7, 23, 47, 14, 39, 16, 38, 19, 27, 17, 18, 34, 35, 24, 40, 25, 21, 28, 43, 44, 45, 50, 48, 49)
            for (i in ids) {
                val id = i.toInt()
                val item = ListItem()
                // An unknown id gets a placeholder ListItem("NULL"), so its entry still shows, but
                // it carries the placeholder's id rather than the requested one.
                val it = items.find { it.id == id } ?: ListItem("NULL")
                item.name = it.name
                item.id = it.id
                item.img = it.img
                item.imgId = it.imgId
                when (id) {
                    // For id 23, the item is renamed and marked selected when the current page has
                    // a bookmark. This name change is what sends a click into the bookmark menu
                    // branch.
                    23 -> App.withWebPage {
                        val page = it.currentPage()
                        page ?: return@withWebPage
                        val bookmark = FunUtils.findBookmark(page)
                        if (bookmark != null) {
                            item.name = App.getString(R.string.已添加)
                            item.isSelected = true
                        }
                    }
                    36 -> item.isSelected = AppConfigUtils.noRecordMode
                    37 -> item.isSelected = AppConfigUtils.enablePcMode
                    40 -> item.isSelected = AppConfigUtils.noPicMode
                    41 -> item.isSelected = AppConfigUtils.nightMode == 1
                    42 -> item.isSelected = AppConfigUtils.enableFullMode
                    34 -> item.isSelected = AppConfigUtils.floatVideoEnabled
                    35 -> item.isSelected = AppConfigUtils.adBlockEnabled
                }
                // at most 15 items per page
                if(newLs.size == 15){
                    // The full chunk is passed on before the 16th item is added. The built-in list
                    // of 28 ids gives two pages, of 15 and 13 items.
                    addList(newLs)
                    newLs = arrayListOf()
                }
                newLs.add(item)
            }
            // Passes on the final partial chunk. An empty id list produces no pages and no
            // indicators.
            if(newLs.size > 0){
                addList(newLs)
            }
        }


    }

    companion object {
        const val START_INDEX = 0
    }
}
