/*
 * A debugging panel for a web page, made of a title, a row of mode buttons (buttonBar) and a
 * content frame (eList) that each tab and mode refills. It builds the element inspector
 * (showElement, setElementData), the resource list with category filters (loadLogcatList,
 * addResItem), and applies custom ad rules entered in the panel (createAdRule). Much of the state
 * lives in the views: helpers read the current mode from the label of R.id.btnType and find
 * content by the ids R.id.listSelectElement and R.id.ttElement, so these ids must be kept when
 * views are rebuilt.
 */
package cn.wellalix.widget.elemDebug

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.iterator
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.ad.UrlContextFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebPageDelegate
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import app.files.ViewHelper
import app.code.TreeHighlighter
import pagelistener.WebPageListener

class WebDebugView(context: Context, delegate: WebPageDelegate) : FrameLayout(context) {

    val nListener: WebPageListener = delegate

    val elementLabel = "元素"
    val debugLabel = "调试"
    val fileLabel = "文件"

    /**
     * These are assigned in init from the inflated layout and must not be used before construction
     * finishes.
     */
    lateinit var typeText: TextView
    lateinit var buttonBar: LinearLayout
    lateinit var eList: FrameLayout
    /**
     * Mirrors the select button's on or off state and is updated only through
     * setElementSelectButtonState.
     */
    var flagSelected = false

    init {
        View.inflate(context, R.layout.page_web_debug, this)

        typeText = findViewById(R.id.ttType)
        findViewById<View>(R.id.btnType).setOnClickListener(TypeButtonClickListener(this, 0))

        this.buttonBar = findViewById(R.id.divBtns)
        this.eList = findViewById(R.id.divFrame)

        findViewById<View>(R.id.buttonFullScreen).setOnClickListener(FullScreenClickListener(this, 0))
        findViewById<View>(R.id.btnExit).setOnClickListener(ExitClickListener(this, 0))
    }

    val logcatAllLabel = "全部"
    val logcatMediaLabel = "媒体"
    val logcatImageLabel = "图片"
    val logcatOtherLabel = "其他"
    val logcatMaybeAd = "被拦截"

    /**
     * Collects every accepted rule, each one followed by ";" and a blank line.
     */
    var adRules = ""

    fun createAdRule(adRule: String) {
        // A blank rule is ignored. The rule is recorded in adRules before parsing, and it is
        // applied to the WebView and saved through AdManager only inside the parseRule callback.
        if (adRule.isEmpty() || Regex(" ").replace(Regex("\\s").replace(adRule, ""), "").isEmpty()) return
        adRules = adRules + adRule + ";\n\n"
        UrlContextFactory.parseRule(adRule) {
            WebUtils.applyAdRule(it, nListener.getWebView())
            AdManager.addRule(adRule)
            App.toast("添加自定义过滤规则成功")
        }
    }

    fun addButton(id: Int, text: String): TextView {
        val button = View.inflate(context, R.layout.page_web_debug_button, null) as TextView
        button.text = text
        // NO_ID (0) means no id is given, so the inflated button keeps the id from its layout.
        if (id != NO_ID) {
            button.id = id
        }
        buttonBar.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return button
    }


