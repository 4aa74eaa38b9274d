/*
 * Lists resources captured from a web page, read as JSON from the temporary text that tempUrl
 * names, and filters them by a category tab. loadParams reads the default tab, the temp key and
 * page references from its params, then always calls loadResources. loadResources clears the list,
 * marks the tab, parses the JSON and adds one ResItem for each resource that passes the filter.
 * Each resource is classified by the prefix of its fileType into type2 1 to 4, and resources
 * carrying an ad rule are struck through outside the ad tab.
 */
package cn.obsavan.page.extend

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import cn.obsavan.page.local.LocalVueFrame
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.toIntValue
import com.google.gson.Gson
import app.list.DataItem
import com.google.gson.reflect.TypeToken
import app.action2.UrlRouter
import app.ui.MultiLambda

class WebResListView constructor(
    context: Context,
    attrs: AttributeSet?,
) : LocalVueFrame(context, attrs) {
    lateinit var listView: ListView
    lateinit var tagListView: TagListView

    /**
     * Key passed to UrlRouter.resolveTempText to get the JSON; it stays empty until a "tmp" param
     * sets it.
     */
    @JvmField
    var tempUrl = ""
    /**
     * The last tab shown; every call to loadResources overwrites it.
     */
    var defDisplayPage = 0

    /**
     * All params are applied in order before loading, so "type" and "tmp" take effect wherever
     * they appear; "lp", "page" and empty keys go to MultiLambda on the current web page.
     */
    override fun loadParams(list: ArrayList<OItem>?) {
        if(list!!.isEmpty()) return
        list.forEach { item ->
            when(item.a) {
                "type" -> defDisplayPage = toIntValue(item.v)
                "lp", "page", "" ->
                    App.withWebPage { MultiLambda(item, this@WebResListView, 20).invoke(this) }

                "tmp" -> {
                    tempUrl = item.v
                }
            }
        }

        loadResources(defDisplayPage)
    }

    @SuppressLint("SetTextI18n")
    fun loadResources(type: Int) {
        defDisplayPage = type

        // The list is cleared before parsing, so a parse failure leaves it empty or holding only
        // the items added before the failure.
        listView.clearItems()

        App.runOnUi {
            tagListView.setSelected(type)
        }
        try {
            val tmpStr = UrlRouter.resolveTempText(tempUrl)

            val resListTypeToken = object :
                TypeToken<List<WebResItem>>() {}

            val list = Gson().fromJson<List<WebResItem>>(tmpStr, resListTypeToken.type)
            list?.forEach { item ->
                val configItem = ResItem()

                // Classification by fileType prefix: video or audio is 1, image is 2 (using the
                // url itself as the image), application is 3, and anything else is 4.
                when {
                    item.fileType.startsWith("video") || item.fileType.startsWith("audio") -> {
                        configItem.type2 = 1
                        configItem["img"] = "img:shiping"
                    }
                    item.fileType.startsWith("image") -> {
                        configItem.type2 = 2

                        // set image to url
                        configItem["img"] = item.url
                    }
                    item.fileType.startsWith("application") -> {
                        configItem.type2 = 3
                        configItem["img"] = "img:wenjian_jiaoben"
                    }
                    else -> {
                        configItem.type2 = 4
                        configItem["img"] = "img:browser"
                    }
                }

                configItem.adReg = item.adReg

                // 1-视频/音频, 2-图片, 3-application, 4-其它, 5-广告资源 (only items with an ad rule)
                if (type == 5 && configItem.adReg == null) return@forEach
                // Tab 5 keeps only items with an ad rule, tabs 1 to 4 keep items whose type2
                // matches, and a type of 0 or below keeps all. For example, tab 2 keeps
                // "image/png" and skips "video/mp4"; a positive tab other than 1 to 5 keeps
                // nothing.
                if (type != 5 && type >= 1 && configItem.type2 != type) return@forEach

                var tmpName = ""
                val fileType = item.fileType
                // A non-blank fileType is shown in green before the url, for example "image/png"
                // followed by the url.
                if (!fileType.isNullOrEmpty() && fileType.replace(Regex("\\s"), "").replace(" ", "").isNotEmpty()) {
                    tmpName = "<font color=\"#008500\">${item.fileType}  </font> "
                }
                tmpName += item.url
                configItem.setName(tmpName)
                configItem["url"] = item.url

                // Outside tab 5, items with an ad rule stay visible, but their name is wrapped in
                // del so it shows struck through.
                if (!(type == 5) && configItem.adReg != null) {
                    configItem.setName("<del>${configItem.getName2()}</del>")
                }

                listView.addItem(configItem)
            }
        } catch (e: Exception) {
            // A failure in resolving, parsing or adding is printed and ends the loop; items
            // already added stay in the list.
            e.printStackTrace()
        }
    }

    /**
     * Row model: type2 holds the category from 1 to 4, and adReg holds the matched ad rule, if
     * any.
     */
    class ResItem: DataItem(){
        var type2 = 0
        var adReg: AdReg? = null

        /**
         * Returns "" when the "url" value is missing or is not a String.
         */
        fun getUrl(): String {
            val url = values["url"]
            return if (url is String) {
                url
            } else ""
        }
    }
}
