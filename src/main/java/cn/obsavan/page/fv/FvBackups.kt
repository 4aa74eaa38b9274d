/*
 * Builds the backup page: a local backup card, a cloud backup card driven by a WebDavRule read
 * from ConfStore, a button that adds bookmark-sync cards, and one card per saved bookmark rule.
 * All rows live in the vertical root layout, and saveRules rebuilds the persisted rule list by
 * walking those rows, so adding or removing a bookmark card must be followed by saveRules. Each
 * bookmark card holds a deep copy of its rule, while list edits change only the live WebDavRule
 * until push, pull or save copies it into the card.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.extend.HeadDialogView
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.iterator
import androidx.core.view.setMargins
import androidx.core.widget.NestedScrollView
import app.files.CommonUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.apps.conf.WebDavRule
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.factory.BackupsFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.utils.WebDAVFactory
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import java.io.File

class FvBackups(context: Context)
    : HeadDialogView(context, null){

    val root: LinearLayout
    val scrollView: NestedScrollView

    init {

        setName(App.getString(R.string.数据备份))
        scrollView = NestedScrollView(context)
        root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        scrollView.setBackgroundColor(App.getColor(R.color.back2))
        scrollView.addView(root)
        setView(scrollView)

        // The local card passes no delete callback, so its delete icon is hidden.
        val cardLocal = createCard("本地备份", null)
        // addRow takes an insert index; MATCH_PARENT is -1, and addView with index -1 appends, so
        // these rows land at the end in call order.
        addRow(ViewGroup.LayoutParams.MATCH_PARENT, cardLocal)
        val localView = View.inflate(context, R.layout.fv_backups_local, null)
        attachToCard(cardLocal, localView)
        localView.findViewById<View>(R.id.btnCreateBackups).setOnClickListener { BackupsFactory().showCreateBackupDialog() }
        // PickBackupChoice opens the file picker only when the dialog reports choice 0.
        localView.findViewById<View>(R.id.btnRestore).setOnClickListener { DiaUtils.showConfirmDialog("将替换本地数据，是否继续", PickBackupChoice) }

        // Fields start from ConfStore values or their defaults and stay in memory until
        // saveWebConfig writes the same four keys back.
        val webdata = WebDavRule()
        webdata.serverUrl = ConfStore.getString("webdav_url", "https://dav.jianguoyun.com/dav/")
        webdata.userName = ConfStore.getString("webdav_user_name", "")
        webdata.userPass = ConfStore.getString("webdav_user_pass", "")
        webdata.backupPath = ConfStore.getString("webdav_backup_path", "mbrowser/beifen.mbak")

        val cardWeb = createCard("云端备份", null)
        addRow(ViewGroup.LayoutParams.MATCH_PARENT, cardWeb)
        val webView = View.inflate(context, R.layout.fv_backups_web, null)
        attachToCard(cardWeb, webView)
        val listView = webView.findViewById<EdListView>(R.id.listView)
        listView.add(EdListItem(6, App.getString(R.string.服务器协议), "WebDAV"))
        listView.add(EdListItem(20, App.getString(R.string.服务器地址), webdata.serverUrl))
        listView.add(EdListItem(20, App.getString(R.string.用户名), webdata.userName))
        listView.add(EdListItem(20, App.getString(R.string.密码), webdata.userPass))
        listView.add(EdListItem(20, App.getString(R.string.备份文件路径), webdata.backupPath))

        // Rows are matched by display name, so the protocol row, having no branch, changes only
        // its list value.
        listView.adapter?.textCallback = { str, i ->
            val d = listView.getList()[i] as EdListItem
            d.value = str

            when(d.name){
                App.getString(R.string.服务器地址) -> webdata.serverUrl = str
                App.getString(R.string.用户名) -> webdata.userName = str
                App.getString(R.string.密码) -> webdata.userPass = str
                App.getString(R.string.备份文件路径) -> webdata.backupPath = str
            }
        }

        webView.findViewById<View>(R.id.btnSaveConf).setOnClickListener {
            // Saving happens first and regardless of the login result; checkLogin only reports
            // success through the shared toast.
            saveWebConfig(webdata)
            WebDAVFactory(webdata).checkLogin(showSuccessToast)
        }

        webView.findViewById<View>(R.id.btnCreateBackups).setOnClickListener {
            // The confirm callback saves the settings itself before uploading.
            DiaUtils.showConfirmDialog("将替换云端的数据，是否继续", PostWebRuleCallback(this, webdata))
        }

        webView.findViewById<View>(R.id.btnRestore).setOnClickListener {
            confirmRestoreWeb(webdata)
        }

        val add = AppCompatButton(context)
        val d5 = DisplayUtils.dpToPx(5)
        add.setPadding(d5, d5, d5, d5)
        // Added after the two fixed cards, the button is the last child here; addBookmarkCard
        // inserts at childCount - 1 to keep bookmark cards above it.
        addRow(LinearLayout.LayoutParams.MATCH_PARENT, add)

        // These margins must be set after addRow, which resets all four to 10dp; the button ends
        // with 9dp sides, 15dp top and bottom and an 80dp height.
        val addBData = add.layoutParams as LinearLayout.LayoutParams
        val d9 = DisplayUtils.dpToPx(9)
        addBData.rightMargin = d9
        addBData.leftMargin = d9
        val d15 = DisplayUtils.dpToPx(15)
        addBData.topMargin = d15
        addBData.bottomMargin = d15
        addBData.height = DisplayUtils.dpToPx(80)
        add.text = "添加书签同步规则"

        // A new card starts from an empty WebDavRule and is persisted at once, so it survives even
        // if never edited.
        add.setOnClickListener { _ ->
            addBookmarkCard(WebDavRule())
            saveRules()
        }

        // Restore the saved bookmark sync rules
        val file = File(AppData.bookmarkSyncRulePath)
        // With no file there are no bookmark cards; any exception in the try is logged, and cards
        // already added stay.
        if (file.exists()){
            val data = FileIOUtils.readFile2String(file, null)
            try {
                val list: List<WebDavRule> = GsonUtils.fromJson(data, GsonUtils.getListType(WebDavRule::class.java))
                for (item in list){
                    // Cards are inserted in list order, each just above the add button, so
                    // saveRules writes them back in the same order.
                    addBookmarkCard(item)
                }
            }catch (e: Exception){
                e.printStackTrace()
                App.log("书签同步，读取映射规则失败", e.toString())
            }
        }

    }
    /**
     * Inserts at the given index and sets a 10dp margin on every side; callers needing other
     * margins change them afterwards.
     */
    fun addRow(index: Int, view: View){
        root.addView(view, index)
        (view.layoutParams as LinearLayout.LayoutParams).setMargins(DisplayUtils.dpToPx(10))
    }

    /**
     * Builds one bookmark-sync card around the passed rule, which the card's list callbacks then
     * mutate directly.
     */
    fun addBookmarkCard(webdav: WebDavRule){
        val card = createCard("书签云映射(同步)") { cardView ->
            DiaUtils.showDeleteConfirmDialog { m ->
                if (m == 0){
                    // The card is removed before saveRules because saveRules collects rules from
                    // root's children; the rule's local XBEL file is deleted as well.
                    root.removeView(cardView)
                    val file = webdav.localXbelPath()
                    if (File(file).exists()){
                        FileUtils.delete(file)
                    }
                    saveRules()
                }
            }
        }
        // Only cards flagged here are collected by saveRules; the local and cloud cards stay
        // false.
        card.bookmarkSync = true
        addRow(root.childCount -1,card)

        // The card keeps a snapshot, not the live object; later edits reach it only when push,
        // pull or save copies webdav again.
        card.rule = CommonUtils.deepCopy(webdav) as WebDavRule


        val view = View.inflate(context, R.layout.fv_backups_web, null)
        attachToCard(card, view)
        val listView = view.findViewById<EdListView>(R.id.listView)
        listView.add(EdListItem(6, App.getString(R.string.文件格式), "XBEL"))
        listView.add(EdListItem(6, App.getString(R.string.映射文件夹), App.getString(R.string.根目录)))
        listView.add(EdListItem(14, App.getString(R.string.自动同步映射), webdav.autoSync.toString()))
        listView.add(EdListItem(14, "支持轻站书签(慎重~不建议！)", webdav.lightSite.toString()))
        listView.add(EdListItem(8, App.getString(R.string.服务器)))
        listView.add(EdListItem(6, App.getString(R.string.服务器协议), "WebDAV"))
        listView.add(EdListItem(20, App.getString(R.string.服务器), webdav.serverUrl))
        listView.add(EdListItem(20, App.getString(R.string.用户名), webdav.userName))
        listView.add(EdListItem(20, App.getString(R.string.密码), webdav.userPass))
        listView.add(EdListItem(20, App.getString(R.string.备份文件路径), webdav.backupPath))

        listView.nAdapter?.textCallback = { str, i ->
            val d = listView.getList()[i] as EdListItem
            d.value = str

            when(d.name){
                App.getString(R.string.服务器) -> webdav.serverUrl = str
                App.getString(R.string.用户名) -> webdav.userName = str
                App.getString(R.string.密码) -> webdav.userPass = str
                App.getString(R.string.备份文件路径) -> webdav.backupPath = str
            }
        }

        // Only the format and folder rows react to a click; the chosen folder's name and index go
        // into value and value2 of the list item, and the row is redrawn.
        listView.nAdapter?.setOnItemClickListener { _, itemView, i ->
            val d = listView.getItemAt(i)
            when(d.name){
                App.getString(R.string.文件格式) ->{
                    App.toast("暂仅支持 XBEL 格式")
                }
                App.getString(R.string.映射文件夹) ->{
                    DataUtils.showBookmarkFolderSelector(listView.downX, DisplayUtils.getScreenY(itemView)){ index, name ->
                        d.value = name
                        d.value2 = index
                        listView.re(i)
                    }
                }
            }
        }

        listView.nAdapter?.let { adapter ->
            adapter.checkedCallback = {  c, s ->
                (listView.getList()[s] as EdListItem).value = c.toString()
                val name = listView.getItemAt(s).name
                if (name == App.getString(R.string.自动同步映射)){
                    webdav.autoSync = c
                }else{
                    if (c){
                        DiaUtils.showToast("注意：\n\n1.仅只有安装了相同版本软件和扩展才可使用此类书签，非不要不选中本选项。\n\n2. 与其他浏览器同步，请勿选择本选项，有一定概率导致数据丢失。")
                    }
                    webdav.lightSite = c
                }
            }
        }

        val btnPush = view.findViewById<TextView>(R.id.btnCreateBackups)
        btnPush.text = "推送"
        btnPush.setOnClickListener {
            confirmPushBookmark(card,webdav)

        }

        val btnPull = view.findViewById<TextView>(R.id.btnRestore)
        btnPull.text = "拉取"
        btnPull.setOnClickListener {
            confirmPullBookmark(card,webdav)

        }

        val btnSave = view.findViewById<View>(R.id.btnSaveConf)
        btnSave.setOnClickListener {
            uploadBookmarkRule(card,webdav)
        }

    }

    /**
     * On confirm, snapshots and saves the rule, checks login, then pushes bookmarks on a
     * background thread between showing and closing the loading dialog.
     */
    private fun confirmPushBookmark(card: CardView2,webdav: WebDavRule){

        DiaUtils.showConfirmDialog("将替换云端的数据，是否继续") { i ->
            if (i == 0){
                card.rule = CommonUtils.deepCopy(webdav) as WebDavRule
                saveRules()
                val factory = WebDAVFactory(webdav)
                factory.checkLogin {

                    App.runOnNormalThread {
                        PageMg.showLoadingDialog()
                        factory.postWebBookmark(true)
                        PageMg.closeLoadingDialog()
                    }
                }
            }
        }
    }

    /**
     * Downloads the remote file to a fresh temp path, imports it as XBEL only when the code is 0,
     * and deletes the temp file on either outcome.
     */
    private fun confirmPullBookmark(card: CardView2,webdav: WebDavRule){
        DiaUtils.showConfirmDialog("将替换本地数据，是否继续") { i ->
            if (i == 0){

                card.rule = CommonUtils.deepCopy(webdav) as WebDavRule
                saveRules()
                val factory = WebDAVFactory(webdav)
                // The path is fixed before the background work so the callback can import and then
                // delete the same file.
                val bookDownloadTarget = AppData.newTempFilePath(null)
                App.runOnNormalThread {
                    factory.getFile(bookDownloadTarget) { code, err ->
                        PageMg.showLoadingDialog()
                        if (code == 0) {
                            factory.importXbelFile(File(bookDownloadTarget))
                            DiaUtils.showResultToast("更新书签完毕", true)
                        }else{
                            DiaUtils.showResultToast(err, false)
                        }
                        if (File(bookDownloadTarget).exists()){
                            FileUtils.delete(bookDownloadTarget)
                        }
                        PageMg.closeLoadingDialog()
                    }
                }
            }
        }
    }

    /**
     * Snapshots and saves the rule without any transfer, then shows a success toast once login
     * passes.
     */
    private fun uploadBookmarkRule(card: CardView2,webdav: WebDavRule){
        card.rule = CommonUtils.deepCopy(webdav) as WebDavRule
        saveRules()
        val factory = WebDAVFactory(webdav)
        factory.checkLogin {
            DiaUtils.showResultToast(null, true)
        }
    }

    private fun confirmRestoreWeb(webdata: WebDavRule){
        // Settings are saved before the dialog, so they persist even when the restore is
        // cancelled.
        saveWebConfig(webdata)

        DiaUtils.showConfirmDialog("将替换本地数据，是否继续") { i ->
            if (i == 0){
                val factory = WebDAVFactory(webdata)
                factory.checkLogin {
                    // The temp file keeps the remote name: mbrowser/beifen.mbak gives beifen.mbak;
                    // if substringAfterLast yields null the whole path is used.
                    val filename = StringUtils.substringAfterLast(webdata.backupPath, "/") ?: webdata.backupPath
                    val bookDownloadTarget = AppData.newTempFilePath(filename)
                    factory.getFile(bookDownloadTarget) { code, err ->
                        if (code == 0 || code == 200) {
                            BackupsFactory().importBackup(bookDownloadTarget)
                        } else {
                            DiaUtils.showResultToast(err, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Row view carrying a bookmark rule; bookmarkSync decides whether saveRules includes it.
     */
    @SuppressLint("ViewConstructor")
    class CardView2(context: Context)
        : LinearLayout(context) {
        /**
         * createCard assigns this right after construction, so cards made there always have a
         * rule.
         */
        lateinit var rule: WebDavRule
        var bookmarkSync = false

    }

    /**
     * Inflates the card layout into a new CardView2 and sets its title; the delete icon appears
     * only when a callback is given, and the callback receives the card.
     */
    fun createCard(title: String, delete: ((CardView2) -> Unit)?): CardView2{
        val context = context
        val card = CardView2(context)
        card.rule = WebDavRule()
        View.inflate(context, R.layout.fv_backups_cardview, card)
        card.findViewById<TextView>(R.id.ttName).text = title

        val btnDelete = card.findViewById<ImageView>(R.id.btnDelete)
        if (delete != null){
            btnDelete.visibility = View.VISIBLE
            btnDelete.setImageResource(R.mipmap.qingli)
            btnDelete.setOnClickListener {
                delete(card)
            }
        }else{
            btnDelete.visibility = View.GONE
        }

        // Hiding only sets GONE; the card stays in root, so saveRules still writes a hidden
        // bookmark card's rule.
        card.findViewById<View>(R.id.btnHide).setOnClickListener {
            card.visibility = View.GONE
        }

        return card
    }

    /**
     * Content goes into the card's frameView, so the card must come from createCard.
     */
    fun attachToCard(card: CardView2, view: View){

        val frameView = card.findViewById<ViewGroup>(R.id.frameView)
        frameView.addView(view)
    }

    /**
     * Key names must match the reads in init, or saved settings will not load back.
     */
    fun saveWebConfig(webdav: WebDavRule){
        ConfStore.putString("webdav_url", webdav.serverUrl)
        ConfStore.putString("webdav_user_name", webdav.userName)
        ConfStore.putString("webdav_user_pass", webdav.userPass)
        ConfStore.putString("webdav_backup_path", webdav.backupPath)
    }

    /**
     * Collects rules from bookmark cards in on-screen order and overwrites the rule file with the
     * JSON list; with no bookmark cards it writes an empty list.
     */
    fun saveRules(){

        val r = mutableListOf<WebDavRule>()

        for (child in root) {
            if (child is CardView2){
                if (child.bookmarkSync){
                    r.add(child.rule)
                }
            }
        }

        r.size
        root.childCount
        GsonUtils.toJson(r)

        val json = GsonUtils.toJson(r)
        FileIOUtils.writeFileFromString(AppData.bookmarkSyncRulePath, json)
    }

}
