/*
 * Builds a search and address input page. getView inflates the layout and wires the keyword field,
 * send, clear, paste-tip and icon buttons, plus a two-page tips pager that holds URL fragments and
 * an engine list. setPage loads the shown page's engine, keyword or URL into the field and starts
 * engine loading on a background thread. Typing updates the history list, the send label and the
 * pager page; Enter, send, the icon or a history item then call search. search sends URLs, "m:"
 * commands and bare host names to UrlRouter.openInApp, sends other text to the selected engine,
 * and shows the web page again. getView must run before setPage, selectEngine or search, because
 * they use its lateinit views.
 */
package app.page.search

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.action2.UrlRouter
import app.browser.ExtensionListLayout
import app.files.CommonUtils
import app.files.KeyboardHeightAdjuster
import app.files.UrlUtils
import app.files.ViewHelper
import app.page.fragment.SimpleViewFragment
import app.util.TextUtils2
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvStateBar
import cn.obsavan.theme.def.so1.FpSoADataTipsView
import pager.apiListView
import pager.ViewPagerAdapter

open class SearchTipsPage : SimpleViewFragment() {
    lateinit var mRoot: View
    lateinit var fvState: FvStateBar
    lateinit var tdKeyword: EditText
    lateinit var listUrlTips: cn.obsavan.page.ivue.listview.ListView
    lateinit var listAEngine: ExtensionListLayout
    lateinit var tipsViewPager: cn.obsavan.page.ivue.viewpager.VerticalViewPager
    lateinit var listSoARecord: FpSoADataTipsView
    lateinit var btnCopyTips: View
    lateinit var btnSend: TextView
    lateinit var btnClear: View
    lateinit var imgIcon: ImageView

    /**
     * Engine id passed to openSearchEngine; it is set only by selectEngine and stays 0 until an
     * engine is chosen.
     */
    var selectedEngineId = 0
    /**
     * Keyword carried over from the page given to setPage. search falls back to it when the field
     * is empty; send with an empty field and an empty keyword just returns to the web page.
     */
    var keyword = ""

    fun search() {
        // This local shadows the keyword field; the carried keyword is used only when the field is empty.
        val keyword = tdKeyword.text.toString().ifEmpty { this.keyword }
        App.withActivity { val activity = this
            when {
                UrlUtils.isUrl(keyword) -> {
                    UrlRouter.openInApp(keyword)
                }

                keyword.startsWith("m:") -> {
                    UrlRouter.openInApp(keyword)
                }

                keyword.matches("""[a-zA-Z0-9-.]+""".toRegex()) -> {
                    if (keyword.startsWith(".")) {
                        UrlRouter.openInApp("https://www${keyword}")
                    } else {
                        UrlRouter.openInApp("https://www.${keyword}")
                    }
                }

                else -> {
                    // Text with any other character, such as a space, goes to the engine picked by
                    // selectEngine.
                    UrlRouter.openSearchEngine(selectedEngineId.toLong(), keyword, false)
                }
            }
            // Back to the content page, as the newer submit (MultiActionLambda kind 10) does.
            App.withWebPage { onShow() }
        }
    }

    /**
     * r is an engine id: -1 is the settings entry and 0 stands for the first listed engine. z
     * marks a user tap, which may start a search, while false only marks the engine and scrolls to
     * it. Nothing happens while the engine list is empty.
     */
    fun selectEngine(r: Int, z: Boolean) {
        if (listAEngine.mLv.list.size == 0) return
        var id = r
        // -1 with z false changes no selection and only falls through to the scroll below.
        if (id == -1) {
            if (z) {
                UrlRouter.openInApp("m:" + App.getString2(R.string.引擎设置))
                // The older UI also told the activity's script page to open its engines (jsPage.callJs); that page isn't in the tree.
                return
            }
        } else {
            // Id 0 is replaced by the id of the first engine in the list.
            if (id == 0) {
                if (listAEngine.mLv.list.size > 0) {
                    val item = listAEngine.mLv.getItem(0)
                    id = item!!.id
                }
            }
            selectedEngineId = id
            if (z) {
                val keyword = tdKeyword.text.toString()
                // search only when the keyword has more than whitespace
                if (keyword.isNotEmpty() && TextUtils2.countMatches(" ", keyword.replace(Regex("\\s"), ""), "") != 0) {
                    search()
                } else {
                    listAEngine.mLv.setSelectedById(selectedEngineId)
                }
            } else {
                listAEngine.mLv.setSelectedById(selectedEngineId)
            }
        }

        // Only a selection made in code scrolls the list to the current item.
        if (!z) {
            listAEngine.mLv.scrollToItem(listAEngine.mLv.curSelect)
        }
    }

