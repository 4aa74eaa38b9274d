package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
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
import cn.nr19.jian_view.JianView
import cn.obsavan.toolutils.utils.DisplayUtils.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import app.text.ErrorLogger

/**
 * Linear panel module that reads its direction and padding from page configuration, builds one
 * child view per entry of the "视图" list, and drives each child's loading while merging their
 * progress into its own callback. Children are added and styled on the main thread. addView passes
 * the current pageIsScroll to each MKV child, so each child gets whatever onInit had set when that
 * child was added.
 */
@SuppressLint("ViewConstructor")
class QvXianXingMianBan(context: Context, override val mkv: VarResolver) : LinearLayout(context), MKV {

    override var ev: JianViewObjectData = JianViewObjectData()

    override val typeName: String
        get() = "线性面板模块"

    var downX = 0F
    var downY = 0F
    /**
     * Kept so that loadView can report completion when there is no child list to wait on.
     */
    var pageProgressCallback : ((Int) -> Unit)? = null
    /**
     * Reports 55 first. Once the children exist, each finished child adds its share of the
     * remaining 50 through ErrorLogger.reportProgress with base 55. Example: with 4 children, the
     * second to finish gives i = 2, and 2 / 4 * 50 = 25.
     */
    override fun onLoad(nProgress: ((Int) -> Unit)?) {
        pageProgressCallback = nProgress
        nProgress?.invoke(55)
        load(
            object : MKV.LoadCallback{
                override fun onLoaded(eon: EON, headers: Headers?, item: NetItem?) {
                    if(!isLoadChildView){
                        // The child views are built only once. loadView sets isLoadChildView, so
                        // the repeated onLoaded call below goes on to load the children
                        // instead of coming back here.
                        GlobalScope.launch {
                            loadView(mkv.node.getArrayObj("视图"))
                            onLoaded(eon, headers, item)
                        }
                        return
                    }
                    // i is shared by all child callbacks, so it counts finished children in
                    // whatever order they finish. An MKV child counts only when its own progress
                    // reaches 100, while other views count at once.
                    var i = 0
                    for (v in children) {
                        if(v is MKV) {
                            v.onLoad {
                                if (it >= 100) {
                                    i++
                                    if (nProgress != null) {
                                        ErrorLogger.reportProgress((i / childCount.toFloat() * 50).toInt(), 55, nProgress)
                                    }
                                }
                            }
                        } else {
                            i++
                            if (nProgress != null) {
                                ErrorLogger.reportProgress((i / childCount.toFloat() * 50).toInt(), 55, nProgress)
                            }
                        }
                    }
                }
            }
        )
    }

    var pageIsScroll = false
    override suspend fun onInit(pIsScroll: Boolean){
        pageIsScroll = pIsScroll
        super<MKV>.onInit(pIsScroll)
    }

    /**
     * Runs on the main thread because it changes the view's orientation and padding. A null
     * configuration leaves only an error text and skips the rest.
     */
    override suspend fun onInitView(eon: EON?, isReload: Boolean) = withContext(Dispatchers.Main) {
        orientation = LinearLayout.HORIZONTAL
        if(eon == null){
            addView(
                (inflate(context, R.layout.f_error, null) as TextView).apply{
                    text = App.getString(R.string.无效的页面配置)
                }
            )
            return@withContext
        }
        // A missing key falls back to "水平" and gives a horizontal panel; any other value gives a
        // vertical one.
        val stype = eon.getStr("方向")?:"水平"
        if (stype == "水平"){
            orientation = HORIZONTAL
        } else {
            orientation = VERTICAL
        }
        // The same dp value is applied to all four sides, and only when it is positive.
        val pad = eon.getInt("内距")
        if (pad != null && pad > 0) {
            setPadding(dpToPx(pad),dpToPx(pad),dpToPx(pad),dpToPx(pad))
        }
    }
    val time = System.currentTimeMillis()

    var isLoadChildView = false
    /**
     * The flag is set first so that the repeated onLoaded call goes on to the children even when
     * the list is missing. Entries that are not EON objects are skipped. With no list, an error
     * text is shown and 100 is reported through the callback saved by onLoad, since no children
     * will report.
     */
    suspend fun loadView(list: ARRNode?) {
        isLoadChildView = true
        if (list != null) {
            withContext(Dispatchers.Main) {
                for (item in ARR(list)) {
                    if (item is EON) {
                        addView(item)
                    }
                }
            }
        } else {
            withContext(Dispatchers.Main){
                addView(
                    (inflate(context, R.layout.f_error, null) as TextView).apply{
                        text = App.getString(R.string.未定义子视图)
                    }
                )
            }
            pageProgressCallback?.invoke(100)
        }
    }

