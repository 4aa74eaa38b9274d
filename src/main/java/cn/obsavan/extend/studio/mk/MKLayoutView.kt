/*
 * Hosts a script-driven module page: a title bar with search box, log button and bookmark button
 * wraps a content frame that onLoad fills with a view built from the file at lei.filePath. onLoad
 * installs a ScriptLogger on lei that collects LogItems and tints the log button red on errors,
 * then reads and resolves the file on the IO dispatcher, adds the resulting view, and hands it the
 * record stored in the matching Bookmark row. The companion object holds the click and key
 * handlers wired in init and the bookmark save path used by addBookmark. Lifecycle calls go to the
 * single MKV child from getChild, and onPause writes that child's record back into the row named
 * by bookmarkSqlId, located by the address getUrl builds.
 */
package cn.obsavan.extend.studio.mk

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DialogLauncherCallback
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.InputCatalogDialog
import cn.obsavan.extend.DialogShower
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk._layout.drawer.MkvDrawer
import cn.obsavan.mbrowser.R
import cn.obsavan.page.QmPage
import cn.obsavan.toolutils.utils.ImageUtils
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.appbar.AppBarLayout

import debug.LogItem
import app.renroto.ScriptLogger
import app.action2.UrlRouter
import app.files.CommonUtils
import app.files.ViewHelper

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.litepal.LitePal

/**
 * The ViewConstructor lint check wants the standard view constructors; this view needs lei, so it
 * can only be created in code.
 */
