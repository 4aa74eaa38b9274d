/*
 * Turns image source strings into ImageView content and draws text into bitmaps. setImageView
 * picks a loader from the string's prefix, checked in a fixed order: img:, file, an existing local
 * path, data:image, http, apk: and t:. Remote images can carry extra request headers and can be
 * kept as PNG files in the cache folder. A cached file is then shown on a later call through the
 * local path branch. The t: branch draws its label with createTextBitmap.
 */
package cn.obsavan.toolutils.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Base64
import android.widget.ImageView
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ResUtils {
    /**
     * getIdentifier gives 0 when no id resource with this name exists in the app's package.
     */
    fun getIdRes(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    /**
     * 基于文字生成图片的方法
     *
     * @param pixelColor 图片背景颜色
     * @param text       要生成图片的文字
     * @param textSize   文字大小
     * @param textColor  文字颜色
     * @return bitmap    生成好的图片
     */
    fun createTextBitmap(
        pixelColor: Int,
        text: String,
        textSize: Int,
        textColor: Int
    ): Bitmap? {
        //创建一个textPaint
        val textPaint = TextPaint()
        textPaint.textSize = textSize.toFloat()
        textPaint.color = textColor
        //得到使用该paint写上text的时候,像素的长度
        val textWidth = Math.ceil(textPaint.measureText(text).toDouble()).toInt().coerceAtLeast(1)
        val fontMetrics = textPaint.fontMetrics
        //文字高度
        val textHeight =
            Math.ceil(Math.abs(fontMetrics.bottom).toDouble() + Math.abs(fontMetrics.top)).toInt()
        val bitmap = Bitmap.createBitmap(
            textWidth, textHeight,
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(pixelColor)
        val canvas = Canvas(bitmap)
        // Drawing at a baseline of |ascent| keeps the tallest glyphs below the bitmap's top edge.
        canvas.drawText(text, 0f, Math.abs(fontMetrics.ascent), textPaint)
        return bitmap
    }
    /**
     * Returns false only when an img: name is found neither as a mipmap nor as an asset, when the
     * apk: file is missing, or when the data:image or t: branch throws. Any string that matches no
     * prefix also returns true, with the view left untouched.
     */
    fun setImageView(context: Context, imageView: ImageView, url: String,cache: Boolean): Boolean {
        var res=0
        val imgUrl = url.trim()
        if (imgUrl.startsWith("img:")){
            val name = imgUrl.substring(4)
            // A mipmap with the same name is preferred over a PNG under assets/png with that name.
            res = context.resources.getIdentifier(name,"mipmap",context.packageName)
            if(res!=0){
                imageView.setImageResource(res)
                return true
            }

            if(AssetUtils.assetExists(context,"png/" + imgUrl.substring(4) + ".png")){
                Glide.with(context).load("file:///android_asset/png/" + imgUrl.substring(4) + ".png").into(imageView)
                return true
            }else{
                return false
            }
        }else if(imgUrl.startsWith("file")){
            Glide.with(context).load(imgUrl).into(imageView)
        }else if(File(imgUrl).exists()){
            Glide.with(context).load("file://${imgUrl}").into(imageView)
        }else if(imgUrl.startsWith("data:image")){
            try {
                val b64 = substringAfter(imgUrl,";base64,")
                // When substringAfter gives null, the whole string is decoded instead; invalid
                // Base64 makes Base64.decode throw, and false is returned.
                val src = Base64.decode(b64?:imgUrl,Base64.DEFAULT)
                val bmp = BitmapFactory.decodeByteArray(src,0,src.size)
                imageView.setImageBitmap(bmp)
            }catch (e: Exception){
                e.printStackTrace()
                return false
            }
        }else if(imgUrl.startsWith("http")){

            val urlEx = substringAfterLast(imgUrl,"@{")
            val extraUrl = hashMapOf<String,String>()
            var simple: GlideUrl?
            if(urlEx==null){
                simple = GlideUrl(imgUrl, Headers { extraUrl })
            }else{
                try {
                    // The split removed the opening brace, so it is put back before Gson parses
                    // the text as a String to String map.
                    val json = "{$urlEx"
                    val type = GsonUtils.getMapType(String::class.java, String::class.java)
                    val mjson: Map<String, String> = GsonUtils.getGson().fromJson(json, type)
                    for ((key, value) in mjson) {
                        extraUrl[key] = value
                    }
                    simple = GlideUrl(substringBefore(imgUrl,"@{"), Headers { extraUrl })
                }catch (e: Exception){
                    e.printStackTrace()
                    // If the JSON cannot be parsed, the full string, suffix included, is used as
                    // the URL with no headers.
                    simple = GlideUrl(imgUrl, Headers { extraUrl })
                }
            }
            if(cache){
                //以url的md5作为缓存文件名
                var path = ""
                // The MD5 covers the whole string including any header suffix, so the same image
                // with different headers is cached under different names.
                val bytes = imgUrl.toByteArray()
                var digest: ByteArray? = null
                if (bytes.isNotEmpty()) {
                    try {
                        val md = MessageDigest.getInstance("MD5")
                        md.update(bytes)
                        digest = md.digest()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                }
                if (digest != null && digest.isNotEmpty()) {
                    val chars = CharArray(digest.size shl 1)
                    var j = 0
                    for (b in digest) {
                        // Each digest byte becomes two uppercase hex digits; for the byte 0xA7,
                        // toInt() gives -89, -89 shr 4 and 0xf gives 10 (A) and -89 and 0xf gives
                        // 7, so 16 bytes give 32 characters.
                        chars[j++] = "0123456789ABCDEF"[b.toInt() shr 4 and 0xf]
                        chars[j++] = "0123456789ABCDEF"[b.toInt() and 0xf]
                    }
                    path = String(chars)
                }
                val imgPath = Utils.getApp().cacheDir.absolutePath + "/image/" + path + ".img.tmp"
                // When the cache file already exists, the call below runs setImageView again with
                // that path, and it is handled by the local file branch.
                if (!File(imgPath).exists()){
                    Glide.with(context)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(simple)
                        .into(object : CustomTarget<Bitmap>() {
                            // Glide hands over the bitmap; it is written to the cache path as
                            // lossless PNG and also shown in the view.
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val stream = ByteArrayOutputStream()
                                resource.compress(Bitmap.CompressFormat.PNG,100,stream)
                                val inputStream = ByteArrayInputStream(stream.toByteArray())
                                FileIOUtils.writeFileFromIS(imgPath,inputStream)
                                ThreadUtils.runOnUiThread{
                                    imageView.setImageBitmap(resource)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {

                            }

                        })
                    // Returns true as soon as the request is queued, before the image arrives or
                    // the file is written.
                    return true
                }else{
                    return setImageView(context,imageView,imgPath,cache)
                }
            }else {
                // Without caching, Glide loads the image straight into the view and shows
                // R.mipmap.x until it arrives.
                Glide.with(context).load(simple).placeholder(R.mipmap.x).into(imageView)
                return true
            }
        }else if(imgUrl.startsWith("apk:")) {
            val pf = imgUrl.substring(4)
            if(File(pf).exists()){
                // The archive is parsed off the caller's thread, and only setting the drawable is
                // posted to the UI thread; the method returns true before the icon is loaded.
                GlobalScope.launch {
                    var drawable: Drawable? = null
                    var info: PackageInfo?=null
                    val pm = context.packageManager
                    info = pm.getPackageArchiveInfo(pf, PackageManager.GET_ACTIVITIES)
                    if (info != null) {
                        val appInfo: ApplicationInfo = info!!.applicationInfo!!
                        /**
                         * 获取apk包的绝对路径
                         */
                        appInfo.sourceDir = pf
                        appInfo.publicSourceDir = pf

                        try {
                            drawable = appInfo.loadIcon(pm)
                        } catch (e: OutOfMemoryError) {

                            e.toString()
                        }
                    }
                    ThreadUtils.runOnUiThread {
                        imageView.setImageDrawable(drawable)
                    }
                }
                return true
            }else{
                return false
            }
        }else if(imgUrl.startsWith("t:")){
            try {
                // The label is the text between ":" and "#", and the background color comes from
                // the text after "#"; a color string that cannot be read throws, and false is
                // returned.
                val text = substringBetween(imgUrl, ":", "#") ?: ""
                val color = ColorUtils.string2Int("#" + substringAfter(imgUrl, "#"))
                val bitmap = createTextBitmap(
                    pixelColor = color,
                    textSize = 10,
                    text = text,
                    textColor = if (ColorUtils.isLightColor(color)) ColorUtils.getColor(R.color.name) else ColorUtils.getColor(android.R.color.white)
                )
                imageView.setImageBitmap(bitmap)
            }catch (e: Exception){
                e.printStackTrace()
                return false
            }
        }
        // Reached by the file, local path, data:image and t: branches after they set the image,
        // and by strings that match no prefix.
        return true
    }
}