    override fun getView(ctx: android.content.Context): View {
        mRoot = View.inflate(ctx, R.layout.def_so2_search, null)
        fvState = mRoot.findViewById(R.id.fvState)
        tdKeyword = mRoot.findViewById(R.id.tdKeyword)
        tipsViewPager = mRoot.findViewById(R.id.tipsViewPager)
        listSoARecord = mRoot.findViewById(R.id.search_history)
        btnSend = mRoot.findViewById(R.id.btnSend)
        btnClear = mRoot.findViewById(R.id.btnClear)
        imgIcon = mRoot.findViewById(R.id.imgPic)
        btnCopyTips = mRoot.findViewById(R.id.search_copytips)

        fvState.fpSearch = true

        // Clearing restores the cancel label and the URL tips page, the same state the text
        // watcher sets for an empty field.
        mRoot.findViewById<View>(R.id.btnClear).setOnClickListener {
            tdKeyword.setText("")
            btnClear.visibility = View.GONE
            btnSend.text = App.getString2(R.string.取消)
            tipsViewPager.currentItem = 0
        }

        // A non-empty field is saved to history before the search. With an empty field, a carried
        // keyword is searched again; otherwise the page returns to the web page. The keyboard is
        // hidden in every case.
        mRoot.findViewById<View>(R.id.btnSend).setOnClickListener {
            if (!tdKeyword.text.toString().isNullOrEmpty()) {
                listSoARecord.addKeyWordsData(tdKeyword.text.toString())
                search()
            } else {
                if (keyword.isEmpty()) {
                    App.withWebPage { onShow() }
                } else {
                    search()
                }
            }

            App.instance.activity?.let { activity ->
                CommonUtils.toggleKeyboard(activity, tdKeyword, false)
            }
        }

        mRoot.findViewById<View>(R.id.imgPic).setOnClickListener {
            search()
        }

        // Pastes the first clipboard item's text with the caret at the end, then hides the tip; an
        // empty clipboard only hides it.
        btnCopyTips.setOnClickListener {
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.let { text ->
                tdKeyword.setText(text)
                tdKeyword.setSelection(tdKeyword.text.length)
            }
            btnCopyTips.visibility = View.GONE
        }
        // The paste tip starts hidden; setPage shows it when it fills the field with the current
        // page's URL.
        btnCopyTips.visibility = View.GONE

        // An empty click listener makes the root clickable, so taps on the background are consumed
        // here and do not reach views behind the page.
        mRoot.setOnClickListener { }

        tdKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Every change hides the paste tip, including setText calls made by setPage.
                if (btnCopyTips.visibility == View.VISIBLE) {
                    btnCopyTips.visibility = View.GONE
                }

                listSoARecord.visibility = View.VISIBLE
                // Errors from the history filter are printed and ignored so the label and pager
                // updates below still run.
                try {
                    listSoARecord.setKeyword(s.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (s.toString().length < 1) {
                    btnSend.text = App.getString2(R.string.取消)
                    btnClear.visibility = View.GONE
                    tipsViewPager.currentItem = 0
                } else {
                    // URLs and "m:" commands get the open label, host-like text gets the search
                    // label while URL tips stay on screen, and any other text gets the search
                    // label with the engine page (1).
                    if (UrlUtils.isUrl(s.toString()) || s.startsWith("m:")) {
                        btnSend.text = App.getString2(R.string.打开)
                        tipsViewPager.currentItem = 0
                    } else if (s.toString().matches("""[a-zA-Z0-9-.]+""".toRegex())) {
                        tipsViewPager.currentItem = 0
                        btnSend.text = App.getString2(R.string.搜索)
                    } else {
                        tipsViewPager.currentItem = 1
                        btnSend.text = App.getString2(R.string.搜索)
                    }
                    btnClear.visibility = View.VISIBLE
                }
            }
        })

