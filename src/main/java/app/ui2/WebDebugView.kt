/*
 * Shows a debug panel over a web page, inflated from a layout with a type label, a button bar and
 * a content frame. fillResList clears a list and fills it from the page's recorded resources. Each
 * resource is classed by MIME prefix, kept or dropped by the tab label given as filter, and named
 * with HTML markup; entries carrying an AdReg are struck through. initLayout rebuilds the bar and
 * frame for element inspection, with a code list and a raw-text view. setElementData fills those
 * two views, and how it renders depends on the current text of the btnType button. appendData
 * gathers text into elementData and sends each piece to AdRuleParser.
 */
package app.ui2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.camera2.impl.k
import androidx.core.view.children
import ad.rule.cache.AdRuleParser
import app.callback.ItemMenuHandler
import app.code.TreeHighlighter
import app.dispatch.DispatchFunction
import app.editor.condition.ActionHandler
import app.list.DataItem
import app.ui.ClickActionListener
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.utils.MultiActionClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.debugview.OnWebDebugListener
import cn.obsavan.toolutils.listview.ListView

class WebDebugView(context: Context, val nListener: OnWebDebugListener) :
    FrameLayout(context) {
    /**
     * These labels also serve as filter keys. addResItem compares its filter argument and its
     * computed type against them, so callers must pass exactly these strings.
     */
    @JvmField
    val allLabel: String
    val mediaLabel: String
    val imageLabel: String
    val otherLabel: String
    @JvmField
    val blockedLabel: String
    @JvmField
    val elementLabel: String
    @JvmField
    val debugLabel: String
    @JvmField
    val fileLabel: String

    /**
     * This records the last value passed to setElementSelectButtonState, even when the select
     * button is missing.
     */
    var selectButtonOn = false

    val typeText: TextView
    val buttonBar: LinearLayout
    val frame: FrameLayout
    /**
     * This starts empty and grows with each non-blank string given to appendData.
     */
    @JvmField
    var elementData: String

    init {
        View.inflate(getContext(), R.layout.page_web_debug, this)

        allLabel = "全部"
        mediaLabel = "媒体"
        imageLabel = "图片"
        otherLabel = "其他"
        blockedLabel = "被拦截"
        elementLabel = "元素"
        debugLabel = "调试"
        fileLabel = "文件"

        // These lookups depend on the layout inflated into this view above, so the inflate call
        // must come first.
        typeText = findViewById(R.id.ttType)

        this.findViewById<View>(R.id.btnType).setOnClickListener(SelectClickListener(this, 1))
        buttonBar = findViewById(R.id.divBtns)
        frame = findViewById(R.id.divFrame)

        findViewById<View>(R.id.buttonFullScreen).setOnClickListener(
            PatentFullClickListener(
                this, 1
            )
        )
        findViewById<View>(R.id.btnExit).setOnClickListener(
            ClickActionListener(
                this, 15
            )
        )

        elementData = ""
    }

    fun initLayout() {
        var btn: TextView?
        typeText.setText(elementLabel)
        // Clearing the bar first keeps repeated calls from stacking buttons, and the add order
        // below is the on-screen order.
        buttonBar.removeAllViews()
        // The button starts as "H", and setElementData reads this text to choose HTML parsing
        // ("H") or text parsing ("J").
        btn = addButton(R.id.btnType, "H")
        val btnSelect = addButton(R.id.btnSelect, "选")
        // Id 0 leaves the inflated view's id unchanged, so neither this nor the AD button can be
        // looked up by id later.
        val btnParent = addButton(0, "父")
        val btnAd = addButton(0, "AD")

        frame.removeAllViews()

        val listSelectElement = CodeFormatListView(context)
        listSelectElement.setCodeType(2)
        listSelectElement.setVisibility(VISIBLE)
        listSelectElement.setId(R.id.listSelectElement)
        frame.addView(listSelectElement)
        val nAdapter = listSelectElement.nAdapter
        // Without an adapter the list gets no long-press menu, but the rest of the layout is still
        // built.
        if (nAdapter != null) {
            nAdapter.setOnItemLongClickListener(ItemMenuHandler(
                listSelectElement,
                btn,
                this
            ))
        }

        val ttElement = View.inflate(context, R.layout.page_web_debug_element_code, null) as TextView
        // The raw-text view starts hidden, so the code list is what shows first.
        ttElement.visibility = GONE
        ttElement.id = R.id.ttElement
        frame.addView(ttElement)

        btn.setOnClickListener(
            MultiActionClickListener(
                btn,
                4,
                listSelectElement,
                ttElement
            )
        )
        btnSelect.setOnClickListener(SelectClickListener(this, 0))
        btnParent.setOnClickListener(
            PatentFullClickListener(
                this, 0
            )
        )
        btnAd.setOnClickListener(ToolbarClickListener(this, ttElement, 1))
    }

    fun addButton(id: Int, name: String): TextView {
        val btn = View.inflate(context, R.layout.page_web_debug_button, null) as TextView
        btn.text = name
        // Zero means "no id" here, so whatever id the layout gave the view is kept.
        if (id != 0) btn.id = id
        // Width wraps the label and height fills the bar.
        buttonBar.addView(btn, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        return btn
    }

    /**
     * A list row whose url is read back from the values map. It stays empty until putValue("url",
     * ...) has run, and it also reads as empty when the stored value is not a String. adReg holds
     * the resource's ad rule, if any.
     */
    class ResItemData : DataItem() {
        val url: String
            get() {
                val obj = values["url"]
                return (if (obj is String) obj else "")
            }

        var adReg: AdReg? = null
    }

    fun addResItem(listView: ListView, filter: String, resItem: WebResItem) {
        try {
            val reg = ResItemData()
            var type: String?
            if (resItem.fileType.startsWith("video") || resItem.fileType.startsWith("audio")) {
                type = mediaLabel
                reg.putValue("img", "img:shiping")
            } else if (resItem.fileType.startsWith("image")) {
                type = imageLabel
                reg.putValue("img", resItem.url)
            } else {
                type = otherLabel
                reg.putValue("img", "img:browser")
            }

            reg.adReg = resItem.adReg

            // The blocked tab ignores type and keeps only entries with an adReg. Other tabs keep
            // an entry when the filter is allLabel or equals its type.
            if (filter == blockedLabel) {
                if (reg.adReg == null) return
            } else if ((filter != allLabel) && (filter != type)) {
                return
            }

            val text = resItem.fileType

            if (text.isNullOrEmpty()) {
                reg.setName("")
            } else if (text.replace("\\s".toRegex(), "").replace(" ".toRegex(), "")
                    .isNotEmpty()
            ) {
                // A non-blank type becomes a green prefix: type "image/png" with URL "u" shows a
                // green "image/png" followed by "u".
                reg.setName("<font color=\"#008500\">" + resItem.fileType + "  </font> ")
            } else {
                reg.setName("")
            }


            reg.setName(reg.getName2() + resItem.url)

            reg.putValue("url", resItem.url)

            // Outside the blocked tab, blocked entries stay listed but are wrapped in <del> to
            // strike them through. Inside that tab they appear plain.
            if (filter != blockedLabel && reg.adReg != null) reg.setName("<del>" + reg.getName2() + "</del>")

            listView.addItem(reg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun tintButtons() {
        for (v in buttonBar.children) {
            if (v is TextView) {
                // Only TextView children are recolored; other child views are left as they are.
                v.setTextColor(App.getColor(R.color.name))
            }
        }
    }

    fun appendData(data: String) {
        // Empty or whitespace-only input is dropped before anything is recorded or parsed.
        if (data.length == 0 || data.replace("\\s".toRegex(), "").replace(" ".toRegex(), "").length == 0) return

        // Each piece gets a separator: appending "a" and then "b" gives "a;\n\nb;\n\n".
        elementData = elementData + data + ";\n\n"

        // The text is recorded before parsing, so elementData keeps it even if parsing throws.
        AdRuleParser.parseLine(data, ActionHandler(this, data, 7))
    }

    fun fillResList(listView: ListView, filter: String) {
        // The list is cleared first, so refilling it for another filter replaces the rows instead
        // of adding to them.
        listView.clearItems()
        try {
            for (ritem in nListener.getWeb().webData.getResList()) {
                addResItem(listView, filter, ritem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Every call registers another record-load listener, which captures this list view and
        // filter.
        nListener.getWeb().webData.addRecordLoadListener { DispatchFunction(this, 18, listView, filter).invoke(it) }
    }

    fun setElementData(tx: String) {
        // The raw text is set only if ttElement exists. The list is refreshed only when btnType
        // and listSelectElement both exist, as they do after initLayout.
        var view = frame.findViewById<TextView>(R.id.ttElement)
        view?.text = tx

        view = buttonBar.findViewById<TextView>(R.id.btnType)
        if (view == null) return

        val list = frame.findViewById<CodeFormatListView>(R.id.listSelectElement)
        if (list == null) return

        // Button text other than "H" or "J" leaves the list unchanged.
        if (view.text == "H") {
            list.setData(TreeHighlighter.parseHtml(tx))
        } else if (view.text == "J") {
            list.setData(TreeHighlighter.parseText(tx))
        }
    }

    fun setElementPatent(path: String) {
    }

    fun setElementSelectButtonState(on: Boolean) {
        this.selectButtonOn = on
        val btn = buttonBar.findViewById<TextView>(R.id.btnSelect)
        // The flag has already been stored, so a missing button skips only the visual update. When
        // the button exists, that update is left to App.withActivity.
        if (btn == null) return
        App.withActivity(k(btn, on))
    }
}
