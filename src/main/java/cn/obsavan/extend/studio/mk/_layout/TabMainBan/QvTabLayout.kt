/*
 * Builds a tab panel from a script node. onInit gathers the "属性" entries and the "视图" array into a
 * "界面" variable and runs the "界面操作" script. It then adds a pager child when the resulting
 * direction is horizontal or unset, and a list child otherwise. Each page entry becomes one or
 * more tabs through add and add2, which build a page view and append it to whatever layout sits at
 * child index 0, so onInit must add that child before any page is added. onLoad later
 * re-initialises that child and, for the pager, loads only the page currently shown.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.JianView

import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import cn.obsavan.page.extend.PageItem

@SuppressLint("ViewConstructor")
class QvTabLayout(context: Context, override val mkv: VarResolver) : FrameLayout(context),
    MKV {

    override var ev = JianViewObjectData()

    override val typeName: String get() = "TAB面板模块"

    override fun runTask(node: Node, map: LinkedHashMap<String, String>?, x: Float, y: Float) {
        super<MKV>.runTask(node, map, x, y)
    }

    /**
     * Incremented once per add2 call, even when neither child layout is found, so it can exceed
     * the number of tabs actually shown.
     */
    var tabCount = 0

    /**
     * Set from onInit's argument and handed to the child layout's own onInit once loading
     * finishes.
     */
    var pageIsScroll = false

    /**
     * Kept by onLoad so the load callback can forward it to the shown JianView page.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    override fun runEvent(node: Node?, x: Float, y: Float, map: LinkedHashMap<String, String>) {
        super.runEvent(node, x, y, map)
    }

    override suspend fun onInitView(eon: EON?, z: Boolean) {
        super.onInitView(eon, z)
    }

    override fun load(callback: MKV.LoadCallback) {
        super.load(callback)
    }

    override suspend fun onInit(macro: Boolean) {
        this.pageIsScroll = macro
        withContext(Dispatchers.IO) {

            // The "属性" entries are copied flat and the "视图" array goes under its own key. The
            // result is published as the "界面" variable, which the "界面操作" script can read before
            // its view result is inspected.
            val viewNode = EONNode()
            mkv.node.getEONObj("属性")?.let {
                viewNode.datas.putAll(it.datas)
            }
            mkv.node.getArrayObj("视图")?.let {
                viewNode.put("视图",it)
            }

            mkv.runner.createVar("界面", EON(viewNode))

            // A missing "界面操作" array falls back to an empty ARRNode rather than skipping
            // startParser3View.
            val node = mkv.node.getArrayObj("界面操作") ?: ARRNode()
            (startParser3View(mkv.runner, node))?.let { view ->
                (view["界面"] as? EON)?.let { node ->
                    withContext(Dispatchers.Main) {
                        // horizontal (the default) uses the pager, any other direction the list
                        val direction = node.getStr("方向")
                        if (direction == null || direction == "水平") {
                            addView(TabPagerLayout(context, this@QvTabLayout),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
                        } else {
                            addView(TabListLayout(context, this@QvTabLayout))
                        }
                    }

                    (node["视图"] as? ARR)?.let { pages ->
                        when(pages.size){
                            // With zero pages, the layout added just before is removed and an
                            // error text is shown instead.
                            0 -> {
                                withContext(Dispatchers.Main) {
                                    removeAllViews()
                                    addView(View.inflate(context, R.layout.f_error, null).apply {
                                        this.run {
                                            this as TextView
                                            text = "未定义视图，即子界面"
                                        }
                                    })
                                }
                            }
                            else -> {
                                // Non-EON entries are skipped. An entry is kept when either its
                                // url or its title is non-empty, and the url is always passed
                                // through getFileAbsPath, even when empty.
                                pages.forEach { item ->
                                    if (item is EON) {
                                        val title = upValue(item.getStr("标题")).orEmpty()
                                        val name = upValue(item.getStr("变量名")).orEmpty()
                                        val url = item.getStr("引用").orEmpty()
                                        if (url.isNotEmpty() || title.isNotEmpty()) {
                                            this@QvTabLayout.add(name,title, mkv.runner.getFileAbsPath(url))
                                        }
                                    }
                                }

                                // The first tab is selected only after every page has been added,
                                // so position 0 exists whenever at least one page was kept.
                                withContext(Dispatchers.Main) {
                                    getChildAt(0)?.run {
                                        when (this){
                                            is TabListLayout -> {
                                                setPos(0)
                                            }
                                            is TabPagerLayout -> {
                                                setPos(0)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        }
    }

    override fun onLoad(pageProgressCallback: ((Int) -> Unit)?) {
        this.pageProgressCallback = pageProgressCallback

        load(object : MKV.LoadCallback {
            override fun onLoaded(eon: EON, response: okhttp3.Headers?, item: NetItem?) {
                // The child layout is touched on the main thread. For a list child, its onInit
                // runs and the previously selected position is restored.
                GlobalScope.launch(Dispatchers.Main) {
                    getChildAt(0)?.run {
                        when (this) {
                            is TabListLayout -> {
                                onInit(this@QvTabLayout.pageIsScroll)
                                setPos(selectedPos)
                            }
                            is TabPagerLayout -> {
                                // Page loading is enabled before any page loads, so only the page
                                // at pager.currentItem is loaded here.
                                onInit(this@QvTabLayout.pageIsScroll)
                                // Page loading is enabled first, then only the page currently
                                // shown is loaded and marked with state = 1.
                                pageLoadEnabled = true

                                // load the page that is currently shown
                                mPagerAdapter.getPage(pager.currentItem)?.run {
                                    // state is set to 1 only for JianView pages, and only those
                                    // get onLoad with the stored progress callback.
                                    if (view is JianView) {
                                        state = 1
                                        (view as JianView).onLoad(this@QvTabLayout.pageProgressCallback)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

    }

    suspend fun add(name:String,title:String,url:String) {
        if(title.trim().isEmpty()){
            // without a title, the file name of the url is used
            var urlTitle:String? = url
            try {
                if(urlTitle!!.contains("?"))
                    urlTitle = urlTitle!!.substring(0, urlTitle!!.indexOf("?"))
                val index = urlTitle!!.lastIndexOf("/")
                if(index != -1)
                    urlTitle = urlTitle!!.substring(index + 1)
            }catch (e:Exception){
                // Any exception here passes null into substringBefore, which then decides whether
                // the "未命名" fallback is used.
                urlTitle = null
            }
            val fileName = substringBefore(urlTitle, ".")
            add2(fileName ?: "未命名", url)
            return
        }
        // one tab per line; a line "title=value" passes value to the page under the variable name
        (title+"\n").split("\n").forEach { item ->
            when {
                item.trim().isEmpty() -> {}
                !item.contains("=") -> {
                    add2(item,url,null,null )
                }
                else -> {
                    // A null key or value, or a blank key, drops only that line. An empty value is
                    // still passed on.
                    val key = substringBefore(item, "=") ?: return@forEach
                    val value = substringAfter(item, "=") ?: return@forEach
                    if(key.trim().isEmpty())
                        return@forEach
                    add2(key,url,name,value)
                }
            }
        }
    }

    /**
     * When name is given, the page receives an EON holding name mapped to data, with a null data
     * stored as "". A null result from PageViewFactory is replaced by an error TextView, so a tab
     * is still added.
     */
    suspend fun add2(title:String,url:String,name:String? = null,data:String? = null) {
        var eon:EON? = null
        if(name!=null){
            eon = EON().also {
                it.put(name,data ?: "")
            }
        }

        val view = PageViewFactory.getViewOrError(
            context,
            url,
            mkv.runner,
            eon
        ) ?: View.inflate(context, R.layout.f_error, null).apply {
            this.run {
                this as TextView
                text = "创建视图失败"
            }
        }

        // The child is read before switching to the main thread, and its type decides whether the
        // page lands in the list tabs or in the pager adapter.
        val any = getChildAt(0)

        withContext(Dispatchers.Main) {
            when (any) {
                is TabListLayout -> {
                    any.tabs.add(PageItem(view as View, title))
                    any.mTabList.addItem(ListItem(title))
                }
                is TabPagerLayout -> {
                    // The page and its tab title are added first, and the adapter is notified last
                    // so the pager sees the new page.
                    any.mPagerAdapter.addPage(PageItem(view as View, title))
                    any.mTab.addTab(title)
                    any.mPagerAdapter.notifyDataSetChanged()
                }
            }
        }

        tabCount += 1
    }

}
