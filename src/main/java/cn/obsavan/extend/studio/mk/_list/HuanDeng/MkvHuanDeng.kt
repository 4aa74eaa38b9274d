/*
 * Shows a slideshow module: a banner of image pages with optional titles, set up from an EON page
 * configuration and filled from the items in dataList. onInitView builds the BannerView on the
 * main thread from that configuration. ItemBinder maps each QmDataItem's image address and title
 * onto a page. onLoad clears dataList, loads, and then asks the banner to rebind. Page clicks go
 * through the onPageClickLietner field, which onInit sets to open "q:" addresses and addListener
 * can replace with script code to run for the clicked item.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.jian.ExtendFunctionLibrary
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import db.BannerAdapter
import db.BannerView
import db.InsertMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import app.renroto.JianEval
import app.files.CommonUtils
import app.ui.MultiLambda

@SuppressLint("ViewConstructor")
class MkvHuanDeng(
    context: Context,
    override val mkv: VarResolver
): FrameLayout(context), MKV
{

    // The banner's click listener reads this field at click time, so whichever of onInit or
    // addListener assigns it last decides what a page click does; null makes clicks do nothing.
    var onPageClickLietner : ((View, Int) -> Unit)? = null

    override fun addListener(
        name : String,
        j2: J2Node,
        data : JianLeiApi
    ){
        // Both event names install the same handler. It builds a JianLei2 from the clicked index
        // and the item as EON, copies the item's datas into its variables, sets the view's screen
        // position as conf "x" and "y", then runs j2 quietly; other names fall to the MKV default.
        when(name){
            "点击表项","项目被点击"->{
                // 设置监听事件：以被点击表项的数据运行代码
                onPageClickLietner = { v, i ->
                    val mJ2 = JianLei2(data,j2,i,dataList[i].toEon())
                    mJ2.vars.putAll(dataList[i].datas)
                    mJ2.setConf("x",DisplayUtils.getScreenX(v))
                    mJ2.setConf("y",DisplayUtils.getScreenY(v))

                    JianEval.runCodeQuietly(j2,mJ2)
                }
            }
            else->{
                super.addListener(name, j2, data)
            }
        }
    }

    // Stays null when onInitView gets a null configuration, so the banner setup steps there are
    // skipped.
    var dataView: BannerView<QmDataItem>? = null
    private var viewData = JianViewObjectData()
    override val typeName: String
        get() = "幻灯片模块"

    override var ev: JianViewObjectData
        get() = viewData
        set(value) {
            viewData = value
        }

    val dataList = arrayListOf<QmDataItem>()

    // Event declaration for an item click with its index and item data; the body is empty.
    @JianEvent
    fun 项目被点击(
        @JianParName(name = "索引") 索引: Int,
        @JianParName(name = "表项数据") itemdata: EON
    ) {
    }

    @JianEvent
    fun 项目被点击() {
    }

    // Binds one QmDataItem to a page: "图片" gives the image and "标题" the title; a null holder or
    // item leaves the page untouched.
    inner class ItemBinder : BannerAdapter<QmDataItem>(){
        override fun bindData(
            item : InsertMenu?,
            bean : QmDataItem?
        ){
            val mItem = item?:return
            val sv = bean?:return

            // Radius and elevation are applied only when onInitView set them to nonzero, and only
            // if the page root is a CardView.
            if(imageRadius != 0F && mItem.itemView is CardView){
                mItem.itemView.radius = imageRadius
            }

            if(imageElevation != 0F && mItem.itemView is CardView){
                mItem.itemView.elevation = imageElevation
            }

            // 缓存已查找过的子视图
            val views = mItem.views

            // Each child is looked up once per holder and kept in mItem.views, so rebinding a
            // recycled page skips findViewById.
            var imgView = views.get(R.id.img) as View?
            if(imgView == null){
                imgView = mItem.itemView.findViewById<View>(R.id.img)
                views.put(R.id.img, imgView)
            }
            val img = imgView as ImageView

            val url = sv.gStr("图片")?:""
            val u = mkv.runner.getBaseUrl(url)
            val img2 = when {
                u.startsWith("res://") ->{
                    "file://"+AppData.extendsDirOf(mkv.runner.extend().id)+"res/"+u.substring(6)
                }
                u.startsWith("data://") ->{
                    "file://"+AppData.extendsDirOf(mkv.runner.extend().id)+"data/"+u.substring(7)
                }
                u.startsWith("cache://") ->{
                    "file://"+ App.getSettings().library.path(mkv.runner.extend().id, ExtendFunctionLibrary.PATH.CACHE,u.substring(8))
                }
                else -> u
            }
            Widget.setImageView(
                img.context, img, img2, false
            )

            var nameView = views.get(R.id.name) as View?
            if(nameView == null){
                nameView = mItem.itemView.findViewById<View>(R.id.name)
                views.put(R.id.name, nameView)
            }

            (nameView as TextView?)?.let{tv->
                val text = sv.gStr("标题")?:""
                tv.text = text
                // An empty or missing title hides the text view, so the page shows no blank
                // caption.
                if(text.isEmpty()){
                    tv.visibility = View.GONE
                } else{
                    tv.visibility = View.VISIBLE
                }
            }

        }

    }

    override suspend fun onInitView(
        eon: EON?,
        updata: Boolean
    ) {
        // Views are created and added on the main thread, as Android requires.
        withContext(Dispatchers.Main){
            // Without a configuration, an error text takes the banner's place and dataView stays
            // null.
            if(eon==null){
                val text = App.getString2(R.string.无效的页面配置)
                val errView = View.inflate(context, R.layout.f_error, null) as TextView
                errView.text = text
                addView(errView)
                return@withContext
            }

            dataView = BannerView(context)
            if(dataView != null){
                // Pages switch every 3000 ms; autoplay is turned on only because looping is
                // enabled.
                dataView?.manager?.options()?.apply {
                    // 图片循环速度
                    interval = 3000
                    // 图片是否可循环播放
                    canLoop = true
                    if (canLoop) autoPlay = true
                    // 图片适配器
                    dataView?.adapter = ItemBinder()
                    // 指示器相关属性
                    indicatorOptions.apply {
                        indicatorStyle = 4
                        slideMode = 3
                        normalColor = App.getColor(R.color.back2)
                        checkedColor = App.getColor(android.R.color.holo_red_dark)
                    }
                }

                // Forwards to onPageClickLietner when clicked instead of capturing its current
                // value, so a later reassignment still takes effect.
                dataView!!.onPageClickListener = BannerView.OnPageClickListener { view, i ->
                    onPageClickLietner?.invoke(view, i)
                }
            }

            // Styles 0 and 1 show the indicator and styles 2 and 3 hide it; 0 and 4 are
            // View.VISIBLE and View.INVISIBLE. Styles 1 and 3 also add a page margin of 8.
            when(HuanDengCard.styleNames.indexOf(eon.getStr("样式")?:"")){
                // 未知样式按第一种处理
                -1, 0 ->{
                    dataView?.setIndicatorVisibility(0)
                    dataView?.manager?.options()?.pageMargin = 0
                }
                2->{
                    dataView?.setIndicatorVisibility(4)
                    dataView?.manager?.options()?.pageMargin = 0
                }
                1->{
                    dataView?.setIndicatorVisibility(0)
                    dataView?.manager?.options()?.pageMargin = 8
                }
                3->{
                    dataView?.setIndicatorVisibility(4)
                    dataView?.manager?.options()?.pageMargin = 8
                }
            }

            dataView?.create()

            // 添加到生命周期
            dataView?.let{
                // Registers the banner as an observer of the current activity's lifecycle; the !!
                // throws if App.instance has no activity.
                App.instance.activity!!.lifecycle.addObserver(it)
            }

            addView(dataView)

            // The height is set after addView because addView gives the banner its layout params.
            // Only positive values apply, converted from dp, so 0 or a missing value keeps the
            // default height.
            eon.getInt("高度")?.apply{
                if(this > 0){
                    dataView?.layoutParams?.height = CommonUtils.dpToPx(this)
                }
            }

            /**
             * 不可滚动
             */
            notScroll = eon.getBoolean("不滚动") == true

            /**
             * 圆角
             */
            eon.getInt("圆角")?.let {
                // Stored in pixels for ItemBinder, which applies it to CardView pages as they are
                // bound.
                imageRadius = DisplayUtils.dpToPx(it).toFloat()
            }
            /**
             * 阴影
             */
            eon.getInt("阴影")?.let {
                imageElevation = DisplayUtils.dpToPx(it).toFloat()
            }

        }
    }

    var imageElevation = 0f
    var imageRadius = 0f
    var notScroll = true


    override fun load(listener: MKV.LoadCallback) {
        super.load(listener)
    }

    private class LoadCompleteListener(
        private val callback: ((Int) -> Unit)?,
        private val deng : MkvHuanDeng
    ): MKV.LoadCallback {
        override fun onLoaded(
            eon: EON,
            response: Headers?,
            item: NetItem?
        ) {
            // Calls MultiLambda with the loaded eon, this view and 11 inside the activity block,
            // then tells the banner its data changed so pages are rebound.
            App.withActivity{
                MultiLambda(eon, deng, 11)(this)
                deng.dataView?.notifyDataSetChanged()
            }

            // Reports 100 to the progress callback handed in by onLoad, if there is one.
            callback?.invoke(100)
        }
    }


    override suspend fun onInit(updata: Boolean){
        withContext(Dispatchers.Main){
            // Default click action: reads "地址", falling back to "url". An empty address does
            // nothing, and only addresses starting with q: are opened.
            onPageClickLietner = l@{ view,  i->

                val item = dataList[i]

                //加载挂件
                val mode2 : String = item.gStr("地址")?: item.gStr("url") ?:""
                if(mode2.isEmpty())return@l

                if(mode2.startsWith("q:")){
                    // A q: address that does not end in .mk or .e3v gets .mk appended, so q:home
                    // becomes q:home.mk while q:a.e3v stays as it is.
                    val mode3 = if(!mode2.endsWith(".mk") && !mode2.endsWith(".e3v")){
                        "$mode2.mk"
                    }else mode2
                    // The address goes inside a double-quoted literal in the E3Node source, so it
                    // is escaped first; the click position and the item's string map are passed
                    // with the event.
                    runEvent(
                        E3Node( "打开(\"${quoteLiteral(mode3)}\")"),
                        DisplayUtils.getScreenX(view),
                        DisplayUtils.getScreenY(view),
                        item.getStringMap()
                    )
                }
            }
        }
        super.onInit(updata)
    }

    // Escapes backslash, double quote, newline and carriage return so the value stays one literal;
    // for example a"b becomes a\"b, and other characters are copied unchanged.
    private fun quoteLiteral(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    override fun onLoad(onProgress: ((Int) -> Unit)?) {
        // Clearing first stops items from an earlier load staying in the list; progress goes to 50
        // before the request and to 100 in LoadCompleteListener.
        dataList.clear()
        onProgress?.invoke(50)
        this.load(LoadCompleteListener(onProgress,this))
    }
}
