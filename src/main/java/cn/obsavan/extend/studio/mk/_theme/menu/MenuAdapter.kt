/*
 * Binds each menu item, an EON map, to a recycled row by treating every String entry's key as the
 * name of a view id in the app package. Text views get HTML text, and a "标题" value is first
 * translated through StringResolver and cached per language tag. Image views get a picture through
 * Glide from extension paths, mipmaps, assets, files or base64 data URIs. The title color and the
 * "图标" tint come from selectedPosition, or from the item's "选中" flag when it is -1. convert reads
 * the public fields on every bind, so a change only shows after the rows are bound again.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.graphics.BitmapFactory
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate

import app.files.ViewHelper
import app.action4.EditorNodeUtils

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.StringResolver
import cn.obsavan.extend.jian.ExtendFunctionLibrary
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import cn.nr19.jian.`object`.EON

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import cn.obsavan.toolutils.utils.AssetUtils

// 扩展菜单adapter
class MenuAdapter(layoutResId: Int, data: List<Any?>) :
    BaseQuickAdapter<Any?, BaseViewHolder>(layoutResId, data as MutableList<Any?>) {
    /**
     * A value of 0 turns off selection coloring for both the title and the icon; normalTextColor
     * is used for every row that is not selected.
     */
    var selectedTextColor = 0
    var normalTextColor = 0
    /**
     * -1 switches selection to each item's own "选中" flag; the default 0 marks the first row as
     * selected.
     */
    var selectedPosition = 0 //选中的项
    /**
     * With 0 the layout size is kept; with only itemHeight set, Glide is told to load a square of
     * itemHeight by itemHeight.
     */
    var itemWidth = 0
    var itemHeight = 0
    /**
     * 0 keeps the layout's size; any other value goes through the TextView.textSize setter, which
     * takes scaled pixels.
     */
    var textSize = 0
    var appId = 0L
    /**
     * Base passed to EditorNodeUtils.resolveFilePath for image values that match none of the other
     * forms.
     */
    var basePath = ""

    override fun convert(helper: BaseViewHolder, obj: Any?) {
        // A non-null item that is not an EON makes this cast throw ClassCastException.
        val item = obj as EON?
        if (helper != null && item != null){
            //先清空标题与图标，复用的行不保留上一项的内容
            for (key in arrayOf("标题", "图标")) {
                // Keys with no matching view in this row layout are skipped.
                val view = helper.itemView.findViewById<View>(context.resources.getIdentifier(key, "id", context.packageName)) ?: continue
                // Clearing the Glide request cancels a pending load, so an image meant for the
                // previous item can't land in this reused view.
                if (view is TextView) view.text = "" else if (view is ImageView) { Glide.with(context).clear(view); view.setImageDrawable(null) }
            }
            // Only String values are bound here, so non-string entries such as the "选中" flag never
            // reach a view.
            for (entry in item.entries){
                if (entry.value is String){
                    //拿到此项
                    val subjectView = helper.getView<View>(context.resources.getIdentifier(entry.key, "id", context.packageName ))
                    var subjectValue = entry.value as String
                    if (subjectView != null && !StringUtils.isNullOrEmpty(subjectValue)){ //判断此字段存不存在
                        // Spaces are removed unless the text has font-color markup, where removing
                        // them would break the tag attribute; for example "主 页" becomes "主页", and
                        // a value made only of spaces is skipped.
                        if (!subjectValue!!.contains("<font color"))subjectValue = subjectValue.replace(Regex(" "), "")
                        if (subjectValue!!.isEmpty()){
                            continue
                        }
                        if (subjectView is TextView) { //此项为文本控件

                            if (entry.key == "标题") { //如果当前为标题，立即解析国际化字符串
                                var resolved = ""
                                if (subjectValue.isNotEmpty()) {
                                    // If the app sets no locales, the system default tag is used,
                                    // so each language gets its own cache and a language switch
                                    // never reuses old titles.
                                    var languageTags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
                                    if (languageTags.isEmpty()) languageTags = Locale.getDefault().toLanguageTag()
                                    val languageCache = StringResolver.nameCache.getOrPut(languageTags) { ConcurrentHashMap() }
                                    // The cache key is the value after spaces are removed, so the
                                    // same title is translated once per language.
                                    val cached = languageCache[subjectValue]
                                    if (cached != null) {
                                        resolved = cached
                                    } else {
                                        resolved = subjectValue.trim()
                                        // Plain text is looked up by name, then by id, then part
                                        // by part; if all of these fail the original value is
                                        // kept.
                                        if (!resolved.startsWith("str:") && !resolved.startsWith("@string/")) {
                                            val text = subjectValue.trim()
                                            resolved = StringResolver.lookupStringByName(text) ?: StringResolver.lookupStringById(text) ?: run {
                                                // 以斜杠分隔的文本逐段翻译，任一段无结果则放弃
                                                val separator = when {
                                                    text.contains('/') -> "/"
                                                    text.contains('\uff0f') -> "\uff0f"
                                                    else -> return@run null
                                                }
                                                val parts = text.split(separator)
                                                if (parts.size < 2) return@run null
                                                val translated = ArrayList<String>(parts.size)
                                                for (part in parts) {
                                                    val word = part.trim()
                                                    translated.add(StringResolver.lookupStringByName(word) ?: StringResolver.lookupStringById(word) ?: return@run null)
                                                }
                                                translated.joinToString(separator)
                                            } ?: subjectValue
                                        } else {
                                            // Values with the "str:" or "@string/" prefix go
                                            // straight to StringResolver.resolveString.
                                            resolved = StringResolver.resolveString(subjectValue)
                                        }
                                        // The result is stored even when nothing was translated,
                                        // so a missing key is not looked up again.
                                        languageCache[subjectValue] = resolved
                                    }
                                }
                                subjectValue = resolved
                            }

                            val textView = subjectView
                            // Parsed as HTML so that font-color markup shows as colored text.
                            textView.text = Html.fromHtml(subjectValue)
                            textView.visibility = View.VISIBLE

                            if (entry.key == "标题") {  //如果当前为标题
                                if (textSize != 0) textView.textSize = textSize.toFloat()
                                if (selectedTextColor != 0) { //如果设置了选中颜色
                                    if (selectedPosition != -1) { //按选中位置判断
                                        // layoutPosition is compared, so after rows move,
                                        // selectedPosition must be updated and the rows bound
                                        // again.
                                        textView.setTextColor(if (selectedPosition == helper.layoutPosition) selectedTextColor else normalTextColor)
                                    } else {
                                        textView.setTextColor(if (item!!["选中"] == true) selectedTextColor else normalTextColor)
                                    }
                                }
                            }
                        } else if (subjectView is ImageView) { //此项为图片控件
                            // The literal text "null" is treated as having no image.
                            if (!StringUtils.isNullOrEmpty(subjectValue) && subjectValue != "null") {
                                val imageView = subjectView
                                // Shows a color placeholder until the real image arrives.
                                imageView.setImageResource(R.color.xian)
                                if (itemHeight != 0) {
                                    imageView.layoutParams.height = itemHeight
                                }
                                if (itemWidth != 0) {
                                    imageView.layoutParams.width = itemWidth
                                }

                                //特殊处理
                                if (subjectValue!!.startsWith("res://")) subjectValue = "file://" + AppData.extendsDirOf(appId)+"res/" + subjectValue!!.substring(6) //扩展包中资源图片
                                else if (subjectValue!!.startsWith("data://")) subjectValue = "file://" + AppData.extendsDirOf(appId)+"data/" + subjectValue!!.substring(7) //扩展包中数据目录图片
                                else if (subjectValue!!.startsWith("cache://")) subjectValue = "file://" + App.getSettings().library.path(appId, ExtendFunctionLibrary.PATH.CACHE, subjectValue!!.substring(8)) //缓存文件夹图片
                                //特殊处理结束

                                if (subjectValue!!.startsWith("img:")) {
                                    val icon = context.resources.getIdentifier(subjectValue!!.substring(4), "mipmap", context.packageName)
                                    if (icon != 0) imageView.setImageResource(icon)
                                    else {
                                        if (AssetUtils.assetExists(context, "png/" + subjectValue!!.substring(4) + ".png" )) Glide.with(context).load("file:///android_asset/png/" + subjectValue!!.substring(4) + ".png").into(imageView)
                                        else Glide.with(context).load(subjectValue).into(imageView)
                                    }
                                } else {

                                    //加载图片

                                    //解析后的图片来源
                                    val source = EditorNodeUtils.resolveFilePath(subjectValue!!, basePath)
                                    //本地文件
                                    val filePath = if (subjectValue.startsWith("file://")) subjectValue else null

                                    //data uri 形式的 base64 图片
                                    val convertImage = if (subjectValue.startsWith("data:image/")) {
                                        //这里把data uri转成bitmap再赋值给source
                                        try {
                                            // Everything after ";base64," is decoded. If decoding
                                            // throws or gives no bitmap, convertImage is null and
                                            // loading falls back to source.
                                            val base64Data = StringUtils.substringAfter(subjectValue, ";base64,")
                                            val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
                                            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            null
                                        }
                                    } else null

                                    // With no size set there is no override and no error image;
                                    // the cache keeps only the original data.
                                    if (itemHeight == 0 && itemWidth == 0) {
                                        Glide.with(context).load(filePath ?: convertImage ?: source).diskCacheStrategy( DiskCacheStrategy.DATA).into(imageView)
                                    } else {
                                        //当图标图片高度不为0时*
                                        if (itemHeight != 0) {
                                            imageView.layoutParams.height = itemHeight
                                        }
                                        //当图标图片宽度不为0时*
                                        if (itemWidth != 0) {
                                            imageView.layoutParams.width = itemWidth
                                        }
                                        // The override width falls back to itemHeight, so height
                                        // 48 with width 0 loads at 48×48. Only this branch shows
                                        // R.mipmap.pic_error on failure; a width-only setting
                                        // loads with neither an override nor an error image.
                                        if (itemHeight != 0) Glide.with(context).load(filePath ?: convertImage ?: source).diskCacheStrategy( DiskCacheStrategy.DATA).error( R.mipmap.pic_error).override(if (itemWidth == 0) itemHeight else itemWidth, itemHeight).into(imageView) else Glide.with(context).load(filePath ?: convertImage ?: source).diskCacheStrategy( DiskCacheStrategy.DATA).into(imageView)
                                    }
                                    imageView.visibility = View.VISIBLE
                                }
                                // The icon is tinted by the same selection rule as the title,
                                // using ViewHelper.setTint.
                                if (entry.key == "图标") {  //如果当前为图标
                                    if (selectedTextColor != 0) { //如果设置了选中颜色
                                        if (selectedPosition != -1) { //按选中位置判断
                                            ViewHelper.setTint(subjectView, if (selectedPosition == helper.layoutPosition) selectedTextColor else normalTextColor)
                                        } else {
                                            ViewHelper.setTint(subjectView, if (item!!["选中"] == true) selectedTextColor else normalTextColor)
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