    /**
     * Adds one resource to the list only if it passes the cur filter. For example, with cur "媒体" a
     * video or audio file is added, an image is skipped, and with "被拦截" only items that carry an
     * adReg are added. Exceptions are printed and the item is dropped.
     */
    fun addResItem(
        listView_: ListView,
        cur: String,
        item: WebResItem
    ) {
        var filter = ""
        try {
            val tData = ResListItem()

            // The category comes from the MIME-type prefix: video or audio is media, image is
            // image, and everything else is other; images use their own URL as the thumbnail.
            if (item.fileType.startsWith("video") || item.fileType.startsWith("audio")) { // 视频
                filter = logcatMediaLabel
                tData.put("img", "img:shiping")
            } else if (item.fileType.startsWith("image")) { // 图片
                filter = logcatImageLabel
                tData.put("img", item.url)
            } else {        // 其他文件
                filter = logcatOtherLabel
                tData.put("img", "img:browser")
            }
            tData.adRule = item.adReg
            if (cur == logcatMaybeAd) {
                if (tData.adRule == null) {
                    return
                }
            } else if (cur == logcatAllLabel || cur == filter) {

            } else return

            // The row text is an optional green file-type label followed by the URL; a blank type
            // adds no label.
            if (item.fileType != null && item.fileType.isNotEmpty()) {
                if (Regex(" ").replace(item.fileType.replace("\\s".toRegex(), ""), "").isNotEmpty()) {
                    tData.text =
                        "<font color=\"#008500\">" + item.fileType + "  </font> "
                } else tData.text = ""
            } else tData.text = ""
            tData.text += item.url
            tData.put("url", item.url)
            // In the mixed lists a blocked item is shown struck through, while the blocked list
            // shows it plain.
            if (cur != logcatMaybeAd && tData.adRule != null) {
                tData.text = "<del>" + tData.text + "</del>"
            }
            listView_.addItem(tData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun tintButtons() {
        // Iterates the child views of the button bar and recolors only the TextViews.
        for (index in buttonBar) {
            if (index is TextView) {
                index.setTextColor(App.getColor(R.color.name))
            }
        }
    }

    /**
     * Rebuilds the element tab with four buttons. The type button (id btnType, starting at "H")
     * and the select button (id btnSelect) keep ids so that setElementData, onAdRuleClick and
     * setElementSelectButtonState can find them later. The parent and AD buttons get no id.
     */
    fun showElement() {
        typeText.text = elementLabel

        buttonBar.removeAllViews()

        val elementType = addButton(R.id.btnType, "H")
        val elementSelect = addButton(R.id.btnSelect, "选")
        val elementParent = addButton(NO_ID, "父")
        val elementAD = addButton(NO_ID, "AD")

        eList.removeAllViews()

        // The tree list and the raw-code TextView are both added to eList, with the list visible
        // first to match the "H" label; setting the type changes which of the two is shown.
        val listView = CodeFormatListView(context)
        listView.setMode(2)
        listView.nAdapter?.j = ElemItemClickListener(listView, elementType, this)
        listView.visibility = View.VISIBLE
        listView.id = R.id.listSelectElement
        eList.addView(listView)

        val textElementSelect = View.inflate(context, R.layout.page_web_debug_element_code, null) as TextView
        textElementSelect.visibility = View.GONE
        textElementSelect.id = R.id.ttElement
        eList.addView(textElementSelect)

        elementType.setOnClickListener(ElemAllClickListener(elementType, listView, textElementSelect))

        elementSelect.setOnClickListener(ElemDebugClickListener(this, 0))

        elementParent.setOnClickListener(ElemDebugIndexListener(0, this))

        elementAD.setOnClickListener(ElemAdClickListener(this, textElementSelect, 0))
    }


    /**
     * Puts the new code into the raw TextView and parses it into the list according to the type
     * button: "H" parses HTML and "J" parses text, while any other label, such as "T", leaves the
     * list unchanged.
     */
    fun setElementData(code: String) {

        val textElementSelect = eList.findViewById<TextView>(R.id.ttElement)
        textElementSelect?.text = code

        val btnElementType = buttonBar.findViewById<TextView>(R.id.btnType)
        if (btnElementType != null) {
            // Returns when the element tab is not currently built, for example while another tab
            // is showing.
            val eListView = eList.findViewById<CodeFormatListView>(R.id.listSelectElement) ?: return

            if (btnElementType.text == "H") {
                eListView.setData(TreeHighlighter.parseHtml(code))
            } else if (btnElementType.text == "J") {
                eListView.setData(TreeHighlighter.parseText(code))
            }

        }
    }

    fun setElementPatent(text: String) {

    }

    /**
     * The flag is updated even when the select button is absent, so the state still holds after
     * the element tab is rebuilt.
     */
    fun setElementSelectButtonState(n: Boolean) {
        flagSelected = n
        val btnElementSelect =
            buttonBar.findViewById<TextView>(R.id.btnSelect)
        if (btnElementSelect == null) return
        App.withActivity {
            if (!n) {
                ViewHelper.setTint(btnElementSelect, App.getColor(R.color.text))
            } else {
                ViewHelper.setTint(btnElementSelect, App.getColor(R.color.select))
            }
        }
    }

    /**
     * A list row for one resource; adRule is the rule that blocked it, or null when it was not
     * blocked.
     */
    class ResListItem : ListRow() {

        var adRule: AdReg? = null

        /**
         * Reads the "url" value stored in the row and returns an empty string when it is missing
         * or not a String.
         */
        val url: String
            get() {
                val u = get("url")
                if (u is String) return u
                return ""
            }
    }

    /**
     * Clears the list, adds every resource already recorded that passes the disTypeName filter,
     * and then replaces webData's resource listener so resources loaded later are filtered and
     * added the same way; a failure while reading the list is printed and the listener is still
     * set.
     */
    fun loadLogcatList(logcatList: ListView, disTypeName: String) {
        val u = nListener
        logcatList.clearItems()
        try {
            val list = u.getWebView().webData.resList()
            for (item in list) {
                addResItem(logcatList, disTypeName, item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        u.getWebView().webData.resListener = {
            addResItem(logcatList, disTypeName, it)
        }
    }


    companion object {
        /**
         * 0 is the value that addButton treats as "no id".
         */
        const val NO_ID = 0
    }
}