        // Returning true for every Enter event, down and up, stops the field from handling Enter
        // itself; only ACTION_DOWN runs the search, so one press searches once.
        tdKeyword.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (!tdKeyword.text.toString().isNullOrEmpty()) {
                    listSoARecord.addKeyWordsData(tdKeyword.text.toString())
                    search()
                } else {
                    if (keyword.isEmpty()) {
                        App.withWebPage { onShow() }
                    } else {
                        search()
                    }
                }
                App.instance.activity?.let {
                    CommonUtils.toggleKeyboard(it, tdKeyword, false)
                }
            }
            keyCode == KeyEvent.KEYCODE_ENTER
        }

        // A history item fills the field with its name2 and searches at once without being added
        // to history again.
        listSoARecord.onItemClickListener = { item, position ->
            tdKeyword.setText(item.name2)
            search()
        }

        listAEngine = ExtensionListLayout(ctx)
        // Engine taps pass z = true, so text that is more than whitespace is searched with the new
        // engine right away.
        listAEngine.setListener { _, _, item ->
            selectEngine(item.id, true)
        }

        listUrlTips = cn.obsavan.page.ivue.listview.ListView(ctx, null).apply {
            setupGrid(R.layout.o_tag, 1, true)

            nAdapter?.selectMode = true
            // A tapped fragment becomes the whole text when the field is empty and is appended
            // otherwise; the caret then moves to the end.
            nAdapter?.setOnItemClickListener { _, _, position ->
                val item = getItem(position)!!
                val urlStr = if (tdKeyword.text.isNullOrEmpty()) {
                    item.name
                } else {
                    tdKeyword.append(item.name)
                    tdKeyword.text.toString()
                }
                tdKeyword.setText(urlStr)
                tdKeyword.setSelection(tdKeyword.text.length)
            }
        }

        // Page 0 of the tips pager: fragments offered while a URL or host is being typed.
        listUrlTips.addItem(ListItem("http://"))
        listUrlTips.addItem(ListItem("https://"))
        listUrlTips.addItem(ListItem("/"))
        listUrlTips.addItem(ListItem("."))
        listUrlTips.addItem(ListItem("com"))
        listUrlTips.addItem(ListItem("cn"))


        val adapter = ViewPagerAdapter()
        tipsViewPager.adapter = adapter
        tipsViewPager.禁止滑动 = true
        tipsViewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The icon is tinted with the name color on URL tips page 0 and with the select color
            // on engine page 1.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    ViewHelper.setTint(imgIcon, App.getColor(R.color.name))
                } else {
                    ViewHelper.setTint(imgIcon, App.getColor(R.color.select))
                }
                imgIcon.setImageResource(R.mipmap.sousuo)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Page order must match the indices that the text watcher and the clear button set: 0 for
        // URL tips, 1 for engines.
        adapter.addPage(apiListView(listUrlTips))
        adapter.addPage(apiListView(listAEngine))
        adapter.notifyDataSetChanged()

        KeyboardHeightAdjuster(mRoot)

        return mRoot
    }

    /**
     * Clears the carried keyword, so a later send with an empty field only returns to the web
     * page. toggleKeyboard gets true here, where send and Enter pass false.
     */
    override fun refresh() {

        keyword = ""

        CommonUtils.toggleKeyboard(ctx, tdKeyword, true)

    }

    /**
     * Resets the field, then applies the page: a non-zero PAGE_ENGINE is selected without
     * searching, and PAGE_KEYWORD becomes the carried keyword. A web page with no keyword but a
     * URL shows that URL fully selected, with the paste tip. A null page leaves everything
     * cleared.
     */
    override fun setPage(it: cn.obsavan.theme.app.Page?) {
        keyword = ""
        tdKeyword.setText("")
        btnSend.text = App.getString2(R.string.取消)

        if (it != null) {
            if (it.PAGE_ENGINE != 0) {
                selectEngine(it.PAGE_ENGINE, false)
            }
            keyword = it.PAGE_KEYWORD
            if (keyword.isEmpty() && it is WebPage) {
                if (it.PAGE_URL.isNotEmpty()) {
                    keyword = it.PAGE_URL
                    tdKeyword.setText(it.PAGE_URL)
                    tdKeyword.setSelection(0, tdKeyword.text.length)
                    // Shown only after setText, because the text watcher hides the tip on every
                    // change.
                    btnCopyTips.visibility = View.VISIBLE
                    btnSend.text = App.getString2(R.string.取消)
                } else {
                    btnCopyTips.visibility = View.GONE
                    tdKeyword.setText(keyword)
                }
            } else {
                btnCopyTips.visibility = View.GONE
                tdKeyword.setText(keyword)
            }
        }
        CommonUtils.toggleKeyboard(ctx, tdKeyword, false)
        // The whole text is selected so that typing replaces it.
        tdKeyword.setSelection(0, tdKeyword.text.toString().length)

        // The page's engines: the engine list is loaded (b_2 kind 14), then the page's engine selected (MultiLambda kind 5).
        App.runOnSecondaryThread { androidx.camera.camera2.adapter.b_2(this, 14).invoke(); App.withActivity(app.ui.MultiLambda(this@SearchTipsPage, it, 5)) }
    }
}
