/*
 * Shared helpers for views built from script attributes. They turn text values into pixel sizes,
 * four-side quadruples, gravity flags and numbers, and they create a view from a type name.
 * loadImage fills an ImageView from many source kinds, chosen by the prefix or shape of the source
 * string. For cached web images it writes each download into cacheImageDir, so later calls read
 * that local file instead. The color and directory fields are resolved once from the application
 * when the object is first used.
 */
package cn.nr19.jian_view.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextPaint
import android.util.Base64
import android.view.Gravity
import android.widget.ImageView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.AssetUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.parseColorName
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBeforeLast
import cn.obsavan.toolutils.utils.substringBetween
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianCheckbox
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianFrameLayout
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianListView
import cn.nr19.jian_view.view.JianRadioButton
import cn.nr19.jian_view.view.JianRadioGroup
import cn.nr19.jian_view.view.JianRelativeLayout
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianSwitchView
import cn.nr19.jian_view.view.JianTextView
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.renroto.JianEval
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

object JianViewUtils {

    /**
     * Resource colors are resolved once at object initialization and then reused as plain ints.
     */
    val tStrColor = ColorUtils.getColor(R.color.tStr)
    @JvmField
    val keyColor = ColorUtils.getColor(R.color.key)
    @JvmField
    val msgColor = ColorUtils.getColor(R.color.msg)
    val suojinColor = ColorUtils.getColor(R.color.suojin)

    /**
     * loadImage stores downloaded web images here under an md5 name; filesImageDir is the last
     * place searched for img: names.
     */
    val cacheImageDir = Utils.getApp().cacheDir.absolutePath + "/image/"
    val filesImageDir = Utils.getApp().filesDir.toString() + "/images/"

    val statusBarHeight = ScreenUtils.getScreenWidth()

    init {
        ScreenUtils.getScreenHeight()
    }

    /**
     * Expands a 1-, 2- or 4-part list into keys 0 to 3, each converted by parseDimension, and
     * accepts full-width commas as separators. Example: "5,10" gives keys 0 and 2 the px of 5dp,
     * and keys 1 and 3 the px of 10dp. Any other count, such as 3 parts, returns an empty map, so
     * callers must cope with missing keys.
     */
    fun parseParams(valueAny: Any): HashMap<Int, Int> {
        val ps = HashMap<Int, Int>()

        val valS = valueAny.toString().replace("，", ",")
        val valList = valS.split(",")

        // 支持 1、2 或 4 个数值
        when (valList.size) {
            1 -> {
                val mar = parseDimension(valueAny.toString())
                ps[0] = mar
                ps[1] = mar
                ps[2] = mar
                ps[3] = mar
            }
            2 -> {
                ps[0] = parseDimension(valList[0])
                ps[1] = parseDimension(valList[1])
                // The !! cannot fail here, since keys 0 and 1 were just set.
                ps[2] = ps[0]!!
                ps[3] = ps[1]!!
            }
            4 -> {
                ps[0] = parseDimension(valList[0])
                ps[1] = parseDimension(valList[1])
                ps[2] = parseDimension(valList[2])
                ps[3] = parseDimension(valList[3])
            }
        }

        return ps
    }

    /**
     * Negative integers pass through unchanged and positive integers are treated as dp and
     * converted to px. Zero, null, empty or non-integer text (e.g. "5.5" or "10dp", which make
     * toInt throw) all give 0.
     */
    fun parseDimension(str: String?): Int {
        return try {
            if (str.isNullOrEmpty()) return 0
            val bh = str.toInt()

            when {
                bh < 0 -> {
                    bh
                }
                else -> {
                    if (bh == 0) {
                        if (!str.startsWith("px")) {
                            return 0
                        }
                        bh
                    } else {
                        DisplayUtils.dpToPx(bh)
                    }
                }
            }
        } catch (e: Exception) {
            0
        }
    }

