/*
 * Hosts a code viewer that shows a string either as editable plain text or as a highlighted HTML
 * or JSON row list, and reports the user's choice through callback. Assigning code schedules
 * applyFormat(-1) on the UI thread, which picks a mode and switches between ttCode and
 * codeformatView. The format button and the long-press row menu are built by the companion
 * helpers. curFormatType records the active mode and decides whether the confirm button returns
 * the edited text.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.StringUtils
import app.files.ViewHelper

import com.google.android.material.textfield.TextInputEditText

import app.code.TreeHighlighter

import org.jsoup.Jsoup

class FvE2DebugCoder {

    class Vue(context: Context?) : RelativeLayout(context) {


        /**
         * The initial empty value does not run this setter, so detection starts only when a host
         * assigns code.
         */
        var code: String = ""
            set(value) {
                field = value
                App.runOnUi {
                    applyFormat(-1)
                }
            }

        lateinit var ttCode: TextInputEditText
        lateinit var codeformatView: CodeFormatListView
        lateinit var ttFormat: TextView
        lateinit var btnEnter:TextView

        companion object {
            const val defaultIndex = 0


            fun showFormatMenu(_v: Vue, _view: View) {
                val list = arrayListOf<ListItem>()

                for (item in _v.formatTypeList) {
                    list.add(ListItem(item))
                }

                // List indices match formatTypeList, so the entry at curFormatType is the active
                // mode and is marked in the select colour.
                list[_v.curFormatType].nameColor = App.getColor(R.color.select)

                DiaUtils.showRadioListDialog(ViewHelper.getScreenX(_view).toFloat(), ViewHelper.getScreenY(_view).toFloat(), list) {
                    _v.applyFormat(it)
                }
            }


            fun showItemMenu(_v: Vue, _view: View, _i: Int) {
                // The menu is anchored at the list's last touch X and at the pressed row's screen
                // Y.
                val _e = _v.codeformatView.downX
                val _ei = ViewHelper.getScreenY(_view).toFloat()

                val menu = arrayOf("选取此项源码", "选取并新页调试")

                val list = arrayListOf<ListItem>()
                menu.forEach{
                    list.add(ListItem(it))
                }

                DiaUtils.showMiniRadioDialog(
                    list,
                    {
                        // Index 0 hands the row's text to callback. Index 1 caches the text and
                        // opens it under an m:e2/ route in a new page, and this view stays open.
                        when (it) {
                            0 -> {
                                _v.callback?.invoke(_v.codeformatView.getText(_i))

                            }
                            1 -> {
                                UrlRouter.openLink("m:e2/" + UrlRouter.cacheText(_v.codeformatView.getText(_i)), "", false, false, false, false, 0)
                            }
                        }
                    },
                    1,
                    _e,
                    _ei
                )
            }
        }

        val formatTypeList = arrayOf("TEXT", "HTML", "JSON")

        var curFormatType = 0 //0 text 1 html 2 json



        fun applyFormat(_format: Int) {
            // This is set first, so a -1 call leaves -1 here only until the recursive call
            // overwrites it with the chosen mode.
            curFormatType = _format;
            // Empty code skips parsing and falls back to TEXT.
            if (StringUtils.isEmpty(code) && _format == -1) {
                applyFormat(defaultIndex)
                return
            }
            if (_format == -1) {
                // -1 detects the format: HTML when the parsed body has content, plain text otherwise
                try {
                    if (Jsoup.parse(code).body().childNodeSize() > 0) {
                        applyFormat(1)
                    } else {
                        applyFormat(defaultIndex)
                    }
                } catch (e: Exception) {
                    // A parse failure also falls back to TEXT.
                    applyFormat(defaultIndex)
                }
                return
            }
            when (_format) {
                // TEXT mode shows the editable field, hides the list, and makes btnEnter a confirm
                // button.
                0 -> {
                    btnEnter.setText(R.string.确定)
                    ttFormat.setText(formatTypeList[0])
                    codeformatView.setVisibility(GONE)
                    ttCode.setVisibility(VISIBLE)
                    ttCode.setText(code)
                }
                1 -> {
                    btnEnter.setText(R.string.帮助)
                    ttFormat.setText(formatTypeList[1])
                    // The list's own code-type numbers differ from this file's: HTML uses 2 here
                    // and JSON uses 1 below.
                    codeformatView.setCodeType(2)
                    codeformatView.setVisibility(VISIBLE)
                    ttCode.setVisibility(GONE)
                    codeformatView.setData(TreeHighlighter.parseHtml(code))
                    // Long-pressing a row opens the item menu for that row's position.
                    codeformatView.nAdapter?.setOnItemLongClickListener { _, view, position ->
                        showItemMenu(this, view, position)
                        true
                    }
                }
                2 -> {
                    btnEnter.setText(R.string.帮助)
                    ttFormat.setText(formatTypeList[2])
                    codeformatView.setCodeType(1)
                    codeformatView.setVisibility(VISIBLE)
                    ttCode.setVisibility(GONE)
                    codeformatView.setData(TreeHighlighter.parseText(code))
                    codeformatView.nAdapter?.setOnItemLongClickListener { _, view, position ->
                        showItemMenu(this, view, position)
                        true
                    }
                }
            }

        }

        init {
            // Inflating with this Vue as the root attaches the layout to it, so v is this view and
            // the lookups below find its children.
            var v = inflate(context, R.layout.fv_e2debug_coder, this)
            ttCode = v.findViewById(R.id.ttCode)
            codeformatView = v.findViewById(R.id.codeformatView)
            ttFormat = v.findViewById(R.id.ttFormat)
            btnEnter = v.findViewById(R.id.btnEnter)
            v.findViewById<View>(R.id.btnFormat).setOnClickListener {
                showFormatMenu(this, it)
            }
            v.findViewById<View>(R.id.btnCancel).setOnClickListener {
                // Cancel reports null, which ShowDialogAction treats as dismiss only.
                callback?.invoke(null)
            }
            v.findViewById<TextView>(R.id.btnEnter).setOnClickListener {
                // Only TEXT mode returns the edited text. In HTML or JSON mode this button is
                // labelled help and a click does nothing here.
                if (curFormatType == 0) {
                    callback?.invoke(ttCode.text.toString())
                }
            }
        }

        /**
         * This receives the chosen text, or null on cancel, and the host must set it before the
         * user acts.
         */
        var callback: ((String?) -> Unit)? = null
    }
}
