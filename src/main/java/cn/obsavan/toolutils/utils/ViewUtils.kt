/*
 * Groups view helpers into one singleton: drawing text onto a bitmap, walking a view's context
 * chain to its Activity, tinting, selectable backgrounds, soft-keyboard toggling and image
 * loading. The two image methods pick a loader from the prefix of a source string: an "img:"
 * mipmap or asset name, a file path or URI, inline base64 data, an http URL with optional JSON
 * headers after "@{", an APK's icon, or a text badge. Most loads go through Glide into the
 * ImageView. When caching is on, an http image is saved as a PNG under imageCachePath, and
 * setImageView later shows that file by path.
 */
package cn.obsavan.toolutils.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.text.TextPaint
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import cn.obsavan.mbrowser.R

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.math.abs
import kotlin.math.ceil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ViewUtils {
    /**
     * Folder for PNG copies of http images when caching is on; setImageView appends the link's MD5
     * hex and ".img.tmp". Both paths are built once, from the application context, when the object
     * is first used.
     */
    var imageCachePath = Utils.getApp().cacheDir.absolutePath + "/image/"


    /**
     * Folder searched by setImageView for an "img:" name that matches neither a mipmap nor a png
     * asset; the name is appended as is.
     */
    var imagesDirPath = Utils.getApp().filesDir.toString() + "/images/"

    /**
     * Both results are discarded; the calls only run once, when the object is first touched.
     */
    init {
        ScreenUtils.getScreenWidth()
        ScreenUtils.getScreenHeight()
    }


    /**
     * Draws value on one line over a bitmap filled with color. Width is the measured text width
     * rounded up and forced to at least 1, so an empty string still gives a valid bitmap. Height
     * is |top| + |bottom| of the font metrics rounded up; a measured width of 23.2 becomes 24 px.
     */
    fun createTextBitmap(color: Int, value: String, textSize: Int, textColor: Int): Bitmap {
        val textPaint = TextPaint()
        textPaint.textSize = textSize.toFloat()
        textPaint.color = textColor
        val w = ceil(textPaint.measureText(value).toDouble()).toInt().coerceAtLeast(1)
        val fm = textPaint.fontMetrics
        val h = ceil(abs(fm.bottom).toDouble() + abs(fm.top)).toInt()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // color 作为文字的背景色
        bitmap.eraseColor(color)
        val canvas = Canvas(bitmap)
        // Putting the baseline at |ascent| places the tops of the glyphs at the bitmap's top edge.
        canvas.drawText(value, 0f, abs(fm.ascent), textPaint)
        return bitmap
    }

    /**
     * Unwraps ContextWrapper layers through baseContext until an Activity appears. Returns null
     * for a null view, or when the chain reaches a context that is not a ContextWrapper.
     */
    fun getActivity(view: View?): Activity? {
        if (view == null) return null
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun findTextView(mv: View, rid: Int): TextView? {
        val `val` = mv.findViewById<View>(rid)
        // Null when no view has that id; a found view that is not a TextView throws
        // ClassCastException.
        return `val`?.let { it as TextView }
    }

    /**
     * An ImageView gets an image tint and a TextView gets a text color; any other view, or null,
     * is left unchanged.
     */
    fun tintView(view: View?, color: Int) {
        if (view is ImageView) {
            view.imageTintList = ColorStateList.valueOf(color)
        } else if (view is TextView) {
            view.setTextColor(color)
        }
    }

    /**
     * Resolves selectableItemBackground from the theme to a resource id, then reads the drawable
     * from a styled array; the array is recycled once the drawable has been read.
     */
    fun setSelectableBackground(view: View) {
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
        val attrs = intArrayOf(R.attr.selectableItemBackground)
        val typedArray = view.context.theme.obtainStyledAttributes(outValue.resourceId, attrs)
        val backgroundResource = typedArray.getDrawable(0)
        typedArray.recycle()
        view.background = backgroundResource
    }

    fun toggleSoftInput(context: Context, view: View?, hidden: Boolean) {
        if (view == null) return

        // 不在主线程时交给 view 在主线程中执行
        if (!ThreadUtils.isMainThread()) {
            view.post { toggleSoftInput(context, view, hidden) }
            return
        }

        try {
            if (hidden) {
                val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } else {
                // Handler() binds to the current looper, which is the main one here. The 20 ms
                // delay lets requestFocus run before the keyboard is asked to show.
                val handler = Handler()
                handler.postDelayed({
                    view.requestFocus()
                    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }, 20)
            }
        } catch (e: Exception) {
            // Failures are printed and swallowed, so a caller never sees an exception from this
            // method.
            e.printStackTrace()
        }
    }

    fun toggleViewSoftInput(view: View, hidden: Boolean) {
        toggleSoftInput(view.context, view, hidden)
    }

    fun setViewVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }


/**
 * Picks a Glide source from the string's prefix and always ends by loading into imageView, except
 * when a mipmap matches.
 */
fun loadImage(imageView: ImageView, src: String) {
        // Black shows until Glide delivers, so a stale image from an earlier call is not left
        // visible.
        imageView.setImageResource(android.R.color.black)
        val context = imageView.context
        val glideBuilder: RequestBuilder<*>
        if (src.startsWith("img:")) {
            val resPath = src.substring(4)
            // getIdentifier returns 0 when no mipmap has that name, which moves the lookup on to
            // the png assets.
            val resId = context.resources.getIdentifier(resPath, "mipmap", context.packageName)
            if (resId != 0) {
                imageView.setImageResource(resId)
                return
            }
            val assetFile = "png/" + resPath + ".png"
            val assets = context.assets
            var isFileExist = false
            try {
                // The directory part of assetFile is listed, and that listing is scanned for the
                // file name.
                val dir = substringBefore(assetFile, "/")
                val name: String
                if (dir == null) {
                    name = assetFile
                } else {
                    name = substringAfterLast(assetFile, "/")!!
                }
                val fileNames = assets.list(dir ?: "")!!
                for (fileName in fileNames) {
                    // trim removes control characters and spaces, characters up to ' ', from the
                    // name being compared.
                    if (fileName == name.trim { it <= ' ' }) {
                        isFileExist = true
                        break
                    }
                }
            } catch (ignore: IOException) {
                ignore.printStackTrace()
            }
            if (isFileExist) {
                glideBuilder = Glide.with(context).load("file:///android_asset/png/" + resPath + ".png")
            } else {
                // With no matching asset, the whole "img:" string is handed to Glide as the model.
                glideBuilder = Glide.with(context).asDrawable().load(src)
            }
        } else {
            var uri: String? = null
            if (src.startsWith("file://")) uri = src
            var bitmap: Bitmap? = null
            if (src.startsWith("data:image/")) {
                try {
                    val imgStr = substringAfter(src, ";base64,")
                    val data = Base64.decode(imgStr, Base64.DEFAULT)
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            val request = Glide.with(context).asDrawable().load(if (uri == null) if (bitmap == null) src else bitmap else uri)
            glideBuilder = request.diskCacheStrategy(DiskCacheStrategy.DATA)
        }
        glideBuilder.into(imageView)
    }

/**
 * Returns false only when an "img:" name resolves to nothing, or when an "apk:" path does not
 * exist. Every other case returns true, including decoding failures and unrecognised strings.
 */
fun setImageView(context: Context, imageView:ImageView, url: String, cachedImage:Boolean): Boolean {
        var imgUrl = url
        imgUrl = imgUrl.trim { it <= ' ' }
        if (imgUrl.startsWith("img:")) {
            val resPath = imgUrl.substring(4)
            // A name containing a dot skips the mipmap lookup, since resource names cannot contain
            // one.
            if (!resPath.contains(".")) {
                val resId = context.resources.getIdentifier(resPath, "mipmap", context.packageName)
                if (resId != 0) {
                    imageView.setImageResource(resId)
                    return true
                }
            }
            if (AssetUtils.assetExists(context, "png/$resPath.png")) {
                Glide.with(context).load("file:///android_asset/png/$resPath.png").into(imageView)
                return true
            }
            val file = imagesDirPath + resPath
            if (File(file).exists()) {
                Glide.with(context).load(imagesDirPath + resPath).into(imageView)
                return true
            }
            return false
        }
        if (imgUrl.startsWith("file")) {
            val glideBuilder = Glide.with(context).load(imgUrl)
            glideBuilder.into(imageView)
            return true
        } else if (File(imgUrl).exists()) {
            // Clearing first makes ImageView reload even when the same URI was set before.
            imageView.setImageURI(null)
            val uri = Uri.fromFile(File(imgUrl))
            imageView.setImageURI(uri)
            return true
        } else {
            var bitmap: Bitmap? = null
            if (imgUrl.startsWith("data:image")) {
                try {
                    val imgStr = substringAfter(imgUrl, ";base64,")
                    // If no ";base64," marker yields a substring, the whole string is decoded
                    // instead.
                    val data = Base64.decode(imgStr ?: imgUrl, Base64.DEFAULT)
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return true
                }
            } else if (imgUrl.startsWith("http")) {
                // 加载url类型的图片，并根据配置是否进行图片缓存
                val headerJson = substringAfterLast(imgUrl, "@{")
                val headers: MutableMap<String, String> = HashMap()
                var glideUrl: GlideUrl
                if (headerJson == null) {
                    glideUrl = GlideUrl(imgUrl, Headers { headers })
                } else {
                    try {
                        val json = "{" + headerJson
                        val mapType: Type = GsonUtils.getMapType(
                            String::class.java,
                            String::class.java
                        )
                        val headers2: Map<String, String> =
                            GsonUtils.getGson().fromJson(json, mapType)
                        for (entry in headers2.entries) {
                            headers[entry.key] = entry.value
                        }
                        glideUrl = GlideUrl(substringBefore(imgUrl, "@{"), Headers { headers })
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                        // If the JSON fails to parse, the full string, including the "@{" suffix,
                        // becomes the URL, and no headers are sent.
                        glideUrl = GlideUrl(imgUrl, Headers { headers })
                    }
                }
                if (cachedImage) {
                    // 以链接的 MD5 作为缓存文件名
                    var md5 = ""
                    try {
                        var text = imgUrl
                        if (text.isEmpty()) {
                            text = "0"
                        } else if (text.length > 10240) {
                            text = text.substring(0, 10240)
                        }
                        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charset.forName("UTF-8")))
                        val hex = StringBuilder(digest.size * 2)
                        for (b in digest) {
                            val v = b.toInt() and 0xff
                            // Pads single-digit bytes, so 0x0a becomes "0a" and the hex string is
                            // always two characters per byte.
                            if (v < 16) {
                                hex.append("0")
                            }
                            hex.append(Integer.toHexString(v))
                        }
                        md5 = hex.toString()
                    } catch (e1: NoSuchAlgorithmException) {
                        e1.printStackTrace()
                    } catch (e1: UnsupportedEncodingException) {
                        e1.printStackTrace()
                    }
                    val tempPath = imageCachePath + md5 + ".img.tmp"
                    // On the first call the image is downloaded, written as PNG and shown. On
                    // later calls the file exists, and the recursive call shows it through the
                    // existing-path branch.
                    if (!File(tempPath).exists()) {
                        val request = Glide.with(context)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .load(glideUrl)
                        request.into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val baos = ByteArrayOutputStream()
                                val options = 100
                                // PNG is lossless, so the quality value has no effect.
                                resource.compress(Bitmap.CompressFormat.PNG, options, baos)
                                val isBm = ByteArrayInputStream(baos.toByteArray())
                                // The write runs inside Glide's callback, before the bitmap is
                                // shown.
                                FileIOUtils.writeFileFromIS(tempPath, isBm)
                                ThreadUtils.runOnUiThread { imageView.setImageBitmap(resource) }
                            }

                            // Nothing is done on clear, so the bitmap that was set stays in the
                            // view.
                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                        return true
                    }
                    return setImageView(context, imageView, tempPath, cachedImage)
                }
                val request = Glide.with(context).asDrawable().load(glideUrl)
                val glideBuilder = request.placeholder(R.mipmap.browser)
                glideBuilder.into(imageView)
                return true
            } else if (imgUrl.startsWith("apk:")) {
                System.currentTimeMillis()
                val path = imgUrl.substring(4)
                if (File(path).exists()) {
                    // The APK archive is parsed in a coroutine on GlobalScope, and the icon is
                    // posted back to the UI thread.
                    GlobalScope.launch {
                        val packageManager = context.packageManager
                        val packInfo =
                            packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                        var drawable: Drawable? = null
                        if (packInfo != null) {
                            val appInfo = packInfo.applicationInfo!!
                            // Pointing both source dirs at the archive lets loadIcon read the icon
                            // from the uninstalled file.
                            appInfo.sourceDir = path
                            appInfo.publicSourceDir = path
                            try {
                                drawable = appInfo.loadIcon(packageManager)
                            } catch (e: OutOfMemoryError) {
                                e.toString()
                            }
                        }
                        // A null drawable, from an unparsable archive or an OutOfMemoryError,
                        // clears the image.
                        ThreadUtils.runOnUiThread { imageView.setImageDrawable(drawable) }
                    }
                    return true
                } else {
                    return false
                }
            } else if (imgUrl.startsWith("t:")) {
                try {
                    // The "t:" form is text between ":" and "#", then a colour after "#". For
                    // example, "t:AB#FF0000" draws "AB" on a red background.
                    val between = substringBetween(imgUrl, ":", "#")
                    val text = between ?: ""
                    val color = ColorUtils.string2Int("#" + substringAfter(imgUrl, "#"))
                    bitmap = createTextBitmap(
                        color,
                        text, 10,
                        ColorUtils.getColor(
                            if (ColorUtils.isLightColor(color)) R.color.name else R.color.bai
                        )
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return true
                }
            } else {
                // Unrecognised strings leave the view as it is, but still report success.
                return true
            }
            try {
                imageView.setImageBitmap(bitmap)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return true
        }
    }

}
