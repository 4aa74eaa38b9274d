/*
 * Shows a web page's loaded resources as a list split into tabs by resource type. loadParams reads
 * the parameters, obtains a key into UrlRouter's text cache, picks a starting tab and calls
 * reload. reload resolves that key to a JSON array of WebResItem, gives each entry a type from 1
 * to 4 and adds only the entries that the selected tab allows. Typing in the search field filters
 * the list that is already built, and tapping a tag rebuilds the list for that tab. Taps on list
 * rows go to LogcatItemClickListener.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.mbrowser.R
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.StringUtils
import com.google.gson.Gson

@SuppressLint("ViewConstructor")
class FvLogcat(context: Context): LocalVueFrame(context,null) {

    lateinit var listView: ListView
    lateinit var tagListView: TagListView

    /**
     * Index of the selected tag: 0 shows every entry, 1 to 4 match ResItem.resType, and 5 shows
     * entries that a rule matched; reload updates it.
     */
    var defDisplayPage=0
    /**
     * Holds a key for UrlRouter.resolveTempText, not the JSON itself.
     */
    var tmpData=""

    init {
        inflate(context, R.layout.fv_jiazairizi,this)
        // The listener reads listView, which is only assigned further down, so it relies on no
        // text change arriving before init finishes.
        findViewById<EditText>(R.id.editRetrieval).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listView.filter(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        tagListView=findViewById(R.id.tagListView)
        tagListView.initStyle(R.layout.o_tag_bold)
        tagListView.bk_dw_selected_resId = R.drawable.bg_tag_select
        tagListView.bk_dw_selected_resId = R.drawable.bg_tag


        with(tagListView){
            val names = App.run {
                arrayOf(getString(R.string.所有), getString(R.string.媒体), getString(R.string.图片),
                    getString(R.string.脚本), getString(R.string.其它), getString(R.string.被过滤))
            }
            nColorNotSelected = App.getColor(R.color.name)
            nColorSelected = App.getColor(R.color.select)
            // Tags are added in the order of names, so a tag's click index equals the page number
            // that reload compares against resType.
            names.forEach {
                addTag(ListRow(it))
            }
            setOnItemClickListener { _, index, _ -> reload(index) }
        }


        listView=findViewById(R.id.listView)
        listView.bindList(R.layout.o_it_mini)
        // The !! throws if nAdapter is still null, so this has to stay after bindList.
        listView.nAdapter!!.setOnItemClickListener(LogcatItemClickListener(this, context))
        listView.nAdapter!!.useHtml=true

        listView.overScrollMode= View.OVER_SCROLL_NEVER
        tmpData=""
        
    }

    override fun loadParams(list: ArrayList<OItem>?) {
        // A null list throws here, and an empty list returns without calling reload, so the list
        // stays empty.
        if(list!!.isEmpty())return
        // "type" sets the starting tab. "tmp" supplies a stored key. "page", "lp" and "" ask the
        // web page for its logcat data, and the reply is stored through UrlRouter.cacheText.
        for(it in list){
            when(it.a){
                "page","lp",""->{
                    App.withWebPage { val fp = this
                        fp.currentFragment?.requestPageContent(it.v,"logcat"){ str ->
                            tmpData = UrlRouter.cacheText(str)
                        }
                    }
                }
                "type"-> defDisplayPage = StringUtils.toIntValue(it.v)
                "tmp"->{ tmpData=it.v}
            }
        }
        reload(defDisplayPage)
    }

    @SuppressLint("SetTextI18n")
    fun reload(page:Int){
        defDisplayPage=page
        listView.clearItems()
        // Only the tag selection is posted through runOnUi; the list items are cleared and added
        // on the calling thread.
        App.runOnUi { tagListView.setSelected(page) }
        try {
            val s = UrlRouter.resolveTempText(tmpData)
            // If the resolved text parses to nothing, fromJson gives null and the method returns
            // with the list already cleared; malformed JSON throws and is caught below.
            val list=Gson().fromJson<List<WebResItem>>(s, ResItemListToken().type)?:return
            list.forEach {itx->
                val res= ResItem()
                // Classification is by prefix of fileType. For example, "video/mp4" gives 1,
                // "image/png" gives 2 and uses the entry's own URL as its icon,
                // "application/javascript" gives 3, and "text/css" gives 4.
                when {
                    itx.fileType.startsWith("video") ||itx.fileType.startsWith("audio") ->{
                        res.resType=1
                        res.put("img", "img:shiping")
                    }
                    itx.fileType.startsWith("image") ->{
                        val url = itx.url
                        res.put("img",url)
                        res.resType=2
                    }
                    itx.fileType.startsWith("application") ->{
                        res.resType=3
                        res.put("img", "img:wenjian_jiaoben")
                    }
                    else ->{
                        res.resType=4
                        res.put("img","img:browser")
                    }
                }
                res.adReg=itx.adReg

                // page 5 shows only filtered entries, pages 1-4 only entries of that type
                if(if (page==5) res.adReg==null else page >= 1 && res.resType != page) return@forEach



                val fileType = itx.fileType
                // A type that is empty or only whitespace gives the row no colored prefix.
                if(fileType.isNullOrEmpty() || (fileType.replace("\\s".toRegex(),"").replace(" ","").isEmpty())){
                    res.setName("")
                }else{
                    res.setName("<font color=\"#008500\">${itx.fileType}  </font> ")
                }
                // For "image/png", the name becomes the green type label, two spaces, then the
                // URL.
                res.setName(res.getName2()+itx.url)

                val url = itx.url
                res.put("url",url)

                // Matched entries are struck through only on the other tabs, because on tab 5
                // every shown entry is matched.
                if(page!=5 && res.adReg!=null){
                    res.setName("<del>${res.getName2()}</del>")
                }

                listView.addItem(res)

            }
        }catch (e:Exception){
            // One bad entry ends the loop, and the rows added before it stay visible.
            e.printStackTrace()
        }
    }

    /**
     * resType is set by reload, adReg holds the rule that matched the entry, and url reads the
     * "url" key, falling back to "" when that key is absent or is not a String.
     */
    class ResItem : ListRow() {
        var resType=0
        val url:String get(){
            val o = get("url")
            return if(o is String) o else ""
        }
        var adReg:AdReg?=null
    }
}
