package cn.obsavan.extend.studio.mk._list.LieBiao

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.StringResolver
import cn.obsavan.extend.jian.ExtendFunctionLibrary
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBeforeLast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import com.google.android.material.card.MaterialCardView
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import app.action2.UrlRouter
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.files.UrlUtils
import com.blankj.utilcode.util.GsonUtils

class ListImageAdapter(
    layoutResId: Int,
    data: MutableList<QmDataItem>?,
) : BaseQuickAdapter<QmDataItem, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Request headers for network images, shared by all rows; null until the first network image,
     * when defaults are created, and suffix headers from any URL are merged in and stay for later
     * rows.
     */
    @JvmField
    var headers : HashMap<String,Any>? = null
    /**
     * Relative image URLs are resolved against this when it is non-empty.
     */
    var baseUrl = ""

    var appId:Long = 0

    /**
     * Only takes effect together with a positive maxWidth; otherwise the fixed
     * imageWidth/imageHeight sizing is used.
     */
    var autoHeight = false

    /**
     * Fixed sizes in pixels, 0 meaning unset; imageHeight is also overwritten with each height
     * measured in auto-height mode.
     */
    var imageWidth = 0
    var maxWidth = 0
    var imageHeight = 0
    /**
     * Applied as the radius of a MaterialCardView that directly wraps an ImageView.
     */
    var cornerRadius = 0

    // Set when headers were made here as defaults, whose Host and referer belong to each image.
    private var hostDefaults = false

    /**
     * Any exception stops the remaining entries of this item, but the rest of the list still
     * binds.
     */
    override fun convert(holder: BaseViewHolder, item: QmDataItem) {
        try {
            fillViews(holder, item)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun fillViews(holder: BaseViewHolder, item: QmDataItem) {
        for (entry in item.datas) {
            var value = UrlRouter.resolveTempText(entry.value)
            // The entry key must equal a view id name in the row layout; getIdentifier returns 0
            // when no such id exists, and a view that is not found is skipped.
            val viewId = context.resources.getIdentifier(entry.key, "id", context.packageName)
            val view: View? = holder.getView<View>(viewId)
            if(view == null)continue
            // Marks which item the view now shows, so a late image load for an earlier item
            // leaves it alone.
            view.setTag(R.id.TAG, item)

            // The "0" check uses the raw entry value, not the resolved text.
            if(value.trim().isEmpty() || entry.value == "0"){
                view.visibility = View.GONE
                continue
            }else{
                view.visibility = View.VISIBLE
            }

            if(value.isNullOrEmpty())continue
            // Spaces are removed from plain values such as URLs, but kept when the text holds font
            // markup, whose attribute needs its space.
            if(!value.contains("<font color"))
                value = value.replace(" ","")
            if(value.isEmpty())continue

            when(view){
                is ImageView -> {
                    // The literal text "null" is treated as no image.
                    if(value.isNullOrEmpty() || value == "null") continue

                    val card = if(view.parent is MaterialCardView) view.parent as MaterialCardView
                    else null
                    card?.radius = cornerRadius.toFloat()
                    // A solid color placeholder replaces whatever a recycled view last showed
                    // until the load finishes.
                    view.setImageResource(R.color.xian)

                    var glideSourceBase64:Bitmap? = null

                    var glideSourceApp2Res:String? = null
                    var glideSourceHttp:GlideUrl? = null
                    if(value.startsWith("res://")){
                        value = "${AppData.extendsDirOf(appId)}res/${value.substring(6)}"
                        value = "file://$value"
                    }else if(value.startsWith("data://")){
                        value = "${AppData.extendsDirOf(appId)}data/${value.substring(7)}"
                        value = "file://$value"
                    }else if(value.startsWith("cache://")){
                        value = "${App.getSettings().library.path(appId, ExtendFunctionLibrary.PATH.CACHE,
                            value.substring(8))}"
                        value = "file://$value"
                    }
                    // If decoding fails, all three sources stay null and Glide is given null.
                    if(value.startsWith("data:image/")){
                        try {
                            val base64ImageData = value.substringAfter(";base64,")
                            val decodedBytes = Base64.decode(base64ImageData, Base64.DEFAULT)
                            glideSourceBase64 = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                    else if(value.startsWith("file://")){
                        glideSourceApp2Res = value
                    }
                    else{
                        // Also reached for schemes other than the ones above, which are passed on
                        // to UrlUtils.resolveUrl.
                        if(baseUrl.isNotEmpty()){
                            value = UrlUtils.resolveUrl(value,baseUrl)
                        }

                        /**
                         * 设置默认值
                         */
                        if(headers == null){
                            // Defaults are created only while headers is null: each request then
                            // gets its own image's host as Host and referer (imageHeaders). Later
                            // items reuse and add to the same map.
                            headers = HashMap()
                            hostDefaults = true
                        }

                        //设置 User-Agent
                        if(headers?.containsKey("User-Agent") != true){
                            headers?.put("User-Agent",AppData.webViewCoreUa)
                        }
                        /**
                         * 分析url 网络图片链接分解
                         */
                        val headArg = value.substringAfterLast("@{")
                        if(headArg == null){
                            glideSourceHttp = GlideUrl(value, imageHeaders(value))
                        }else{
                            try {
                                // Parsed pairs go into the shared headers map, so they are also
                                // sent for every later image.
                                val map = GsonUtils.fromJson("{$headArg", GsonUtils.getMapType(String::class.java, Any::class.java)) as Map<String, Any>
                                map.forEach {
                                    headers?.put(it.key, it.value)
                                }
                                glideSourceHttp = GlideUrl(value.substringBeforeLast("@{"), imageHeaders(value.substringBeforeLast("@{")))
                            }catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                // On a parse failure the whole value, suffix included, is used as
                                // the URL.
                                glideSourceHttp = GlideUrl(value, imageHeaders(value))
                            }
                        }
                    }

                    // A decoded base64 bitmap has no source data to keep on disk (Glide fails a
                    // bitmap load that asks for it), so only the other sources use the data cache.
                    val diskCache = if(glideSourceBase64 == null) DiskCacheStrategy.DATA else DiskCacheStrategy.NONE

                    // Fixed sizing: with imageHeight 400, imageWidth 0 and maxWidth 720, the view
                    // gets height 400 and Glide decodes to 720x400; with only imageWidth set, the
                    // width is applied without an override.
                    if(!autoHeight || maxWidth <= 0){
                        if(imageHeight != 0 || imageWidth != 0){
                            if(imageHeight != 0){
                                view.layoutParams.height = imageHeight
                            }
                            if(imageWidth != 0){
                                view.layoutParams.width = imageWidth
                            }
                            if(imageHeight != 0){
                                Glide.with(context)
                                    .load(glideSourceBase64
                                        ?:glideSourceApp2Res
                                        ?:glideSourceHttp
                                    )
                                    .diskCacheStrategy(diskCache)
                                    .error(R.mipmap.pic_error)
                                    .override(imageWidth.let{ if(it == 0) maxWidth else it }, imageHeight)
                                    .into(view)
                            }else{
                                Glide.with(context)
                                    .load(glideSourceBase64
                                        ?:glideSourceApp2Res
                                        ?:glideSourceHttp
                                    )
                                    .diskCacheStrategy(diskCache)
                                    .into(view)
                            }


                        }
                        else{
                            Glide.with(context)
                                .load(glideSourceBase64
                                    ?:glideSourceApp2Res
                                    ?:glideSourceHttp)
                                .diskCacheStrategy(diskCache)
                                .into(view)
                        }
                    }else{
                        // A height measured on an earlier bind is reused, so a rebound row gets
                        // its size at once and skips the bitmap measuring pass.
                        if(item.itemHeight != 0){
                            view.layoutParams.height = item.itemHeight
                            Glide.with(context)
                                .load(
                                    glideSourceBase64
                                    ?:glideSourceApp2Res
                                    ?:glideSourceHttp
                                )
                                .diskCacheStrategy(diskCache)
                                .override(maxWidth, item.itemHeight)
                                .into(view)
                        }else{
                            // The first bind loads a bitmap only to read its size before setting
                            // the height.
                            Glide.with(context)
                                .asBitmap()
                                .load(glideSourceBase64
                                    ?:glideSourceApp2Res
                                    ?:glideSourceHttp)
                                .diskCacheStrategy(diskCache)
                                .into(object : CustomTarget<Bitmap>() {
                                    // Nothing is cleared here, so the view keeps its last image.
                                    override fun onLoadCleared(placeholder: Drawable?) {

                                    }

                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?,
                                    ) {
                                        // The view was rebound to another item meanwhile.
                                        if (view.getTag(R.id.TAG) !== item) return
                                        val height = resource.height
                                        // A bitmap 10 pixels high or less leaves the view as it
                                        // is, so the placeholder stays.
                                        if (height > 10)
                                        {
                                            view.visibility = View.VISIBLE
                                            // Scales the height to fill maxWidth: a 540x300 bitmap
                                            // with maxWidth 1080 gives 1080 / 540 * 300 = 600.
                                            val imgHeight = (maxWidth / resource.width.toFloat()) * height
                                            item.itemHeight = imgHeight.toInt()
                                            imageHeight = item.itemHeight
                                            view.layoutParams.height = item.itemHeight
                                            // A larger bitmap is loaded again, decoded at the
                                            // target size, instead of being shown at full size.
                                            if(resource.width > maxWidth && resource.height > item.itemHeight){
                                                Glide.with(context)
                                                    .load(glideSourceBase64 ?: glideSourceApp2Res ?: glideSourceHttp)
                                                    .diskCacheStrategy(diskCache)
                                                    .override(maxWidth, item.itemHeight)
                                                    .into(view)
                                            }
                                            else
                                            {
                                                view.setImageBitmap(resource)
                                            }
                                        }
                                    }

                                });
                        }

                    }
                    // The card takes the view's visibility, so it is shown along with its image.
                    view.visibility = View.VISIBLE
                    card?.visibility = view.visibility
                }
                is TextView -> {
                    // Only the title entry goes through StringResolver and gets a selection-based
                    // color.
                    if(entry.key == "标题"){
                        value = StringResolver.resolveString(value)
                    }
                    // Html.fromHtml renders font color markup and similar tags kept by the
                    // space-stripping step above.
                    view.text = Html.fromHtml(value)
                    view.visibility = View.VISIBLE
                    if(entry.key == "标题")
                    {
                        if(item.sel)
                            view.setTextColor(App.getColor(R.color.select))
                        else
                            view.setTextColor(App.getColor(R.color.name))
                    }
                }
            }
        }
    }

    /**
     * One image's request headers: a copy of headers, where under the defaults a Host or referer
     * that no "@{...}" suffix has given is the image's own host.
     */
    private fun imageHeaders(url: String): Headers {
        val map = HashMap(headers!!)
        if(hostDefaults){
            map.putIfAbsent("Host", UrlUtils.getHost(url))
            map.putIfAbsent("referer", UrlUtils.getHost(url))
        }
        @Suppress("UNCHECKED_CAST")
        return Headers { map as Map<String, String> }
    }
}