    /**
     * Builds a child from the entry's "引用" reference. A missing reference, or one containing "#",
     * yields no view, and the entry is dropped. The new view fills the cross axis and wraps along
     * the panel's direction, then the entry's keys are applied to it.
     */
    suspend fun addView(v: EON) {
        withContext(Dispatchers.Main){
            val ref = v.getStr("引用")
            var view : View? = null
            if(ref != null){
                if(!ref.contains("#")) {
                    view = PageViewFactory.getViewOrError(context,ref,mkv.runner) as View?
                }
            }
            view ?: return@withContext
            if (orientation == LinearLayout.HORIZONTAL){
                this@QvXianXingMianBan.addView(view!!, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                this@QvXianXingMianBan.addView(view!!, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            if(view is MKV){
                // The MKV child is initialised before styling so that it receives the panel's
                // scroll state.
                view.onInit(pageIsScroll)
                v.getStr("底色")?.let { it ->
                    try {
                        // A colour string that Color.parseColor rejects leaves the background
                        // unchanged.
                        view!!.setBackgroundColor(Color.parseColor(it))
                    }catch (ignore: Exception){
                    }
                }
                val par = view!!.layoutParams as LayoutParams

                v.getInt("宽")?.also {
                    // Positive values are dp. Zero and negatives are kept as they are, so -1 and
                    // -2 act as Android's MATCH_PARENT and WRAP_CONTENT.
                    par.width = if(it > 0) { dpToPx(it) } else { it }
                }

                v.getInt("高")?.also {
                    par.height = if(it > 0) { dpToPx(it) } else { it }
                }

                // Weight is applied after width and height, so along the panel's direction it
                // overrides any size from "宽" or "高" with 1 before setting the weight.
                v.getInt("权重")?.also {
                    if (this@QvXianXingMianBan.orientation == HORIZONTAL){
                        par.width = 1
                    } else {
                        par.height = 1
                    }
                    par.weight = it.toFloat()
                }

                // For MKV children, padding and margin are strings parsed by getMargin into
                // pixels.
                v.getStr("内距")?.also {
                    val im = getMargin(it)
                    view!!.setPadding(im[0],im[1],im[2],im[3])
                }

                v.getStr("外距")?.also {
                    val im = getMargin(it)
                    par.setMargins(im[0],im[1],im[2],im[3])
                }
            } else if (view is JianView) {
                // JianView children get the entry values unconverted through setPar, under that
                // view's own parameter names.
                view as JianView
                val p = view
                v.getStr("底色")?.also {
                    p.setPar("背景",it)
                }

                v.getInt("高")?.also {
                    p.setPar("高度",it)
                }

                v.getInt("宽")?.also {
                    p.setPar("宽度",it)
                }

                v.getInt("权重")?.also {
                    p.setPar("权重",it)
                }

                // Here "内距" and "外距" are read as integers, unlike the string form used for MKV
                // children.
                v.getInt("内距")?.also {
                    p.setPar("内距",it)
                }

                v.getInt("外距")?.also {
                    p.setPar("外距",it)
                }

            }
        }
    }

    /**
     * Returns four pixel values in the order setPadding and setMargins take them: left, top,
     * right, bottom. One part sets all four. Two parts set left/right and top/bottom, so "4,8"
     * gives dp(4), dp(8), dp(4), dp(8). Four parts map in order, and any other count leaves all
     * four at 0.
     */
    fun getMargin(margin : String) :ArrayList<Int>{
        val list = ArrayList<Int>()
        for (i in 0..3){
            list.add(0)
        }
        val margin = margin.split(",")
        when(margin.size){
            1 -> {
                list[0] = getPx(margin[0])
                list[1] = list[0]
                list[2] = list[0]
                list[3] = list[0]
            }
            2 -> {
                list[0] = getPx(margin[0])
                list[1] = getPx(margin[1])
                list[2] = list[0]
                list[3] = list[1]
            }
            4 -> {
                list[0] = getPx(margin[0])
                list[1] = getPx(margin[1])
                list[2] = getPx(margin[2])
                list[3] = getPx(margin[3])
            }
            else -> {}
        }
        return list
    }

    /**
     * 得到所给字符串所表示的像素大小
     *
     * @param str
     * 可能携带单位的字符串
     * @return int 像素大小
     */
    fun getPx(str: String?): Int {
        if (str == null || str.length == 0) {
            return 0
        } else {
            // A unit after the number is dropped: "5px" is 5 pixels, other numbers are dp; text
            // that still isn't an integer gives 0.
            val i = str.trim().trimEnd { !it.isDigit() }.toIntOrNull() ?: 0
            // Example: "0px" and "0" both give 0, "-3" stays -3 as raw pixels, "5px" gives 5, and
            // "5" gives dpToPx(5).
            return if (i == 0) {
                if (str.contains("px")) {
                    i
                } else {
                    0
                }
            } else if (i < 0 || str.contains("px")) {
                i
            } else {
                dpToPx(i)
            }
        }
    }

}
