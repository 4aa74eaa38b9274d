/*
 * Loads small images into views from several address forms: app resources and assets, files,
 * base64 data, HTTP with extra headers, APK icons and generated text badges. displayImage picks a
 * source by address prefix, and loadImage makes a lighter version of the same choice.
 * createTextBitmap draws the text badges. The remaining helpers set tint, a ripple background, or
 * hide the keyboard. Both init blocks and imagesDir run once, in order, on first use of the
 * object.
 */
package cn.obsavan.toolutils.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.TextPaint
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.os.Looper
import androidx.annotation.ColorInt
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import java.io.File
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ImageUtils {

    /**
     * The value is thrown away; the call runs only for its side effect on first use.
     */
    init {
        // 提前访问缓存目录
        Utils.getApp().cacheDir.absolutePath
    }

    /**
     * Ends with a slash so an 'img:' name can be appended directly, e.g. 'a.png' gives
     * '<filesDir>/images/a.png'.
     */
    @JvmField
    val imagesDir = "${Utils.getApp().filesDir}/images/"

    /**
     * The results are unused; these lookups just run once on first access.
     */
    init {
        ScreenUtils.getScreenWidth()
        ScreenUtils.getScreenHeight()
    }

    /**
     * 创建本文图片
     */
    @JvmStatic
    fun createTextBitmap(bg_Color: Int, tColor: Int, text: String): Bitmap {
        val textPaint: TextPaint = TextPaint()
        textPaint.textSize = 10f
        textPaint.color = tColor
        // The measured width is rounded up, e.g. 23.2 px becomes 24, and is at least 1 so empty
        // text still gives a valid bitmap.
        val width: Int = ceil(textPaint.measureText(text).toDouble()).toInt().coerceAtLeast(1)
        val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        // The height spans the font box from top to bottom, and drawing at y = |ascent| places the
        // baseline low enough that tall glyphs are not cut off.
        val height: Int =
            ceil(abs(fontMetrics.bottom).toDouble() + abs(fontMetrics.top)).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(bg_Color)
        val canvas = Canvas(bitmap)
        canvas.drawText(text, 0f, abs(fontMetrics.ascent), textPaint)
        return bitmap
    }

    /**
     * 查找Activity
     */
    @JvmStatic
    fun findActivity(view: View?): Activity? {
        // Walks the wrapper chain through baseContext until an Activity appears; a chain that ends
        // without one, such as an application context, gives null.
        view ?: return null
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.getBaseContext()
        }
        return null
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String) {
        //当前Context
        view.setImageResource(android.R.color.black)
        val context = view.context
        // Black stays if every source fails. For 'img:', the mipmap id is tried first, then the
        // bundled png asset, and last Glide gets the raw address.
        if (url.startsWith("img:")) {
            val img = url.substring(4)
            //先检测是否存在系统中
            val resid = context.resources.getIdentifier(img, "mipmap", context.packageName)
            if (resid != 0) {
                view.setImageResource(resid)
                return
            }
            val ic = "png/" + img + ".png"
            if (AssetUtils.assetExists(context, ic)) {
                Glide.with(context).load("file:///android_asset/png/" + img + ".png").into(view)
                return
            }
            Glide.with(context).load(url).into(view)
        } else {
            val uri: String? = if (url.startsWith("file://")) {
                url
            } else null
            var bitmap: Bitmap? = null
            if (url.startsWith("data:image/")) {
                try {
                    val value = substringAfter(url, ";base64,")
                    val bitmapArray = Base64.decode(value, Base64.DEFAULT)
                    bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // DATA caches the fetched source bytes on disk.
            Glide.with(context).load(
                if (uri == null) {
                    if (bitmap != null) bitmap else url
                } else uri
            )
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(view)
        }
    }

    @JvmStatic
    fun displayImage(context: Context, imageView: ImageView, url_: String): Boolean {
        // Returns false only when an 'img:' name is found nowhere or an 'apk:' file is missing;
        // every other branch, including an address matching none, returns true whether or not
        // loading later works.
        val url = url_.trim()
        var isFind = true
        if (url.startsWith("img:")) {
            val img = url.substring(4)
            // Names with a dot skip the mipmap lookup and go on to the asset png, then to the
            // images folder using the name as given.
            if (!img.contains(".")) {
                //先检测是否存在系统中
                val resid = context.resources.getIdentifier(img, "mipmap", context.packageName)
                if (resid != 0) {
                    imageView.setImageResource(resid)
                    return isFind
                }
            }
            if (AssetUtils.assetExists(context, "png/${img}.png")) {
                Glide.with(context).load("file:///android_asset/png/${img}.png").into(imageView)
                return isFind
            }
            val imagesDir = imagesDir
            val imgFile = File("$imagesDir$img")
            if (imgFile.exists()) {
                Glide.with(context).load("$imagesDir$img").into(imageView)
                return isFind
            }
            isFind = false
        } else if (url.startsWith("file")) {
            Glide.with(context).load(url).into(imageView)
        } else if (File(url).exists()) {
            // Clearing first makes the ImageView reload when the same path is set again.
            imageView.setImageURI(null)
            val file = File(url)
            imageView.setImageURI(Uri.fromFile(file))
        } else if (url.startsWith("data:image")) {
            try {
                val value = substringAfter(url, ";base64,")
                val bitmapArray =
                    Base64.decode(value ?: url, Base64.DEFAULT)
                val b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                imageView.setImageBitmap(b)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (url.startsWith("http")) {
            // "@{...}" 后缀为附加的键值
            val mapTile = substringAfterLast(url, "@{")
            val map = HashMap<String, String>()
            val imgurl = if (mapTile == null) {
                GlideUrl(url, Headers { map })
            } else {
                try {
                    val m = GsonUtils.fromJson<Map<*, *>>(
                        "{$mapTile",
                        GsonUtils.getMapType(String::class.java, Any::class.java)
                    )
                    for ((key, value) in m) {
                        map[key.toString()] = value.toString()
                    }
                    GlideUrl(
                        substringBeforeLast(url, "@{")!!,
                        Headers { map }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlideUrl(url, Headers { map })
                }
            }
            Glide.with(context).load(imgurl)
                .placeholder(R.mipmap.browser)
                .into(imageView)
        } else if (url.startsWith("apk:")) {
            System.currentTimeMillis()
            val appIconPath = url.substring(4)
            val apkFile = File(appIconPath)
            // The icon is read off the main thread and set on Main. sourceDir and publicSourceDir
            // must point at the archive so loadIcon can read its resources. A parse failure yields
            // null, which clears the image.
            if (apkFile.exists()) {
                GlobalScope.launch {
                    // 读取安装包图标
                    val apkPath = url.substring(4)
                    val packageManager = context.packageManager
                    val icon = packageManager.getPackageArchiveInfo(apkPath, 0)?.applicationInfo?.let {
                        it.sourceDir = apkPath
                        it.publicSourceDir = apkPath
                        it.loadIcon(packageManager)
                    }
                    withContext(Dispatchers.Main) {
                        imageView.setImageDrawable(icon)
                    }
                }
            } else {
                isFind = false
            }
        } else if (url.startsWith("t:")) {
            //生成自定义 首字文字颜色图标
            try {
                // For e.g. 't:A#FF0000', the label is the text between ':' and '#' and the
                // background is '#FF0000'; isLightColor picks which of two text colors is used. A
                // bad color string throws and is only printed.
                var ktext = substringBetween(url, ":", "#")
                if (ktext == null) ktext = ""
                val backgroundHexString = "#" + substringAfter(url, "#")
                val backgroundColor = Color.parseColor(backgroundHexString)
                val textColor = if (ColorUtils.isLightColor(backgroundColor)) ColorUtils.getColor(R.color.name) else ColorUtils.getColor(
                    R.color.bai
                )
                imageView.setImageBitmap(createTextBitmap(backgroundColor, textColor, ktext))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return isFind
    }

    /**
     * 着色
     */
    @JvmStatic
    fun setTint(view: View?, @ColorInt color: Int) {
        // Views of other types, and null, are left untouched.
        if (view is ImageView) {
            view.imageTintList = ColorStateList.valueOf(color)
        } else if (view is TextView) {
            view.setTextColor(color)
        }
    }

    /**
     * 设置获取焦点后背景
     */
    @JvmStatic
    fun setSelectableBackground(v: View) {
        val outValue = TypedValue()
        // Resolves the theme attribute to a resource id, then reads that attribute through it; the
        // TypedArray is recycled once the drawable is taken.
        v.context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
        val attrs = intArrayOf(R.attr.selectableItemBackground)
        val typedArray = v.context.theme.obtainStyledAttributes(outValue.resourceId, attrs)
        val backgroundDrawable = typedArray.getDrawable(0)
        typedArray.recycle()
        v.background = backgroundDrawable
    }

    /**
     * 隐藏键盘
     */
    @JvmStatic
    fun hideKeyboard(context: Context, view: View?) {
        if (view == null) return
        // Off the main thread, the work is posted to the view, which runs it on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                val input_methodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                input_methodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            view.post(KeyboardRunnable(context, view))
        }
    }

    /**
     * Uses the view's own context.
     */
    @JvmStatic
    fun hideKeyboardFromView(context: View) {
        hideKeyboard(context.context, context)
    }

}