    fun loadImage(context: Context, iv: ImageView, url: String, isCache: Boolean): Boolean {
        val src = url.trim()
        //内置图片
        if (src.startsWith("img:")) {
            val tkUrl = src.substring(4)

            if (!tkUrl.contains(".")) {
                val icon = context.resources.getIdentifier(
                    tkUrl,
                    "mipmap",
                    context.packageName
                )

                // getIdentifier returns 0 when no resource matches, so the lookup falls through to
                // the asset and file checks.
                if (icon != 0) {
                    iv.setImageResource(icon)
                    return true
                }
            }

            return if(AssetUtils.assetExists(context,"png/${src.substring(4)}.png")){
                Glide.with(context)
                    .load("file:///android_asset/png/${src.substring(4)}.png")
                    .into(iv)
                true
            } else {
                if(File(filesImageDir + src.substring(4)).exists()){
                    Glide.with(context)
                        .load(filesImageDir + src.substring(4))
                        .into(iv)
                    return true
                }else{
                    false
                }
            }
        }

        //本地文件
        if (src.startsWith("file")) {
            Glide.with(context)
                .load(src)
                .into(iv)
            return true
        }

        //本地文件2
        if (File(src).exists()) {
            // Any existing plain path lands here, including cache files passed back from the http
            // branch. Clearing first forces a reload, because setImageURI ignores a URI equal to
            // the current one.
            iv.setImageURI(null)
            iv.setImageURI(Uri.fromFile((File(src))))
            return true
        }

        if (src.startsWith("data:image")) {
            try {
                // Only the text after ";base64," is decoded. A thrown decode error is logged and
                // the method still returns true.
                val base64 = src.substringAfter(";base64,")
                val bts = Base64.decode(base64 ?: src, Base64.DEFAULT)
                iv.setImageBitmap(BitmapFactory.decodeByteArray(bts, 0, bts.size))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        //网络链接
        if (src.startsWith("http")) {
            // 链接后可用 @{...} 附带参数
            val headMaps = src.substringAfterLast("@{")
            val headers = HashMap<Any, Any>()
            val glide = Glide.with(context)

            // Headers come from a trailing @{...} JSON block; the brace dropped by the split is
            // restored before parsing, and the URL is the text before the last @{. Example: a src
            // ending in @{"Referer":"r"} loads the URL without that suffix and sends Referer: r. A
            // null from the split skips parsing, and a parse failure falls back to the whole src
            // with no headers.
            val images:GlideUrl = if(headMaps == null){
                GlideUrl(src, Headers { headers as Map<String, String> })
            }else{
                try {
                    val maps: Map<Any, Any> = GsonUtils.fromJson("{" + headMaps, GsonUtils.getMapType(String::class.java, Any::class.java))

                    for (item in maps) {
                        headers[item.key] = item.value
                    }
                    GlideUrl(
                        src.substringBeforeLast("@{"),
                        Headers { headers as Map<String, String> }
                    )
                }catch (ex:Exception){
                    ex.printStackTrace()
                    GlideUrl(src, Headers { headers as Map<String, String> })
                }
            }

            if (!isCache) {
                glide.load(images).placeholder(R.mipmap.browser).into(iv)
            } else {
                //使用 Jian函数 md5 计算 url 的md5值作为缓存名称
                val fileName =
                    (JianEval.systemFunction ?: JianSystemFunctionObject()
                        .apply { JianEval.systemFunction = this }).md5(src)
                // The md5 comes from JianEval.systemFunction, which is created and stored there on
                // first use. The whole src, header block included, is hashed, so one URL with
                // different headers gets separate cache files.
                val fsrc = cacheImageDir + fileName + ".img.tmp"

                // An existing cache file skips the download; the recursive call takes the
                // plain-path branch.
                if(File(fsrc).exists()) return loadImage(context, iv, fsrc,isCache)

                // The bitmap is re-encoded as PNG at quality 100 and written to the cache file,
                // then shown on the UI thread. The method returns true at once, before the
                // download ends, and a failed download leaves the view as it was.
                glide.asBitmap().diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).load(images).into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val baos = ByteArrayOutputStream()
                        resource.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        val stream = ByteArrayInputStream(baos.toByteArray())
                        // TODO 这里需要限制一下文件大小
                        FileIOUtils.writeFileFromIS(fsrc, stream)
                        ThreadUtils.runOnUiThread {
                            iv.setImageBitmap(resource)
                        }
                    }
                })
            }
            return true
        }

        if (src.startsWith("apk:")) {
            val start = System.currentTimeMillis()
            // The icon is read on a background coroutine. sourceDir and publicSourceDir are
            // pointed at the archive path so that loadIcon reads from that file. If the archive
            // cannot be parsed, or loading runs out of memory, a null drawable is set, which
            // clears the view.
            return if (File(src.substring(4)).exists()) {
                // 在后台读取安装包图标，再回到主线程显示
                GlobalScope.launch {
                    val appName = src.substring(4)
                    val pm: PackageManager = context.packageManager
                    var dr: Drawable? = null
                    val info = pm.getPackageArchiveInfo(appName, PackageManager.GET_ACTIVITIES)
                    if (info != null) {
                        val appInfo = info.applicationInfo!!
                        appInfo.sourceDir = appName
                        appInfo.publicSourceDir = appName
                        try {
                            dr = appInfo.loadIcon(pm)
                        } catch (e: OutOfMemoryError) {
                            e.toString()
                        }
                    }
                    val drawable = dr
                    ThreadUtils.runOnUiThread {
                        iv.setImageDrawable(drawable)
                    }
                }
                true
            } else {
                false
            }
        }

        // 生成一个此文字的图片
        if(src.startsWith("t:")){
            try {
                // The format is t:<text>#<hex color>: color holds the text between the colon and
                // #, and the part after # is the background. The text color is picked by the
                // background's lightness so it contrasts.
                val color = substringBetween(src, ":","#") ?: ""

                val txt = src.substringAfter("#")

                val bmp = Color.parseColor("#$txt").let { bc ->
                    createTextBitmap(
                        bc,
                        when(ColorUtils.isLightColor(bc)){
                            true -> ColorUtils.getColor(R.color.name)
                            false ->ColorUtils.getColor(R.color.bai)
                        }
                        , color)
                }

                iv.setImageBitmap(bmp)

            }catch (ex:Exception){
                // An invalid color code throws from parseColor and is only logged.
                ex.printStackTrace()
            }
        }

        // Unrecognized sources and a failed t: draw also end here with true, so true does not
        // prove an image was shown.
        return true
    }


    /**
     * 将文本转为图片显示
     * @return Bitmap
     */
    fun createTextBitmap(
        backgroundColor: Int,
        textColor: Int, text: String,
    ): Bitmap {
        // The text is drawn at size 10 onto a bitmap just large enough for it. Width is the
        // measured width rounded up and kept at least 1, so an empty string still gives a valid
        // bitmap; e.g. 23.2 becomes 24. Height is |top| + |bottom| of the font metrics, rounded
        // up.
        val textPaint = TextPaint()
        textPaint.textSize = 10f //文字大小
        textPaint.color = textColor //文字颜色

        //文字所占的宽度
        val textWidth = Math.ceil(textPaint.measureText(text).toDouble()).toInt().coerceAtLeast(1)
        //文字所占的高度
        val fontMetrics = textPaint.fontMetrics
        val textHeight = Math.ceil(
            Math.abs(fontMetrics.bottom).toDouble() + Math.abs(
                fontMetrics.top
            )
        )
            .toInt()

        //新建一个可编辑的位图
        val image = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888) //使用ARGB_8888格式创建位图，每个像素将使用4字节(32位)保存

        image.eraseColor(backgroundColor) //填充背景色

        //以位图为模板来建立一个画布，并画上文本
        val y = Math.abs(fontMetrics.ascent)
        // The baseline sits |ascent| below the top edge, so glyphs start at the top instead of
        // being clipped above it.
        Canvas(image).drawText(text, (0).toFloat(), y, textPaint)
        return image
    }

    /**
     * Maps an English or Chinese type name to a new view. Several names share a class; for
     * example, Button, 按钮 and MaterialButton all give JianButtonView. Unknown names return null.
     */
    fun createJianView(context: Context, type:String): JianView? {
        return when (type) {
            "FrameLayout" -> {
                JianFrameLayout(context)
            }
            "LinearLayout","线性面板" -> {
                JianLinearLayout(context)
            }
            "RelativeLayout" -> {
                JianRelativeLayout(context)
            }
            "滚动面板" -> {
                JianScrollView(context)
            }
            "CheckBox","多选框" ->{
                JianCheckbox(context)
            }
            "开关" ->{
                JianSwitchView(context)
            }
            "RadioButton" ->{
                JianRadioButton(context)
            }
            "RadioGroup" ->{
                JianRadioGroup(context)
            }
            "编辑框2"->{
                JianEdit2View(context)
            }
            "CardView" ,"卡片面板"->{
                JianCardView(context)
            }
            "Button", "按钮" -> {
                JianButtonView(context)
            }
            "MaterialButton" -> {
                JianButtonView(context)
            }
            "TextView", "文本框", "标签" -> {
                JianTextView(context)
            }
            "MaterialCheckBox" -> {
                JianCheckbox(context)
            }
            "EditText", "编辑框" -> {
                JianEditView(context)
            }
            "ImageView", "图片框" -> {
                JianImageView(context)
            }
            "列表框" -> {
                JianListView(context)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Empty text gives 0; anything else goes to parseColorName.
     */
    fun parseIntValue(it:Any): Int {
        val valStr = it.toString()

        if (valStr.isEmpty()) {
            return 0
        }

        return parseColorName(valStr)
    }

    /**
     * Empty text gives 0f; other non-numeric text makes toFloat throw NumberFormatException to the
     * caller.
     */
    fun parseFloatValue(it:Any): Float {
        val valStr = it.toString()

        if (valStr.isEmpty()) {
            return 0f
        }

        return it.toString().toFloat()
    }

    /**
     * Maps Chinese position names to Gravity flags. Entries that pair one edge with CENTER also
     * center on the other axis; for example, 中左 gives START or CENTER. Unknown names fall back to
     * top-left.
     */
    fun parseGravity(it:Any): Int {
        return when (it.toString()) {
            "左上" -> {
                Gravity.TOP or Gravity.START
            }
            "中上" -> {
                Gravity.TOP or Gravity.CENTER
            }
            "右上" -> {
                Gravity.TOP or Gravity.END
            }
            "左下" -> {
                Gravity.BOTTOM or Gravity.START
            }
            "中下" -> {
                Gravity.BOTTOM or Gravity.CENTER
            }
            "右下" -> {
                Gravity.BOTTOM or Gravity.END
            }
            "中左" -> {
                Gravity.START or Gravity.CENTER
            }
            "中右" -> {
                Gravity.END or Gravity.CENTER
            }
            "中" -> {
                Gravity.CENTER
            }
            "居中" -> {
                Gravity.CENTER
            }
            "水平居中靠下" -> {
                Gravity.BOTTOM or Gravity.CENTER
            }
            "水平居中靠上" -> {
                Gravity.TOP or Gravity.CENTER
            }
            "垂直居中靠右" -> {
                Gravity.END or Gravity.CENTER
            }
            "垂直居中靠左" -> {
                Gravity.START or Gravity.CENTER
            }
            "垂直居中" -> {
                Gravity.CENTER_VERTICAL
            }
            "水平居中" -> {
                Gravity.CENTER_HORIZONTAL
            }
            else -> {
                Gravity.TOP or Gravity.LEFT
            }
        }
    }

    fun toStr(it: Any) = it.toString()
}
