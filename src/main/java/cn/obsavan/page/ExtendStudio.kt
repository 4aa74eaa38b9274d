/*
 * Hosts the studio page that edits one extension's files. onCreateView loads the extension record
 * from the "itemId" or "sign" argument and binds the layout. onStart runs ininItem once, which
 * prepares the extension folder, fills the drawer's file tree and opens a first file. After that,
 * tree taps, the long-press menu and the toolbar buttons all go through setCurEditFile. It saves
 * the open editor, clears contentFrame and adds one viewer chosen by the file's name. The file
 * actions rebuild paths as DIR plus a folder relative to DIR plus a name, and they update the tree
 * row by row after each change.
 */
package cn.obsavan.page

import cn.obsavan.toolutils.utils.textBetween
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.lazy.grid.b_2
import androidx.compose.runtime.snapshots.e
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import app.browser.MultiAction
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.FiveArgInvoker
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.InputDialog
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.ActivityResultHandler
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBeforeLast
import cn.obsavan.toolutils.utils.substringBetween
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.action2.UrlRouter
import app.dialog.PopupManager
import app.editor.CodeFileView
import app.editor.ExtendEditView
import app.editor.FileHost
import app.editor.JianEditorView
import app.ui.SwitchCallback
import app.editor.MkItemView
import app.files.CommonUtils
import app.files.FileUtils2
import app.files.UrlUtils
import app.files.ViewHelper
import app.settings.AppSettings
import app.settings.SetupPrefs
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import app.text.CommonHelpers
import editor.CoderView
import java.io.File
import java.util.Objects
import org.apache.commons.io.input.s_2
import org.litepal.LitePal
import studio.lantafen.DataCardView

class ExtendStudio : Page() {
    /**
     * Set only when the real studio layout is inflated. goBack checks isInitialized so error
     * pages, which never bind the other views, are not touched.
     */
    lateinit var mRoot: View

    @BindView(R.id.btnJianEditMode)
    lateinit var btnJianEditMode: ImageView

    @BindView(R.id.contentFrame)
    lateinit var contentFrame: FrameLayout

    @BindView(R.id.ttName)
    lateinit var ttName: TextView

    @BindView(R.id.ttPath)
    lateinit var ttPath: TextView

    @BindView(R.id.studioDrawer)
    lateinit var studioDrawer: DrawerLayout

    @BindView(R.id.headXian)
    lateinit var headXian: View

    @BindView(R.id.listFile)
    lateinit var listFile: TreeFileList

    /**
     * Extension record edited by this page, found in onCreateView. When it stays null,
     * onCreateView returns an error view and onStart does nothing.
     */
    private var nSql: KuoZhanSql? = null

    /**
     * Root folder of the extension's files. It stays empty until ininItem runs, and onStart uses
     * that empty value to call ininItem only once per page instance.
     */
    private var DIR = ""

    /**
     * Chooses the diagram editor (true) or the plain code editor (false) for .jian files, and
     * persists the choice in setup prefs. The initializer reads the stored value without calling
     * the setter, so the button icon is only set when onCreateView reassigns the property after
     * binding. Assigning it before ButterKnife binds btnJianEditMode would fail on the lateinit
     * view.
     */
    var jianEidtMode2Click: Boolean =
        SetupPrefs.getSetupBoolean("extendStudioJianEditMode2Click", true)
        set(value) {
            field = value
            SetupPrefs.putSetupBoolean("extendStudioJianEditMode2Click", value)
            // (CommonUtils.applyIconState(btnJianEditMode, true) isn't in the tree; the icon is set below.)
            if (value) {
                btnJianEditMode.setImageResource(R.mipmap.e3dianxuan)
            } else {
                btnJianEditMode.setImageResource(R.mipmap.e3shouxie)
            }
        }

    /**
     * Creates an empty file at DIR + dir + fileName, where dir is relative to DIR and either empty
     * or ending in "/". An existing file only raises a toast and is not opened. Otherwise the
     * whole tree is reloaded, expanded down to the new file, and the file is opened for editing.
     */
    private fun createFile(dir: String, fileName: String) {
        val path = DIR + dir + fileName
        if (FileUtils2.fileExists(path)) {
            App.toast(App.getString2(R.string.文件已存在))
            return
        }
        FileUtils2.writeFile(path, "")
        listFile.loadDir(DIR)
        listFile.expandPathTo(path)
        setCurEditFile(dir + fileName)
    }