@SuppressLint("ViewConstructor")
class MKLayoutView(context: Context, val lei: JianRunLei) : FrameLayout(context ),
    JianView
{

    // All view references below are bound in init from R.layout.qv_main.
    private lateinit var frameSearchInput: View
    private lateinit var mAppbar: AppBarLayout
    private lateinit var btnBookmark: ImageView
    lateinit var ttTitle: TextView
    lateinit var tdSearch: EditText
    lateinit var btnSearch: ImageView
    private lateinit var btnMlog: ImageView
    private lateinit var ttSearchBtn: TextView
    lateinit var frameContent: FrameLayout

    // Object data required by the JianView interface.
    override var ev = JianViewObjectData()

    // Filled by the listener installed in onLoad, only while enableLog is true, and shown by
    // onLogClick.
    val logList = ArrayList<LogItem>()
    var enableLog = true
    // 0 means no known bookmark row; findBookmark, getBookmarkRecord and onBookmarkSaved set it,
    // and onPause writes to the database only when it is non-zero.
    var bookmarkSqlId = 0L
    // Mirrored by the log button tint through setNewError.
    private var newError = false

    companion object {
        /**
         * Rejects a blank title, then inserts a Bookmark of type 5 with an empty value and passes
         * the outcome to onBookmarkSaved, with null when save() returns false so that method
         * reports failure. The note and blume arguments are not stored here.
         */
        @JvmStatic
        fun saveBookmark(
            url: String,
            view: MKLayoutView,
            homeFlag: Int,
            title: String,
            img: String,
            note: String,
            catalog: Int,
            blume: String,
            isReLoad: Boolean
        ) {
            // Whitespace is stripped before the length check, so a title like "  \t" counts as
            // empty: a toast is shown and nothing is saved.
            if (title.length == 0 || title.replace("\\s".toRegex(), "").replace(" ", "").length == 0) {
                val app = App
                app.toast(app.getString2(R.string.名称不可为空))
                return
            }
            val bm = Bookmark()
            bm.name = title
            bm.type = 5
            bm.url = url
            bm.catalog = catalog
            bm.img = img
            bm.time = System.currentTimeMillis()
            bm.value = ""
            if (bm.save()) {
                onBookmarkSaved(view, isReLoad, homeFlag, title, url, img, bm)
            } else {
                onBookmarkSaved(view, isReLoad, homeFlag, title, url, img, null)
            }
        }

        /**
         * Converts the anchor's screen position to floats and launches a DialogLauncherCallback
         * there through App.withActivity, passing function for the selection result.
         */
        private fun showMenuAt(anchor: View, tag: Int, name: String, function: (Int, String) -> Unit) {
            val x = ViewHelper.getScreenX(anchor).toFloat()
            val y = ViewHelper.getScreenY(anchor).toFloat()
            App.withActivity(DialogLauncherCallback(
                x,
                y,
                0,
                function
            )::invoke)
        }

        /**
         * On success, stores bm.id on the view so onPause can later update this row, then adjusts
         * home items: isReLoad with homeFlag other than 1 saves a HomeItemSql copying title, url,
         * image, type and value; homeFlag 1 without isReLoad deletes the home item for url. A null
         * bm only shows the failure toast.
         */
        private fun onBookmarkSaved(
            view: MKLayoutView,
            isReLoad: Boolean,
            homeFlag: Int,
            title: String,
            url: String,
            img: String?,
            bm: Bookmark?
        ) {
            val app = App
            if (bm != null) {
                view.bookmarkSqlId = bm.id
                if (isReLoad && homeFlag != 1) {
                    val sql = HomeItemSql(title, url, img ?: "")
                    sql.type = bm.type
                    bm.url = url
                    sql.value = bm.value
                    sql.save()
                } else if (homeFlag == 1 && !isReLoad) {
                    ExtendUtils.deleteHomeItem(url)
                }
                app.toastRes(R.string.完成)
            } else {
                app.toastRes(R.string.失败)
            }
        }

        /**
         * Opens the log dialog at the button's screen position, or toasts when logList is empty;
         * in both cases the error flag is cleared so the button tint returns to normal.
         */
        private fun onLogClick(view: MKLayoutView, mView: View) {
            val x = ViewHelper.getScreenX(mView).toFloat()
            val y = ViewHelper.getScreenY(mView).toFloat()
            val logs = view.logList
            if (logs.isEmpty()) {
                App.toast("没有调试数据")
            } else {
                App.withActivity(DialogShower(
                    logs,
                    x,
                    y
                )::invoke)
            }
            view.setNewError(false)
        }

        @JvmStatic
        fun onSearchClick(view: MKLayoutView, mx: View) {
            view.onSearch(view.tdSearch.text.toString())
        }

        @JvmStatic
        fun onSearchToggleClick(i: MKLayoutView, v: View) {
            i.hideSearchTd(false)
        }

        @JvmStatic
        fun onBookmarkClick(mx: View) {
        }

        @JvmStatic
        fun onSearchKey(i: MKLayoutView, mView: View, keyCode: Int, event: KeyEvent): Boolean {
            // Returns false in every case, so the key event still reaches the EditText's own
            // handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                i.onSearch(i.tdSearch.text.toString())
            }
            return false
        }

        /**
         * A null page from openExtend is ignored; otherwise it is opened through UrlRouter with
         * flags 6.
         */
        private fun reloadPage(page: QmPage?) {
            if (page != null) {
                UrlRouter.openPageWithFlags(page, false, 6)
            }
        }
    }

    // Listeners and the TextWatcher are attached before setText at the end, so the watcher chooses
    // the button label for the initial KEY value.
    init {
        inflate(context, R.layout.qv_main, this)
        mAppbar = findViewById(R.id.appbarLayout)
        btnBookmark = findViewById(R.id.btnBookmark)
        frameContent = findViewById(R.id.frameContent)
        ttTitle = findViewById(R.id.ttTitle)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearch = findViewById(R.id.btnSearch)
        btnMlog = findViewById(R.id.btnMlog)
        frameSearchInput = findViewById(R.id.frameSearchInput)
        ttSearchBtn = findViewById(R.id.ttSearchBtn)

        btnBookmark.setOnClickListener { onBookmarkClick(it) }
        btnMlog.setOnClickListener { onLogClick(this, it) }
        btnSearch.setOnClickListener { onSearchToggleClick(this, it) }
        ttSearchBtn.setOnClickListener { onSearchClick(this, it) }
        tdSearch.setOnKeyListener { v, keyCode, event -> onSearchKey(this, v, keyCode, event) }

        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The action label toggles between cancel and search, and onSearch reads it to decide
            // whether to search. Blank input or input equal to the KEY variable shows cancel;
            // anything else shows search. With KEY "cat", typing "cats" shows search and deleting
            // back to "cat" shows cancel.
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString().trim()
                if (value.length < 1) {
                    ttSearchBtn.text = App.getString2(R.string.取消)
                    return
                }
                if (value == lei.gVar2Str("KEY") || value.isEmpty()) {
                    ttSearchBtn.text = App.getString2(R.string.取消)
                } else {
                    ttSearchBtn.text = App.getString2(R.string.搜索)
                }
            }
        })
        ttSearchBtn.text = App.getString2(R.string.取消)
        // Filling in the current KEY fires afterTextChanged, which leaves the label on cancel
        // because the text equals KEY.
        tdSearch.setText(lei.gVar2Str("KEY"))
    }

    // Builds "qm:" + sign + "/" + the file path relative to the extension directory + "?", then
    // optional key and gzpre parameters. With sign "s1", suffix "p.txt", KEY "a b" and no page
    // data the result is "qm:s1/p.txt?key=a+b". A null sign is written as the text "null".
    private fun getUrl(kuozhanSqlSign: String?): String {
        val schemeHost = "qm:"
        val path = kuozhanSqlSign
        // filePath must begin with the extension directory path; a shorter path makes substring
        // throw.
        val suffix = lei.filePath.substring(AppData.extendsDirOf(lei.extend().id).length)
        var url = "$schemeHost$path/$suffix?"

        var search = lei.gVar2Str("KEY")
        if (!search.isNullOrEmpty()) {
            // If encoding throws, the raw keyword is appended unchanged.
            search = try { URLEncoder.encode(search, "utf-8") } catch (e: Exception) { search }
            url += "key=$search&"
        }

        // 页面参数先 gzip 压缩再编码
        var pre = lei.createPageData().getUrlPar()
        if (pre.isNotEmpty()) {
            try {
                // If compression throws IOException, pre keeps the uncompressed text, which is
                // still encoded and appended below.
                val outputStream = ByteArrayOutputStream()
                GZIPOutputStream(outputStream).use { gzip -> gzip.write(pre.toByteArray(StandardCharsets.UTF_8)) }
                pre = com.blankj.utilcode.util.EncodeUtils.base64Encode2String(outputStream.toByteArray())
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Base64 output can contain '+', '/' and '=', so it is URL-encoded before going into
            // the query.
            pre = try { URLEncoder.encode(pre, "utf-8") } catch (e: Exception) { pre }
            url += "gzpre=${pre}&"
        }

        // Removes trailing '&'; with no parameters the address keeps its final '?'.
        if (url.endsWith("&")) {
            url = url.trimEnd('&')
        }
        return url
    }

    // Counts HomeItemSql rows of type 5 with the current title and this address, maps the result
    // to 1 or -1, and passes that to the dialog and as the homeFlag argument of saveBookmark. The
    // dialog's first callback opens menus through showMenuAt; the second casts the entered values
    // and saves with the address computed here.
    fun addBookmark() {
        val url = getUrl(lei.extend().unid)
        val res = LitePal.where("type=5 and name=? and url=?", ttTitle.text.toString(), url).count(
            HomeItemSql::class.java) != 0
        val isReLoad = if (res) 1 else -1

        App.withActivity(InputCatalogDialog(
            App.getString2(R.string.添加书签),
            App.getString2(R.string.名称),
            ttTitle.text.toString(),
            App.getString2(R.string.图标),
            "",
            "",
            "",
            0,
            App.getString2(R.string.根目录),
            App.getString2(R.string.添加),
            App.getString2(R.string.取消),
            isReLoad,
            { anchor, tag, name, function ->
                @Suppress("UNCHECKED_CAST")
                showMenuAt(anchor as View, tag as Int, name as String, function as (Int, String) -> Unit)
            },
            { title, img, note, catalog, blume, addHome ->
                saveBookmark(url, this@MKLayoutView, isReLoad, title as String, img as String, note as String, catalog as Int, blume as String, addHome as Boolean)
            }
        )::invoke)
    }

    override val typeName: String
        get() = "模块面板"

    // Returns the first Bookmark whose url equals this page's address and caches its id.
    fun findBookmark(): Bookmark? {
        val bm = LitePal.where("url=?", getUrl(lei.extend().unid))
            .findFirst(Bookmark::class.java)
        if (bm != null) {
            bookmarkSqlId = bm.id
            return bm
        }
        return null
    }

    // Resets bookmarkSqlId to 0 on a miss. Returns the row's value parsed as EON, or null when
    // there is no row, the value is empty or parsing throws.
    fun getBookmarkRecord(): EON? {
        val bm = findBookmark()
        bookmarkSqlId = bm?.id ?: 0
        val js = bm?.value?.takeIf(String::isNotEmpty)
        return js?.let {
            try {
                EON(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onStart() {
        super<JianView>.onStart()
    }

    // Opens the extension with the trimmed keyword only while the label reads search, i.e. the
    // input is non-blank and differs from KEY; either way the input is closed and cleared.
    fun onSearch(keyword: String) {
        if (ttSearchBtn.text.toString() == App.getString2(R.string.搜索)) {
            QmPage.openExtend(
                lei.extend().id,
                keyword.trim(),
            ) { reloadPage(it as QmPage?) }
        }
        hideSearchTd(true)
    }

    // The keyboard is toggled first. Hiding clears the text and swaps the input frame for the
    // search and log buttons; showing does the reverse and also makes the action label visible.
    fun hideSearchTd(hide: Boolean = true) {
        CommonUtils.toggleKeyboard(tdSearch,hide)
        if (hide) {
            tdSearch.setText("")
            frameSearchInput.visibility = GONE
            btnSearch.visibility = VISIBLE
            btnMlog.visibility = VISIBLE
        } else {
            btnSearch.visibility = GONE
            btnMlog.visibility = GONE
            frameSearchInput.visibility = VISIBLE
            ttSearchBtn.visibility = VISIBLE
        }
    }

    // Null unless frameContent holds exactly one child that is an MKV, so before onLoad adds the
    // view, or after it fails, the lifecycle forwards below do nothing.
    fun getChild(): MKV? {
        if (frameContent.childCount == 1) {
            frameContent.getChildAt(0).takeIf { it is MKV }?.let { return it as MKV }
        }
        return null
    }

    fun getNewError(): Boolean {
        return newError
    }

    // Red tint when an error is pending, R.color.name otherwise.
    fun setNewError(newError: Boolean) {
        this.newError = newError
        if (newError) {
            ImageUtils.setTint(btnMlog, ColorUtils.getColor(R.color.red))
        } else {
            ImageUtils.setTint(btnMlog, ColorUtils.getColor(R.color.name))
        }
    }

    // Runs on the main dispatcher in GlobalScope. call receives 55 after the file is resolved and
    // 100 when loading ends, whether it succeeds or fails.
    override fun onLoad(call: ((Int) -> Unit)?) {
        GlobalScope.launch(Dispatchers.Main) {
            val startTime = System.currentTimeMillis()
            // Events become LogItems carrying id, keyword, group and data passed through
            // UrlRouter.cacheText; errors are logged with -5 and messages with -1, and both mark a
            // new error.
            lei.parserListener = object : ScriptLogger  {
                    override fun onEvent(id: Int, keyword: String, group: String, data: String) {
                        if (enableLog) {
                            val item = LogItem(0)
                            item.type = id
                            item.keyword = keyword
                            item.group = group
                            item.data = UrlRouter.cacheText(data)
                            item.time = System.currentTimeMillis()
                            logList.add(item)
                        }
                    }

                    override fun onError(msg: String) {
                        if (enableLog) {
                            logList.add(LogItem(-5, msg))
                            setNewError(true)
                        }
                    }

                    override fun onMessage(msg: String) {
                        if (enableLog) {
                            logList.add(LogItem(-1, msg))
                            setNewError(true)
                        }
                    }
                }

            lei.parserListener?.let { ScriptLogger.onEventDefaults(it, "[0] 页面解析开始", 0, "", 6) }

            // 处理页面标题
            ttTitle.text = lei.gVar2Str("标题") ?: lei.gVar2Str("title") ?: lei.extend().name

            // The search button appears only when the extension has a non-empty searchPage.
            btnSearch.visibility = if (lei.extend().searchPage.length > 0) VISIBLE else GONE
            tdSearch.setText(lei.gVar2Str("KEY") ?: "")

            try {
                val xml = withContext(Dispatchers.IO) {
                    // A missing file reads as "", which is still handed to EONNode; any parse
                    // exception is caught below.
                    val xml = FileIOUtils.readFile2String(lei.filePath) ?: ""
                    // The resolver's callback replaces the title with the text it reports.
                    val node = VarResolver(EONNode(xml), lei, object : VarResolver.ResultCallback {
                        override fun onResult(text: String) {
                            ul {
                                ttTitle.text = text
                            }
                        }
                    })
                    call?.invoke(55)
                    PageViewFactory.createModule(context, node)
                }

                // A non-View result is turned into a ParserException naming its class, so it goes
                // through the same failure path as parse errors.
                if (xml !is View) {
                    throw ParserException(xml::class.java.name, 0)
                }

                // The view is added and initialised on the main thread before its record and load
                // step run.
                frameContent.addView(xml, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                xml.onInit(false)

                // 在后台线程执行记录初始化
                withContext(Dispatchers.IO) {
                    // The record is supplied before the child's onLoad; getBookmarkRecord also
                    // sets bookmarkSqlId, which onPause relies on.
                    xml.ininRecord(getBookmarkRecord())
                    xml.onLoad(call)
                }

                call?.invoke(100)
                val costTime = System.currentTimeMillis() - startTime
                lei.parserListener?.let { ScriptLogger.onEventDefaults(it, "[1] 渲染视图完毕 用时:${costTime}ms", 0, "", 6) }

                // For a drawer module both menu buttons are hidden, then the one on the drawer's
                // side is shown and opens the drawer.
                if (xml is MkvDrawer) {
                    val left = xml.isLeft
                    findViewById<View>(R.id.btnMenuLeft).visibility = GONE
                    findViewById<View>(R.id.btnMenuRight).visibility = GONE
                    val mb = if (left) findViewById<View>(R.id.btnMenuLeft) else findViewById<View>(R.id.btnMenuRight)
                    mb.visibility = VISIBLE
                    mb.setOnClickListener { xml.showDrawer() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                lei.parserListener?.let { ScriptLogger.onEventDefaults(it, "[1] 解析模块失败 $e", -1, "", 4) }
                DialogUtils2.showMessage("解析视图失败 $e")
                call?.invoke(100)
            }
        }
    }

    override fun onKill() {
        super<JianView>.onKill()
        getChild()?.onKill()
    }

    override fun onBack(): Boolean {
        // True only when a child exists and handles back itself.
        return getChild()?.onBack() == true
    }

    override fun onPause() {
        super<JianView>.onPause()
        getChild()?.onPause()
        // With a known row and a non-null child record, the record text and a freshly built
        // address are written to that row, so the KEY and page data current at pause time are
        // stored.
        if (bookmarkSqlId != 0L) {
            val r = getChild()?.getRecord()
            if (r != null) {
                val values = ContentValues()
                values.put("value",r.toString() )
                values.put("url", getUrl(lei.extend().unid))
                LitePal.update(Bookmark::class.java, values, bookmarkSqlId)
            }
        }
    }

    override fun onResume() {
        // Forwards resume to the child when there is one.
        super<JianView>.onResume()
        getChild()?.onResume()
    }

}
