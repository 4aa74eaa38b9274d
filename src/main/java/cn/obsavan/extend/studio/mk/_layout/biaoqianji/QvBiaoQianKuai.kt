/*
 * Hosts a vertical list of collapsible blocks, each wrapping a child page view built from one
 * entry of the loaded "表项" array. onInit must run first: it picks the container (mRoot), runs the
 * configured interface script and reads the child page path from the "界面" variable. onLoad then
 * makes sure each "表项" rule has a "源" entry, fetches data through load, builds one block per entry
 * and replaces mRoot's children. The child views are then loaded one at a time through the
 * internal onLoad overload, which also reports progress.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX

import app.files.CommonUtils
import app.files.ViewHelper
import app.util.TextUtils2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ViewConstructor")
class QvBiaoQianKuai(context: Context, override val mkv: VarResolver) : LinearLayout(context),MKV {

    /**
     * Either an inner layout inside a NestedScrollView or this view itself, set in onInit; reading
     * it before onInit throws because it is lateinit.
     */
    lateinit var mRoot:LinearLayout
    override var ev = JianViewObjectData()

    /**
     * Stays empty until onInit reads "视图" from the "界面" variable; createView passes it to
     * PageViewFactory.
     */
    private var childMkPath = ""

    override val typeName: String get() = "标签块模块"

    override suspend fun onInit(superIsScroll: Boolean) {

        withContext(Dispatchers.Main){
            orientation = VERTICAL

            // When the parent already scrolls, no second scroll container is added, so children go
            // straight into this layout.
            if(!superIsScroll) {
                val scrollview = NestedScrollView(context)

                mRoot = LinearLayout(context)
                mRoot.orientation = VERTICAL
                scrollview.addView(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scrollview.isNestedScrollingEnabled = true

                withContext(Dispatchers.Main) {
                    addView(scrollview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }else{
                mRoot = this@QvBiaoQianKuai
            }
        }

        withContext(Dispatchers.IO){
            // "属性" seeds the "界面" variable before the "界面操作" script runs, so the script can read
            // and change it.
            val jView = mkv.node.getEONObj("属性")
            if(jView != null){
                mkv.runner.createVar("界面", EON(jView))
            }

            val arr = mkv.node.getArrayObj("界面操作")
            startParser3View(mkv.runner, arr ?: ARRNode())

            val view = mkv.runner.getVar("界面")
            if(view is EON) childMkPath = view.getStr("视图") ?: ""

            // With no child path no block can be built, so an error text is shown in place of
            // content.
            if(childMkPath.isEmpty()){
                withContext(Dispatchers.Main) {
                    App.getString(R.string.无效的页面配置).let {
                        val error = View.inflate(context, R.layout.f_error, null) as TextView
                        error.text = it
                        this@QvBiaoQianKuai.addView(error)
                    }
                }
            }

            arr
        }
    }

    /**
     * Returns null when PageViewFactory gives no view, and the caller then drops that entry.
     */
    private suspend fun createView(index:Int,source:String,title:String):View? {
        val view =
            View.inflate(context, R.layout.kz_mk_bqk_v_c, null)
        // The hidediv control shows or hides the frame that holds the child page.
        view.findViewById<View>(R.id.hidediv).setOnClickListener{
            ViewHelper.toggleVisibility(it, view.findViewById<View>(R.id.frame))
        }

        view.findViewById<TextView>(R.id.name).text = title

        // Each child page receives its position as "索引" and its source string as "源".
        val eon = EON()
        eon["索引"] = index.toString()
        eon["源"] = source

        val jv = PageViewFactory.getViewOrError(context, childMkPath, mkv.runner, eon) ?: return null
        view.findViewById<ViewGroup>(R.id.frame).addView(jv)
        return view
    }

    override fun onLoad(b: ((Int) -> Unit)?) {
        System.currentTimeMillis()

        // Without a "数据" array nothing is loaded and the progress callback is never called.
        val pdArr = mkv.node.getArrayObj("数据") ?: return
        var p = "all()"
        for(item in pdArr.datas){
            if(item is EONJNode && item.name == "表项"){
                val exp = item.value
                // Only "表项" rules written as FORX expressions are checked and changed.
                if(exp !is FORX) continue
                var ishav = false
                for(expNode in exp.right.datas){
                    if(expNode !is EONJNode) continue
                    if(expNode.name != "源") continue
                    val value = expNode.value?.toString() ?: ""
                    if(value.isEmpty() || TextUtils2.countMatches(" ", value.replace(Regex("\\s"), ""), "") == 0){
                        ishav = true
                        continue
                    }
                }
                // If no "源" entry passed the check, a "源" of ".all()" is appended; this changes
                // mkv.node in place.
                if(!ishav)
                    exp.right.add(EONJNode("源",E2Node(".$p")))
            }
        }

        load(object : MKV.LoadCallback{
            override fun onLoaded(item: EON, res: okhttp3.Headers?, netItem: NetItem?) {
                val arr = item["表项"]
                if(arr is ARR){
                    GlobalScope.launch(Dispatchers.Main) {

                        val array = ArrayList<View>()
                        var index = 0

                        arr.forEach {
                            if(it !is EON) return@forEach
                            val source = it.getStr("源") ?: ""
                            val title = it.getStr("标题") ?: ""
                            // index grows before createView runs, so an entry whose view fails
                            // still uses up its number.
                            val view = createView(index++,source,title) ?: return@forEach
                            array.add(view)
                        }

                        // Old blocks are removed only after all new ones are built.
                        mRoot.removeAllViews()

                        array.forEach {
                            mRoot.addView(it)
                            val viewChild = it.findViewById<ViewGroup>(R.id.frame)?.getChildAt(0)
                            // onInit(true) tells each child that its parent scrolls, so the child
                            // does not wrap itself in another scroll view.
                            if(viewChild is MKV) viewChild.onInit(true)
                        }

                        if(array.size > 0)
                            onLoad(array, 0, b)

                    }
                }
            }
        })
    }

    // Loads the child views one after another; the next starts once the current one reports 100.
    internal fun onLoad(views: List<View>, i:Int, progressCallback: ((Int) -> Unit)?){
        var index = i
        // Integer division makes this 50 while views remain and 100 once i reaches views.size;
        // with 3 views, i=0..2 give 50 and i=3 gives 100.
        progressCallback?.invoke(i / views.size * 50 + 50)
        if(index >= views.size) return
        // Views must be touched on the main thread, so a call from any other thread is posted to
        // the UI thread.
        if(!CommonUtils.isMainThread()){
            App.runOnUi {
                onLoad(views, index, progressCallback)
            }
        }else{
            val viewChild = views[index++].findViewById<ViewGroup>(R.id.frame)?.getChildAt(0)
            when{
                viewChild is MKV ->{
                    // The next view starts only when this child reports exactly 100, so a child
                    // that never reaches 100 halts the rest.
                    viewChild.onLoad { progress ->
                        if(progress == 100) onLoad(views, index, progressCallback)
                    }
                }
                else ->{
                    onLoad(views, index, progressCallback)
                }
            }
        }
    }
}