    /**
     * Returns the open editor when the frame's first child is a FileHost. An empty frame or an
     * image preview gives null, which makes Save a no-op and Run do nothing. setCurEditFile clears
     * the frame before adding, so only the first child matters.
     */
    private fun getCurEditFileView(): FileHost? {
        if (contentFrame.childCount > 0) {
            if (contentFrame.getChildAt(0) is FileHost) {
                return contentFrame.getChildAt(0) as FileHost
            }
        }
        return null
    }

    /**
     * Gives the record a sign if it has none: an md5 of " q" plus the current time, saved at once.
     * It then makes sure DIR, its "res" and "view" subfolders and an empty main.eon exist. After
     * that it loads the tree and wires tree clicks to showFileContextMenu.
     */
    private fun ininItem() {
        if (nSql!!.sign.isEmpty()) {
            nSql!!.sign = CommonUtils.md5(" q" + System.currentTimeMillis())
            nSql!!.save()
        }
        DIR = AppData.extendsDirOf(nSql!!.id)
        // 初始化文件夹目录以及配置文件
        FileUtils2.ensureDirectory(DIR)
        // 初始化扩展资源文件夹
        FileUtils2.ensureDirectory(DIR + "res")
        FileUtils2.ensureDirectory(DIR + "view")
        if (!FileUtils2.fileExists(DIR + "main.eon")) {
            FileUtils2.writeFile(DIR + "main.eon", "")
        }
        listFile.loadDir(DIR)
        listFile.clickListener = { isLongClick, item, i ->
            showFileContextMenu(isLongClick, item, i)
        }
        //初始化第一个编辑项
        val file = requireArguments().getString("editFile")
        if (file == null || file.isEmpty() || !FileUtils2.fileExists(DIR + file)) {
            setCurEditFile("main.eon")
            return
        }

        setCurEditFile(file)
    }

    /**
     * Saves only FileHost editors. An image preview or an empty frame has nothing to write.
     */
    private fun saveCurEditFile() {
        if (contentFrame.childCount == 0) return
        if (contentFrame.getChildAt(0) is FileHost) {
            val editFile = contentFrame.getChildAt(0) as FileHost
            editFile.save()
        }
    }

