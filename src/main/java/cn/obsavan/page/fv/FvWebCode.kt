/*
 * Displays page source in one of three modes: plain text in a TextView, or HTML or JSON parsed by
 * TreeHighlighter into the code list view. setTmp loads the text for a sign from UrlRouter into
 * CODE, then applies mode -1. The format button opens a menu of formatTypeList with the current
 * mode colored. Long presses on formatted rows go to FormatItemListener, and showFormatListMenu
 * offers copy actions and a debug page for one row.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk._function._bofangqi.FormatItemListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.local.LocalVueFrame
import com.blankj.utilcode.util.StringUtils
import app.files.CommonUtils
import app.code.TreeHighlighter
import org.jsoup.Jsoup

class FvWebCode(
    context: Context,
) : LocalVueFrame(context, null) {

    lateinit var ttFormat: TextView
    lateinit var btnFormat: LinearLayout
    lateinit var codeformatView: CodeFormatListView
    lateinit var ttCode: TextView

    /**
     * tmpSign keeps the last sign given to setTmp; CODE holds the text resolved from it and is
     * what every mode displays.
     */
    var tmpSign = ""
    var CODE = ""

    /**
     * This is an index into formatTypeList: 0 TEXT, 1 HTML, 2 JSON. A -1 request is set here only
     * briefly, since it re-enters with 0 or 1.
     */
    var curFormatType = 0
    val formatTypeList = arrayOf("TEXT", "HTML", "JSON")

    init {
        inflate(context, R.layout.fv_yuanma, this)
        initView()
    }

    private fun initView() {
        ttFormat = findViewById(R.id.ttFormat)
        btnFormat = findViewById(R.id.btnFormat)
        codeformatView = findViewById(R.id.codeformatView)
        ttCode = findViewById(R.id.ttCode)

        findViewById<View>(R.id.btnFormat).setOnClickListener { showFormatTypeMenu(it) }
    }

    fun showFormatListMenu(view: View?, position: Int) {
        // view must not be null. The menu is placed at the list's last touch x and the row's y,
        // and the chosen index follows the label order below.
        DiaUtils.showRadioStringDialog(codeformatView.downX, view!!.y, {
            when (it) {
                0 -> codeformatView.freeCopy(position)
                1 -> codeformatView.enterCopyMode(position)
                2 -> App.withActivity { CommonUtils.copyToClipboard(this, CODE) }
                3 -> {
                    // The row text is cached through UrlRouter, and the returned value becomes the
                    // path of an m: URL for the debug page.
                    val url = UrlRouter.cacheText(codeformatView.getText(position))
                    loadUrl("m:${App.getString(R.string.E2调试)}/$url")
                }
            }
        }, App.getString(R.string.自由复制), "复制模式", "复制所有源码", App.getString(R.string.E2调试))
    }

    private fun showFormatTypeMenu(view: View) {
        val data = ArrayList<ListItem>()
        for (it in formatTypeList) data.add(ListItem(it))
        // curFormatType must be 0..2 here, so the current mode can be colored in the menu.
        data[curFormatType].nameColor = App.getColor(R.color.select)
        DiaUtils.showRadioListDialog(view.x, view.y, data, {
            applyFormatType(it)
        })
    }

    // -1 picks HTML when the code has body nodes, otherwise plain text
    fun applyFormatType(type: Int) {
        curFormatType = type
        // Empty source always falls back to text; for example, CODE "" with type 2 re-enters with
        // 0 and shows an empty TextView.
        if (StringUtils.isEmpty(CODE) && type != 0) { applyFormatType(0); return }
        when (type) {
            0 -> {
                ttFormat.text = App.getString(R.string.格式化)
                codeformatView.visibility = GONE; ttCode.visibility = VISIBLE
                ttCode.text = CODE
            }
            1 -> {
                ttFormat.text = formatTypeList[1]
                // HTML uses code type 2 and JSON uses 1. The long-press listener is attached again
                // after each setData.
                codeformatView.setCodeType(2); codeformatView.visibility = VISIBLE; ttCode.visibility = GONE
                codeformatView.setData(TreeHighlighter.parseHtml(CODE))
                codeformatView.nAdapter?.setOnItemLongClickListener(FormatItemListener(this, 5))
            }
            2 -> {
                ttFormat.text = formatTypeList[2]
                codeformatView.setCodeType(1); codeformatView.visibility = VISIBLE; ttCode.visibility = GONE
                codeformatView.setData(TreeHighlighter.parseText(CODE))
                codeformatView.nAdapter?.setOnItemLongClickListener(FormatItemListener(this, 5))
            }
            -1 -> try {
                // Jsoup puts even bare text into body as a text node, so "abc" counts one child
                // and selects HTML. A parse exception falls back to text.
                if (Jsoup.parse(CODE).body().childNodeSize() > 0) applyFormatType(1) else applyFormatType(0)
            } catch (_: Exception) { applyFormatType(0) }
        }
    }

    fun setTmp(sign: String) {
        tmpSign = sign
        CODE = UrlRouter.resolveTempText(sign)
        // CODE is set before formatting runs, so mode -1 inspects the new text.
        App.withActivity { applyFormatType(-1) }
    }
}