    /**
     * Opens a path relative to DIR. The page URL gets "?file=" plus that path, and the title shows
     * its last segment, or the whole path when there is none.
     */
    private fun setCurEditFile(file: String) {
        PAGE_URL = "qr:" + nSql!!.id + "?file=" + file
        ttPath.text = file
        ttName.text = UrlUtils.getLastPathSegment(file) ?: file

        studioDrawer.closeDrawer(Gravity.LEFT)
        // The old editor must be saved before removeAllViews discards it, or its unsaved edits are
        // lost.
        saveCurEditFile()
        contentFrame.removeAllViews()

        val fd = FileHost.FileData(nSql!!.id, file)
        headXian.visibility = View.VISIBLE
        btnJianEditMode.visibility = View.GONE
        // Only the root main.eon gets the configuration editor. A main.eon inside a subfolder, for
        // example "view/main.eon", falls through to the plain code viewer.
        if (file == "main.eon") {
            contentFrame.addView(ExtendEditView(ctx, fd, nSql?.id ?: -1L))
        } else if (file.endsWith(".jian")) {
            btnJianEditMode.visibility = View.VISIBLE
            // In diagram mode the SwitchCallback is tied to this page. The comment above says a
            // parse failure falls back to code mode, which is what showParseErrorDialog and
            // disableJianEditMode do.
            if (jianEidtMode2Click) {
                // 图示模式解析失败时提示并回退到代码模式
                contentFrame.addView(JianEditorView(ctx!!, fd, SwitchCallback(this@ExtendStudio, fd, 22)), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                contentFrame.addView(CodeFileView(ctx, fd))
            }
        } else if (file.endsWith(".mk")) {
            // Module files get a view built here: a padded vertical column inside a
            // NestedScrollView, holding an info card. A code editor that starts hidden is added
            // alongside it, and goBack hides it again once it is shown.
            val item = MkItemView(ctx!!)
            item.fileData = fd
            // 实例化模块代码视图
            val nsv = NestedScrollView(ctx!!)
            item.root = LinearLayout(ctx!!)
            val pd = CommonUtils.dpToPx(50)
            item.root.setPadding(pd, pd, pd, pd)
            item.root.orientation = LinearLayout.VERTICAL
            nsv.addView(item.root)
            item.addView(nsv)

            // 初始化源码输入框
            item.coder = CoderView(ctx!!)
            item.coder.isClickable = true
            item.addView(item.coder)
            item.coder.visibility = View.GONE

            // 初始化模块信息视图
            item.info = DataCardView(item.context)
            item.info.setName(App.getString2(R.string.模块信息))
            item.info.updateAddButton(true)

            // The card starts with one row for the module type. The click listener is created with
            // the item and the number 6.
            item.info.listView.add(EdListItem("类型", App.getString2(R.string.模块类型), ""))
            item.info.listView.nAdapter?.setOnItemClickListener(s_2(item, 6))

            // 添加到根容器
            item.root.addView(item.info)

            // 初始化当前EON实例
            var exists = false
            // A missing file, or one that fails to parse, leaves eonObj null. The module then
            // opens with only the type row and no code.
            try {
                exists = File(item.fileData.path).exists()
            } catch (e: Exception) {
            }
            var eonObj: EONNode? = null
            if (exists) {
                try {
                    /*转为EON对象*/
                    eonObj = EONNode(
                        Objects.requireNonNull(
                            FileIOUtils.readFile2String(item.fileData.path)
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            item.eonObj = eonObj
            if (eonObj != null) {
                // The type is applied only when "类型" is a string node. The "源" code is loaded only
                // when the info list holds more than the single type row added above, which it
                // does only if setType added rows.
                var node = eonObj.get("类型")
                if (node is StrNode)
                    item.setType(node.value)

                node = item.eonObj!!.get("源")

                if (item.info.listView.getList().size > 1 && node != null)
                    item.setCode(node)
            }

            contentFrame.addView(item)

        } else if (UrlUtils.isImageExtension(UrlUtils.getExtension(file) ?: "")) {
            val img = ImageView(context)
            val path = DIR + file
            val uri = Uri.fromFile(File(path))
            img.setImageURI(uri)
            contentFrame.addView(img)
        } else {
            contentFrame.addView(CodeFileView(ctx, fd))
        }
    }

    @SuppressLint("RtlHardcoded")
    @OnClick(
        R.id.btnSave,
        R.id.btnRun,
        R.id.btnMenu,
        R.id.btnMore,
        R.id.btnJianEditMode
    )
    /**
     * Handles the five toolbar buttons; the view id selects the action.
     */
    fun click(view: View) {
        when (view.id) {
            R.id.btnJianEditMode -> {
                // Switching the mode reopens the current file so the other .jian editor replaces
                // the open one. setCurEditFile saves the file first. removePrefix turns an
                // absolute path back into one relative to DIR and leaves a relative path
                // unchanged.
                jianEidtMode2Click = !jianEidtMode2Click
                val path = getCurEditFileView()?.filePath
                if (path != null) {
                    setCurEditFile(path.removePrefix(DIR))
                }
            }

            R.id.btnSave -> {
                saveCurEditFile()
            }

            R.id.btnRun -> {
                // Saves first so the page that runs next reads the newest file contents from disk.
                saveCurEditFile()//先保存
                val host = getCurEditFileView()
                // Module, code and .jian editors open a QmPage for the extension id and the file's
                // path. The ExtendEditView branch reads main.eon from disk instead and uses its
                // "类型" value to decide what to open.
                if (host is MkItemView || host is CodeFileView || host is JianEditorView) {
                    val id = nSql!!.id
                    val path = getCurEditFileView()?.filePath ?: return
                    UrlRouter.openPageWithFlags(
                        QmPage.create(id, path, null, null),
                        false,
                        6
                    )
                } else if (host is ExtendEditView) {
                    val eon = EON(FileIOUtils.readFile2String(DIR + "main.eon")!!)
                    val type = eon.getStr("类型")
                    when (type) {
                        "搜索引擎" -> {
                            // A search-engine extension asks for a keyword and then opens a search
                            // page with it. The editor is saved again inside the callback, just
                            // before the page opens.
                            DialogUtils2.showInputDialog(
                                App.getString2(R.string.搜索关键词),
                                "",
                                "我的",
                                1
                            ) { keyword ->
                                saveCurEditFile()
                                UrlRouter.openPageWithFlags(
                                    MsoPage.newInstance(nSql!!.id, keyword as String),
                                    false,
                                    6
                                )
                            }
                        }

                        "工具", "轻站" -> {
                            UrlRouter.openInApp("qm:" + nSql!!.id)
                        }

                        else -> App.toast("唔 这个配置文件无视图展示")
                    }
                }
            }

            R.id.btnMenu -> {
                if (studioDrawer.isDrawerOpen(Gravity.LEFT)) {
                    studioDrawer.closeDrawer(Gravity.LEFT)
                } else {
                    studioDrawer.openDrawer(Gravity.LEFT)
                }
            }

            // Builds the popup list from the extension type. Type 2 gets two action rows (type 16)
            // for setting it as the default theme and reloading the app theme. Type 4 gets an
            // on/off row (type 17), whose value is the record's enable flag as "true" or "false",
            // and a reload row. Any other type leaves the list empty and shows the "no actions"
            // toast.
            R.id.btnMore -> {
                if (nSql == null) return
                val list = EdListView(ctx!!)
                list.setBackgroundColor(App.getColor(R.color.back))
                when (nSql!!.type) {
                    2 -> {
                        val themeItem = EdListItem()
                        themeItem.img = "img:zhuti"
                        themeItem.name = App.getString2(R.string.设为默认主题)
                        themeItem.type = 16
                        list.add(themeItem)

                        val reloadItem = EdListItem()
                        reloadItem.img = "img:shuaxin"
                        reloadItem.name = App.getString2(R.string.重载应用主题)
                        reloadItem.type = 16
                        list.add(reloadItem)
                    }

                    4 -> {
                        val enableItem = EdListItem()
                        enableItem.img = ""
                        enableItem.name = App.getString2(R.string.启用)
                        enableItem.type = 17
                        enableItem.value = (nSql != null && nSql!!.enable).toString()
                        list.add(enableItem)

                        val reloadItem = EdListItem()
                        reloadItem.img = "img:shuaxin"
                        reloadItem.name = App.getString2(R.string.重载该插件)
                        reloadItem.type = 16
                        list.add(reloadItem)
                    }
                }
                // The id is captured now so the list callbacks look up the record by id. The
                // enable branches read the record fresh from LitePal rather than using the copy
                // held in nSql.
                val eid = nSql!!.id
                if (list.getList().size > 0) {
                    val popup = PopupManager(ctx)
                    popup.showPopup(
                        list, CommonUtils.dpToPx(150), LinearLayout.LayoutParams.WRAP_CONTENT,
                        ViewHelper.getScreenX(view), ViewHelper.getScreenY(view)
                    )
                    // Clicks are matched against the rows' display names, not their positions, so
                    // each name must equal the string the row was created with.
                    list.nAdapter?.setOnItemClickListener { _, _, position ->
                        val item = list.getItemAt(position)
                        popup.dismissPopup()
                        if (item.name == App.getString2(R.string.设为默认主题)) {
                            App.withActivity(
                                ConfirmOrEditAction(
                                    null,
                                    item.name,
                                    App.getString2(R.string.确定),
                                    App.getString2(R.string.取消),
                                    { which: Int -> applyThemeOnClick(which) },
                                    0
                                )
                            )
                        } else if (item.name == App.getString2(R.string.生成口令)) {
                            ExtendUtils.showExtensionToken(eid)
                        } else if (item.name == App.getString2(R.string.生成EON)) {
                            ExtendUtils.copyExtensionToken(eid)
                        } else if (item.name == App.getString2(R.string.重载该插件)) {
                            // Reloading a plugin removes its running instance, keyed by the record
                            // id, and calls onKill on it if there was one. It then runs the
                            // extension's script again.
                            val settings = App.getSettings().notifier
                            val extension = nSql!!
                            val pid = extension.id
                            val kill = settings.plugins.remove(pid)
                            kill?.onKill()
                            settings.runPluginScript(extension)
                            App.toast(App.getString2(R.string.已重载))
                        } else if (item.name == App.getString2(R.string.重载应用主题)) {
                            AppSettings.theme = AppSettings.theme
                        } else if (item.name == App.getString2(R.string.启用)) {
                            val extension = LitePal.find(
                                KuoZhanSql::class.java,
                                eid
                            )
                            // A click on the enable row flips the stored state using the row's
                            // current value. For example, a value of "true" saves enable = false
                            // and applies the new plugin state.
                            extension.enable = !item.value.toBoolean()
                            extension.save()
                            ExtendUtils.applyPluginState(extension)
                        }
                    }
                    // The switch callback first writes the new state into the row's value, so a
                    // later click on the row flips from the current setting. For the enable row it
                    // also saves the record and applies the state.
                    list.nAdapter?.checkedCallback = { checked: Boolean, i: Int ->
                        val item = list.getItemAt(i)
                        item.value = checked.toString()

                        if (item.name == App.getString2(R.string.启用)) {
                            val extension = LitePal.find(KuoZhanSql::class.java, eid)
                            extension.enable = checked
                            extension.save()
                            ExtendUtils.applyPluginState(extension)
                        }
                    }
                } else App.toast("没有操作哦")
            }
        }
    }

    /**
     * Returns true only when it hid a visible code editor inside a .jian or module view, which
     * keeps the user on the page. In every other case, including error pages where mRoot was never
     * set, it returns false.
     */
    override fun goBack(): Boolean {
        if (!::mRoot.isInitialized || contentFrame.childCount == 0) return false
        val root = contentFrame.getChildAt(0)
        if (root is JianEditorView) {
            val jianEditor = root
            if (jianEditor.coder.visibility == View.VISIBLE) {
                jianEditor.coder.visibility = View.GONE
                return true
            }
            return false
        }
        if (root is MkItemView) {
            val mkEditor = root
            if (mkEditor.coder.visibility == View.VISIBLE) {
                mkEditor.coder.visibility = View.GONE
                return true
            }
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When the view is recreated with saved state and the root already exists, the same bound
        // view is returned and nothing is rebound.
        if (savedInstanceState != null && ::mRoot.isInitialized) {
            return mRoot
        }
        if (arguments != null && requireArguments().getLong("itemId") != 0L)
            nSql = LitePal.find(
                KuoZhanSql::class.java, requireArguments().getLong("itemId")
            )
        // The sign lookup runs after the id lookup. When both arguments are given, the record
        // found by sign replaces the one found by id.
        if (!arguments?.getString("sign").isNullOrEmpty())
            nSql = LitePal.where(
                "sign=?", requireArguments().getString("sign")
            ).findFirst(KuoZhanSql::class.java)

        if (nSql == null) {
            val msg = App.getString2(R.string.扩展不存在)
            return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).apply {
                text = msg
            }
        }
        val sign = nSql!!.sign
        // Either of these two fixed sign values marks the built-in search entry. For it the page
        // shows a message and an error view instead of the studio, so mRoot is never set and
        // ininItem never runs.
        if (!sign.isNullOrBlank() && (sign == "93b8c5ebdce8cd94fc47f2b9b84c5620" || sign == "93b8c5ebce8cd94fc47f2b9b84c5620")) {
            App.withActivity {
                DialogUtils2.showMessage("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。")
            }

            return (View.inflate(inflater.context, R.layout.f_error, null) as TextView).apply {
                text = "系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"
            }
        }

        mRoot = inflater.inflate(R.layout.page_kz_studio, null)
        ButterKnife.bind(this, mRoot)

        // Turns PAGE_TOUCHBACK off for this page.
        PAGE_TOUCHBACK = false

        // Assigning the property to itself runs its setter now that the views are bound. That sets
        // the mode icon and writes the value back to prefs.
        jianEidtMode2Click = jianEidtMode2Click
        upUi()

        return mRoot
    }

    /**
     * Runs on every start, so the title, URL and UI are refreshed each time. The file tree and
     * first editor are set up only on the first start, while DIR is still empty.
     */
    override fun onStart() {
        super.onStart()
        if (nSql == null) return
        // The URL set here has no file part; the next setCurEditFile adds the file path.
        PAGE_PROGRESS = 100
        PAGE_NAME = App.getString2(R.string.编辑) + " " + nSql!!.name
        PAGE_URL = "qr:" + nSql!!.id
        upUi()
        if (DIR == "") ininItem()
    }

    /**
     * Choice 0 of the confirm dialog makes this extension's id the app theme; any other choice
     * does nothing.
     */
    fun applyThemeOnClick(i: Int) {
        if (i == 0) {
            AppSettings.theme = nSql!!.id.toInt()
        }
    }

    // 单击打开文件，长按弹出文件操作菜单
    fun showFileContextMenu(isLongClick: Boolean, file: TreeListItem, i: Int): Boolean {
        // The menus are placed at the tree's last touch point.
        val x = listFile.downX
        val y = listFile.downY
        // A plain tap on a file (type other than 0) opens it. Tree paths begin with DIR, so
        // cutting DIR.length characters gives the relative path setCurEditFile expects. Taps on
        // folders do nothing here.
        if (!isLongClick) {
            if (file.type != 0) {
                setCurEditFile(file.path.substring(DIR.length))
            }
            return false
        }
        val op = listOf(
            App.getString2(R.string.重命名),
            App.getString2(R.string.新建文件),
            App.getString2(R.string.新建文件夹),
            App.getString2(R.string.粘贴文件),
            App.getString2(R.string.导入文件),
            "刷新目录",
            App.getString2(R.string.删除)
        )
        val menus = ArrayList(op)
        var clickDir: String
        // The target folder is the folder itself for a folder row, and the parent folder for a
        // file row, always ending in "/". Cutting DIR makes it relative; for example, a file at
        // DIR + "view/a.js" gives "view/".
        if (file.type == 0) {
            clickDir = if (file.path == "/") file.path else file.path + "/"
        } else {
            // Files also get the clone item. Only the file types listed here get the copy item,
            // and a name can end with at most one of these suffixes, so it is added once.
            // onMenuItemClick matches items by their text, so where they are inserted does not
            // change which action runs.
            menus.add(1, App.getString2(R.string.克隆副本))
            for (ext in listOf(".jian", ".mk", ".e3", ".js", ".e3v")) {
                if (file.path.endsWith(ext)) {
                    menus.add(2, App.getString2(R.string.复制文件))
                }
            }
            clickDir = file.path.substringBeforeLast("/") + "/"
        }
        clickDir = clickDir.substring(DIR.length)
        val strings = ArrayList<String>()
        for (it in menus) {
            CommonHelpers.addListItem(it, strings)
        }
        App.withActivity(ListCardBuilder(strings, 0, x, y) { index: Int ->
            onMenuItemClick(menus, file, clickDir, x, y, i, index)
        })
        return true
    }

    fun onMenuItemClick(
        menus: ArrayList<String>,
        file: TreeListItem,
        dir: String,
        x: Float,
        y: Float,
        i: Int,
        nn: Int
    ) {
        // Copying puts a header line "$m_m_m_m-<extension>$" and then the file contents on the
        // clipboard. Pasting reads that header back, so the two branches must use the same marker.
        val action = menus[nn]
        if (action == App.getString2(R.string.复制文件)) {
            val ext = file.path.substringAfterLast(".")
            CommonUtils.copyToClipboard("\$m_m_m_m-" + (ext ?: "") + "\$\n" + FileIOUtils.readFile2String(file.path))
        } else if (action == App.getString2(R.string.粘贴文件)) {
            try {
                // Pasting needs at least two lines and a first line framed by the marker. For
                // example, "$m_m_m_m-js$" followed by the code gives the extension "js". Any
                // failure, including an exception while reading, falls through to the "clipboard
                // has no copied file" toast.
                val s = CommonUtils.getClipboardText().trim()
                if (s.contains("\n")) {
                    val type = s.substringBefore("\n") ?: ""
                    val data = s.substringAfter("\n")
                    if (type.startsWith("\$m_m_m_m-") && type.endsWith("\$")) {
                        val ex = type.textBetween("m_m_m_m-", "\$")
                        App.withActivity(
                            InputDialog(
                                "粘贴文件",
                                "文件名",
                                "",
                                1,
                                1,
                                "文件夹",
                                dir,
                                "确定",
                                "取消",
                                null,
                                FiveArgInvoker(MultiAction({ name: String, folder: String ->
                                    createFileFromInput(ex, data, i, file, name, folder)
                                }, 3))
                            )
                        )
                        return
                    }
                }
            } catch (_: Exception) {
            }
            App.toast("粘贴板未复制文件")
        } else if (action == App.getString2(R.string.克隆副本)) {
            // Searches for a free copy name in the same folder, counting up from 2. For "a.js" it
            // tries "a2.js", then "a3.js", and so on. A name with no dot just gets the number
            // added. The free name found is then offered for editing before copyFileTo runs.
            var exists = true
            var d = 1
            var fileName = ""
            while (exists) {
                d++
                fileName = if (file.name.contains(".")) {
                    file.name.substringBeforeLast(".") + d + "." + file.name.substringAfterLast(".")
                } else {
                    file.name + d
                }
                exists = File(DIR + dir + fileName).exists()
            }

            DialogUtils2.showInputDialog(
                App.getString2(R.string.文件名), "", fileName, 1
            ) { name -> copyFileTo(dir, file, i, name as String) }
        } else if (action == App.getString2(R.string.重命名)) {
            DialogUtils2.showSingleLineInput(
                App.getString2(R.string.重命名),
                App.getString2(R.string.名称),
                file.name
            ) { renameFileCallback(file, i, it as String) }
        } else if (action == App.getString2(R.string.新建文件)) {
            // The last entry, "其它", adds no extension; createNewFileFromInput relies on it staying
            // last.
            val op = listOf("mk", "jian", "e3v", "js", "txt", "其它")
            val ops = ArrayList<String>()
            for (it in op) {
                CommonHelpers.addListItem(it, ops)
            }
            App.withActivity(ListCardBuilder(ops, 0, x, y) { index: Int ->
                showNewFileNameDialog(dir, op, index)
            })
        } else if (action == App.getString2(R.string.导入文件)) {
            val resultIntent = Intent(Intent.ACTION_GET_CONTENT)
            resultIntent.type = "*/*"
            // A result callback is registered and the system file picker is launched. A null
            // launcher means no picker opens.
            val launcher = App.registerResultCallback(ActivityResultHandler(resultIntent, { result: Intent ->
                onImportResult(dir, i, file, result)
            }, 0)::invoke)

            launcher?.launch(resultIntent)
        } else if (action == App.getString2(R.string.新建文件夹)) {
            DialogUtils2.showInputDialog(
                App.getString2(R.string.名称), App.getString2(R.string.名称), "", 1
            ) { name -> createDirectoryItem(dir, i, file, name as String) }
        } else if (action == "刷新目录") {
            listFile.loadDir(DIR)
        } else if (action == App.getString2(R.string.删除)) {
            App.withActivity(
                ConfirmOrEditAction(
                    App.getString2(R.string.删除确认),
                    App.getString2(R.string.删除) + ": " + file.name,
                    App.getString2(R.string.确定),
                    App.getString2(R.string.取消),
                    { which: Int -> deleteFileCallback(i, file, which) },
                    0
                )
            )
        }
    }

    /**
     * Writes pasted clipboard content into a new file named name + "." + ex, inside a folder the
     * user may have edited. A folder such as "lib" becomes "lib/", while "" and "/" are left as
     * they are. Missing folders are created. An existing file only raises a toast; otherwise the
     * file is written, opened and added to the tree.
     */
    fun createFileFromInput(
        ex: String?,
        data: String?,
        i: Int,
        file: TreeListItem,
        name: String,
        folder: String
    ) {
        val text = folder.trim()
        val dir = if (text.length > 1 && !text.endsWith("/")) "$text/" else text
        val dirPath = DIR + dir
        val hf = File(dirPath)
        if (!hf.exists()) {
            hf.mkdirs()
        } else {
            hf.isDirectory
        }
        val path = dirPath + name + "." + ex
        var exists = false
        try {
            exists = File(path).exists()
        } catch (_: Exception) {
        }
        if (exists)
            App.toastRes(R.string.文件已存在)
        else {
            FileIOUtils.writeFileFromString(path, data)
            setCurEditFile(dir + name + "." + ex)
            listFile.createFile(path, i, file)
        }
    }

    /**
     * Duplicates a file or folder to DIR + dir + name. An existing target stops with a message and
     * copies nothing. The new tree row is added even when the source could not be resolved.
     */
    private fun copyFileTo(
        dir: String,
        file: TreeListItem,
        i: Int,
        name: String,
    ) {
        val target = DIR + dir + name
        var exists = false
        try {
            exists = File(target).exists()
        } catch (e: Exception) {
        }
        if (exists) {
            DialogUtils2.showMessage(
                App.getString2(R.string.文件已存在)
            )
            return
        }
        val from = FileUtils.getFileByPath(file.path)
        val to = FileUtils.getFileByPath(DIR + dir + name)
        if (from != null) {
            if (from.isDirectory) {
                FileUtils.copy(from, to, null)
            } else {
                FileUtils.copy(from, to, null)
            }
        }
        listFile.createFile(
            DIR + dir + name,
            i,
            file
        )
    }

    /**
     * Blank names and unchanged names are ignored. The new path keeps the old parent folder, and a
     * clash with an existing entry shows an error and leaves the file as it was.
     */
    fun renameFileCallback(
        file: TreeListItem,
        i: Int,
        name: String
    ) {
        if (name.trim().isEmpty()) return
        if (name == file.name) return
        val n = file.path.substringBeforeLast("/") + "/" + name
        var exists = false
        try {
            exists = File(n).exists()
        } catch (e: Exception) {

        }
        if (exists) {
            DialogUtils2.showMessage(App.getString2(R.string.错误) + ": " + App.getString2(R.string.文件名重复))
        } else {
            if (file.type != 0) {
                // If the renamed file is the one open, it is saved and its editor dropped before
                // the rename. Otherwise the editor would later save to the old path. After the
                // rename it is reopened at its new relative path.
                val curEditFile = getCurEditFileView()
                if (curEditFile != null && curEditFile.filePath == file.path) {
                    curEditFile.save()
                    contentFrame.removeAllViews()
                }
            }
            FileUtils.rename(file.path, name)
            // The tree row's path and name are updated in place so later menu actions use the new
            // location.
            file.path = n
            file.name = name
            val listFile = listFile
            App.withActivity(e(listFile, i, 4))
            if (file.type != 0) setCurEditFile(n.substring(DIR.length))
        }
    }

    private fun showNewFileNameDialog(
        dir: String,
        op: List<String>,
        i: Int
    ) {
        App.withActivity(
            InputDialog(
                App.getString2(R.string.文件名),
                App.getString2(R.string.文件名),
                "",
                1,
                1,
                App.getString2(R.string.文件夹),
                dir,
                App.getString2(R.string.创建),
                App.getString2(R.string.取消),
                null,
                FiveArgInvoker(MultiAction({ text: String, folder: String ->
                    createNewFileFromInput(i, op, text, folder)
                }, 3))
            )
        )
    }

    /**
     * A blank name is ignored. For every type except the last one ("其它"), the extension is added
     * unless the name already equals it. For example, "util" with "js" becomes "util.js", while a
     * name of exactly "js" stays "js". The folder is normalized the same way as for pasted files.
     */
    fun createNewFileFromInput(
        i: Int,
        op: List<String>,
        text: String,
        folder: String
    ) {
        if (text.trim().isEmpty()) {
            return
        }
        var dir = folder.trim()
        if (dir.length > 1 && !dir.endsWith("/")) {
            dir = "$dir/"
        }
        var name = text.trim()
        if (i < op.size - 1) {
            val type = op[i]
            if (name != type) {
                name = name + "." + type
            }
        }
        createFile(dir, name)
    }

    /**
     * Nothing happens unless the picker returned a URI with a path. The name dialog is prefilled
     * with the document's display name.
     */
    fun onImportResult(dir: String, i: Int, file: TreeListItem, temp: Intent) {
        // 处理选择的文件
        if (temp.data != null && temp.data!!.path != null) {
            val name = UrlRouter.queryDisplayName(temp.data!!)
            DialogUtils2.showInputDialog(
                App.getString2(R.string.名称), App.getString2(R.string.名称), name, 1
            ) { text -> importFileFromIntent(dir, temp, i, file, text as String) }
        }
    }

    fun importFileFromIntent(
        dir: String,
        temp: Intent,
        i: Int,
        file: TreeListItem,
        text: String
    ) {
        // The trimmed name is placed under the chosen relative folder. A null result from the copy
        // means reading failed; otherwise a folder row or a file row is added, depending on what
        // was written.
        val targetPath = DIR + dir + text.trim()
        // 复制文件
        val copied = UrlRouter.copyUriToFile(temp.data, targetPath)
        if (copied != null) {
            if (copied.isDirectory) {
                listFile.createDir(copied.absolutePath, i, file)
            } else {
                listFile.createFile(copied.absolutePath, i, file)
            }
        } else {
            DialogUtils2.showMessage("读取文件失败")
        }
    }

    /**
     * Creates the folder and its tree row only when nothing exists at that path yet. An existing
     * name is ignored without a message.
     */
    fun createDirectoryItem(
        dir: String,
        i: Int,
        item: TreeListItem,
        s: String
    ) {
        val path = DIR + dir + s.trim()
        var exists = false
        try {
            exists = File(path).exists()
        } catch (e: Exception) {
        }
        if (!exists) {
            val folder = File(path)
            if (!folder.exists()) {
                folder.mkdirs()
            } else {
                folder.isDirectory
            }
            listFile.createDir(path, i, item)
        }
    }

    fun deleteFileCallback(i: Int, file: TreeListItem, which: Int) {
        // Only choice 0 of the confirm dialog deletes. The row is removed from the tree and the
        // editor is dropped if it shows this file, before the file is deleted from disk. The path
        // is compared both as stored and with DIR added, since filePath may be relative.
        if (which == 0) {
            val listFile = listFile
            App.withActivity(b_2(listFile, i, 8))
            val cur = getCurEditFileView()
            if (cur != null && (cur.filePath == file.path || DIR + cur.filePath == file.path)) {
                contentFrame.removeAllViews()
            }
            FileUtils2.deletePath(file.path)
        }
    }

    /**
     * Shows the code that failed to parse in a dialog with a single confirm button; its callback
     * leaves diagram mode.
     */
    fun showParseErrorDialog(d: FileHost.FileData, code: String) {
        val text = "代码出错，无法解析成图示操作模式，请手动排除错误后重试。\n\n" + code
        App.withActivity(
            ConfirmOrEditAction(
                null,
                text,
                App.getString2(R.string.确定),
                null,
                { which: Int -> disableJianEditMode(d, which) },
                0
            )
        )
    }

    /**
     * Turns diagram mode off, which is persisted and changes the icon, and shows the same file in
     * the plain code viewer. The editor is replaced directly, so nothing is saved first.
     */
    fun disableJianEditMode(d: FileHost.FileData, which: Int) {
        jianEidtMode2Click = false
        contentFrame.removeAllViews()
        contentFrame.addView(CodeFileView(ctx, d))
    }

    companion object
}
