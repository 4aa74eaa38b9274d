/*
 * Stores, edits, opens, imports and exports the browser's bookmarks and history through LitePal
 * records. Bookmarks form a tree: each record's catalog holds its parent folder's id, 0 is the
 * root, and type 15 marks a folder while type 2 marks a web link. The add and edit dialogs use
 * showBookmarkFolderSelector to pick a target folder, and that selector builds its tree with
 * buildBookmarkTree. Export and import use nested dt/h3/dl/a HTML, and both recurse once per
 * folder level. The home-page toggle in the dialogs also adds or removes HomeItemSql rows.
 */
package cn.obsavan.apps.utils

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.dialog.PopupManager
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.toolutils.utils.StringUtils
import app.files.ViewHelper
import org.json.JSONObject
import org.jsoup.nodes.Element
import org.litepal.LitePal
import app.files.UrlUtils

object DataUtils {

    /**
     * Saves on the calling thread, stamps the current time and an empty value, then reports the
     * saved record, or null when save() fails, through the listener.
     */
    fun addBookmark(type:Int, catalog: Int, name:String, url:String, img: String, listener: (Bookmark?) -> Unit)
    {
        val bk = Bookmark()
        bk.name = name
        bk.type = type
        bk.url = url
        bk.catalog = catalog
        bk.img = img
        bk.time = System.currentTimeMillis()
        bk.value = ""
        if(bk.save())
            listener.invoke(bk)
        else
            listener.invoke(null)
    }

    /**
     * Runs on App.runOnNormalThread. A visit to the same url and title within one minute of the
     * newest matching record overwrites that record. For example, a match saved 30 s ago is
     * reused, but one saved 90 s ago makes now minus 60000 larger than its time, so a new row is
     * created.
     */
    fun addHistory(title:String, url:String) {
        App.runOnNormalThread {
            val found = LitePal.where("url=? and name=?",url,title)
                .order("time desc")
                .findFirst(HistorySql::class.java)
            // 一分钟内再次访问同一页面时更新原记录，否则新建记录
            val item = if(found == null || System.currentTimeMillis() - 60 * 1000 > found.time)
                HistorySql()
            else
                found
            item.name = title
            // History rows use type 2, the only type openHistory opens.
            item.type = 2
            item.url = url
            item.time = System.currentTimeMillis()
            item.save()
        }
    }

    /**
     * 添加网页书签
     */
    fun addWebBookmark(title: String, name:String, url:String,
                       callback: (Bookmark?) -> Unit,
                       addCatalog: Int, defCatalogName: String) {

        // 是否已经添加到主页
        val homeIsAdd = if(LitePal.where("url=?",url).count(HomeItemSql::class.java) != 0) 1 else -1

        // The icon guess is whatever UrlUtils.getHost returns, or the whole url when that is null,
        // with "/favicon.ico" appended. An empty url gives an empty icon.
        val img = if(url.isEmpty()) "" else (UrlUtils.getHost(url) ?: url) + "/favicon.ico"

        // Only the button and the change listener are used; the index and current name are
        // ignored. The folder selector is placed at the button's screen position.
        val fCatalogListener = {buttonView: View, i: Int, curCatalogName: String,
                                modifyListenrer: (Int, String) -> Unit ->
            showBookmarkFolderSelector(
                ViewHelper.getScreenX(buttonView).toFloat(), ViewHelper.getScreenY(buttonView).toFloat(), modifyListenrer)
        }

        // homeIsAdd is 1 when a home item with this url already exists and -1 otherwise. The
        // dialog uses it as the initial state of the home toggle.
        App.withActivity(InputCatalogLambda(title,
            App.getString(R.string.名称), name,
            App.getString(R.string.地址), url,
            App.getString(R.string.图标), img,
            addCatalog, defCatalogName,
            App.getString(R.string.添加),
            App.getString(R.string.取消),
            homeIsAdd,
            fCatalogListener) { newName, newUrl, newImg, catalog, catalogName, addHome ->
            if(StringUtils.isEmpty(newName) || StringUtils.isEmpty(newUrl))
                App.toast(App.getString(R.string.标题及地址不可空))
            else {
                // The bookmark is always saved as type 2 (link) in the chosen catalog, and the
                // caller's callback receives the result.
                addBookmark(2, catalog, newName, newUrl, newImg, callback)
                // A home item is added only when the toggle is on and none existed. Its label is
                // the first four characters from StringUtils.prefixOfLength, or the full name when
                // that returns null.
                if(addHome && homeIsAdd != 1) {
                    val dname = StringUtils.prefixOfLength(4, newName)
                        ?: newName
                    ExtendUtils.saveHomeItem(dname, newUrl, newImg)
                }else if((homeIsAdd == 1) && addHome != true) {
                    LitePal.deleteAll(HomeItemSql::class.java,*arrayOf("url=?",newUrl))
                }
            }
        })
    }

    /**
     * Same as addWebBookmark, with catalog 0 and the root folder's name preselected.
     */
    fun addWebBookmarkToRoot(title: String, name:String, url:String,
                       callback: (Bookmark?) -> Unit) = addWebBookmark(title, name, url,callback, 0, App.getString(
        R.string.根目录))

    /**
     * Walks up the parent chain from catalog until it reaches the root (0). It returns true if
     * folderId appears on the way, so a folder counts as inside itself. The seen set stops the
     * walk on a cycle, and a missing record ends it with false. Example: with 7 inside 3 inside 0,
     * isInFolder(7, 3) checks 7, loads its catalog 3, matches and returns true.
     */
    fun isInFolder(catalog: Int, folderId: Long): Boolean {
        var cur = catalog.toLong()
        val seen = HashSet<Long>()
        while(cur != 0L && seen.add(cur)) {
            if(cur == folderId) return true
            cur = LitePal.find(Bookmark::class.java, cur)?.catalog?.toLong() ?: return false
        }
        return false
    }

    /**
     * Deletes depth-first. A folder's children, and their children in turn, are removed before the
     * folder row itself. A null argument does nothing.
     */
    fun deleteBookmark(bookmark: Bookmark?) {
        if(bookmark == null)return

        if(bookmark.type == 15) {
            // 删除文件夹
            LitePal.where("catalog=${bookmark.id}")
                .find(Bookmark::class.java)
                .forEach { deleteBookmark(it) }
        }
        bookmark.delete()
    }

    // 获取文件夹的子树
    fun buildBookmarkTree(catalog: Int, parent: TreeListItem): ArrayList<TreeListItem> {
        val bookmarkList = ArrayList<TreeListItem>()

        val folders = LitePal.where("catalog=? and type=?",
            catalog.toString(), "15"
        ).find(Bookmark::class.java)
        for(folder in folders) {
            val treeItem = TreeListItem()
            treeItem.type = 0
            treeItem.name = folder.name
            treeItem.id = folder.id.toInt()
            treeItem.child = ArrayList()
            treeItem.parent = parent
            treeItem.level = parent.level + 1
            (treeItem.child as ArrayList<TreeListItem>).addAll(buildBookmarkTree(treeItem.id, treeItem))
            bookmarkList.add(treeItem)
        }

        return bookmarkList
    }

    /**
     * 导出书签或目录
     */
    fun exportBookmarks(catalog:Int):String
    {
        val builder = StringBuilder()
        LitePal.order("position asc")
            .where("catalog=$catalog")
            .find(Bookmark::class.java).forEach {
                if(it.type == 15) {
                    builder.append("<dt><h3>")
                    builder.append(TextUtils.htmlEncode(it.name))
                    builder.append(
                        "</h3>\n" +
                                "<dl>")
                    builder.append(exportBookmarks(it.id.toInt()))
                    builder.append("</dl>\n</dt>")
                }else if(it.type == 2) {
                    builder.append("<dt><a href=\"")
                    builder.append(TextUtils.htmlEncode(it.url))
                    builder.append("\"  type=\"")
                    builder.append(it.type)
                    builder.append("\" ")
                    if(it.img != "") {
                        builder.append(" icon=\"")
                        builder.append(TextUtils.htmlEncode(it.img))
                        builder.append("\" ")
                    }
                    if(it.value != "") {
                        builder.append(" value=\"")
                        builder.append(TextUtils.htmlEncode(it.value))
                        builder.append("\" ")
                    }
                    builder.append(" >")
                    builder.append(TextUtils.htmlEncode(it.name))
                    builder.append("</a></dt>")
                }else {
                    App.log("无法备份",it.name,it.type)
                }
            }
        return builder.toString()
    }

    /**
     * 打开 书签
     */
    fun openBookmark(id: Int, newTab: Boolean, background:Boolean)
    {
        // A missing id shows a toast and opens nothing.
        val item = LitePal.find(Bookmark::class.java, id.toLong()) ?: run {
            DiaUtils.showToast(App.getString(R.string.空数据))
            return
        }

        val type = item.type
        val url = item.url
        openByType(url, item.value, type, newTab,background)
    }

    /**
     * A url starting with "qm:" is routed as a trimmed link whatever its type, and the tab flags
     * are ignored. Otherwise type 2 opens the url as a link with the requested flags. Type 5
     * rebuilds a page from the JSON in value. Any other type does nothing.
     */
    fun openByType(url: String, value: String, type: Int, newTab: Boolean, background: Boolean) {
        if(url.startsWith("qm:")) {
            UrlRouter.openLink(url.trim(), "", false, false, false, false, 0)
        }else when(type)
        {
            2->UrlRouter.openLink(url, "", newTab, background, false, false, 0)
            5-> {
                try {
                    val d = JSONObject(value)
                    // The JSON must hold "id". A missing "keyword" key gives an empty keyword,
                    // while "pre", when present and not null, becomes the page's EVPageDataItem.
                    val id = AppUtils.getJsonValue(d, "id", 0L, val_int64) as Long

                    val keyword =
                        if (d.has("keyword")) AppUtils.getJsonValue<String?>(d, "keyword", null, val_string) else ""

                    var list: EVPageDataItem? = null
                    if (!d.isNull("pre")) {
                        val pre: String = d.getString("pre")
                        list = EVPageDataItem(pre)
                    }

                    // The page receives the url text after ":" as returned by
                    // StringUtils.substringAfter, or the whole url when that gives null. A JSON or
                    // parsing error falls into the catch and shows a toast.
                    val page: QmPage = QmPage.create(id, StringUtils.substringAfter(url, ":") ?: url, list, keyword)
                    UrlRouter.openPage(page, newTab, background)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    App.toast("无法打开数据")
                }
            }
        }
    }

    /**
     * 打开 历史记录
     */
    fun openHistory(id: Int)
    {
        // Only type 2 history rows are opened; others are silently ignored.
        val item = LitePal.find(HistorySql::class.java, id.toLong()) ?: run {
            DiaUtils.showToast(App.getString(R.string.空数据))
            return
        }

        if(item.type == 2) {
            UrlRouter.openLink(item.url, "", false, false, false, false, 0)
        }
    }

    /**
     * 导入书签
     */
    fun importBookmarks(doc: Element, catalog: Int)
    {
        var ctlog = catalog
        for(e in doc.children())
        {
            when(e.tagName())
            {
                "dt"-> {

                    // The first child of a dt decides its kind. A link is added to catalog unless
                    // a bookmark with the same catalog, href and text already exists, so
                    // re-importing the same file makes no duplicates.
                    if(e.children().size > 0) {
                        val child = e.children()[0]
                        if(child.tagName() == "a") {
                            if(LitePal.where("catalog=? and url=? and name=?",
                                    "$catalog",
                                    child.attr("href"),
                                    child.text()).findFirst(Bookmark::class.java) == null) {
                                val name = child.text()
                                val img = child.attr("icon")
                                val url = child.attr("href")

                                val mark = Bookmark()
                                // A blank or whitespace-only type attribute falls back to 2.
                                // Otherwise the attribute is parsed with StringUtils.toIntValue,
                                // so type="5" gives 5 and type="  " gives 2.
                                if (child.attr("type") != null && child.attr("type").isNotEmpty() &&
                                    "\\s".toRegex().replace(child.attr("type"), "")
                                        .replace(" ", "").isNotEmpty())
                                {
                                    mark.type = StringUtils.toIntValue(child.attr("type"))
                                } else {
                                    mark.type = 2
                                }
                                mark.name = name
                                mark.url = url
                                mark.img = img
                                mark.value = child.attr("value") ?: ""
                                mark.catalog = catalog
                                mark.save()
                            }
                        } else if(child.tagName() == "h3") {
                            // A dt that starts with an h3 is itself walked again with the same
                            // catalog, so its heading and dl are handled by the h3 and dl branches
                            // below.
                            importBookmarks(e,catalog)
                        }
                    }

                }
                "h3"-> {
                    // The toolbar folder gets no folder of its own, and its following dl is merged
                    // into the current ctlog. Any other heading reuses a same-named folder in
                    // catalog, or creates one, so repeated imports merge into existing folders.
                    if(e.attr("PERSONAL_TOOLBAR_FOLDER") != "true") {
                        val folder = LitePal.where("catalog=? and type=? and name=?",
                            catalog.toString(),
                            "15",
                            e.text())
                            .findFirst(Bookmark::class.java)
                            ?: run {
                                val cata = Bookmark()
                                cata.catalog = catalog
                                cata.name = e.text()
                                cata.type = 15
                                cata.save()
                                cata
                            }
                        ctlog = folder.id.toInt()
                    }
                }
                "dl"-> importBookmarks(e,ctlog)
            }
        }
    }


    /**
     * Shows a popup tree of folders rooted at a synthetic item with id 0. The chosen item's id and
     * name reach callback only when the confirm button is pressed and an item is selected.
     * Long-press menu actions write to the database immediately, even if the popup is then
     * cancelled.
     */
    fun showBookmarkFolderSelector(x: Float, y: Float, callback: (Int, String) -> Unit) {
        App.withActivity { val ctx = this
            val view = View.inflate(ctx, R.layout.widget_dia_treelist, null)
            val listView = view.findViewById<TreeList>(R.id.listView)

            listView.adapter.apply {
                selectBackColor = App.getColor(R.color.selectBack)
                setOnItemClickListener {_,_,position->
                    listView.setSel(position)
                }
                setOnItemLongClickListener {_, itemView, position->
                    val item = listView.list[position]

                    val submenuList = ArrayList<ListItem>()
                    // The root (id 0) can hold new folders but cannot be renamed or deleted.
                    if(item.id != 0) {
                        val l1_xg = ListItem(App.getString(R.string.修改))
                        submenuList.add(l1_xg)

                        val l2_sc = ListItem(App.getString(R.string.删除))
                        submenuList.add(l2_sc)
                    }

                    val l3_cj = ListItem(App.getString(R.string.新建文件夹))
                    submenuList.add(l3_cj)

                    App.withActivity(RedioMiniAction(submenuList, 0, null, 120,
                        listView.downX,
                        ViewHelper.getScreenY(itemView).toFloat()) { index ->
                        val name = submenuList[index].name
                        // The action is chosen by comparing the tapped entry's text with the same
                        // localized strings used to build the menu.
                        when(name) {
                            App.getString(R.string.修改)-> DiaUtils.showTextInputDialog(App.getString(R.string.修改),
                                App.getString(R.string.名称), item.name) {
                                if(it.isEmpty())
                                    App.toast(App.getString(R.string.名称不可为空))
                                else {
                                    // The tree row is renamed and redrawn first. The database
                                    // record is updated only if it still exists.
                                    item.name = it
                                    listView.refreshRange(position, 1)
                                    val bookmark = LitePal.find(Bookmark::class.java, item.id.toLong())
                                        ?: return@showTextInputDialog
                                    bookmark.name = item.name
                                    bookmark.save()
                                }
                            }

                            App.getString(R.string.删除)->{
                                // The count covers only direct children of the folder, but
                                // confirming deletes the whole subtree through deleteBookmark.
                                val count = LitePal.where("catalog=?", item.id.toString())
                                    .count(Bookmark::class.java)

                                var head = if(count > 0) "该文件夹包含${count}个书签，" else ""
                                head += "确定删除该文件夹吗？"

                                DiaUtils.showTextDialog(null, head,
                                    App.getString(R.string.确定),
                                    App.getString(R.string.取消)) { which->
                                    if(which == 0){
                                        (item.parent?.child as ArrayList<TreeListItem>?)?.remove(item)
                                        listView.removeItem(position)
                                        deleteBookmark(LitePal.find(Bookmark::class.java, item.id.toLong()))
                                    }
                                }
                            }

                            App.getString(R.string.新建文件夹)-> DiaUtils.showTextInputDialog(App.getString(R.string.新建文件夹),
                                App.getString(R.string.名称),"") {
                                if(it.isEmpty())
                                    App.toast(App.getString(R.string.名称不可为空))
                                else {
                                    // The record is saved first so that its generated id can
                                    // become the new tree item's id. Later selections and menu
                                    // actions on that item depend on this id.
                                    val newItem = Bookmark()
                                    newItem.catalog = item.id
                                    newItem.type = 15
                                    newItem.name = it
                                    newItem.save()


                                    val newtItem = TreeListItem()
                                    newtItem.name = newItem.name
                                    newtItem.parent = item
                                    newtItem.id = newItem.id.toInt()
                                    newtItem.level = item.level + 1

                                    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                                    if(item.child == null)
                                        item.child = ArrayList()

                                    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                                    (item.child as ArrayList<TreeListItem>).add(newtItem)
                                    listView.expandItem(position)
                                }
                            }
                        }
                    })

                    true
                }
                setOnItemChildClickListener {_, btn, position->
                    if(btn.id == R.id.icState) {
                        // The state icon toggles the row between expanded and collapsed according
                        // to isOpen.
                        listView.list[position].let { bm->
                            bm.also {
                                if(it.isOpen)
                                    listView.collapseItem(position)
                                else
                                    listView.expandItem(position)

                            }
                        }
                    }
                }
            }

            // The root is added with its full folder subtree and expanded, so the top-level
            // folders are visible when the popup opens.
            val rootItem = TreeListItem()
            rootItem.name = App.getString(R.string.根目录)
            rootItem.id = 0
            rootItem.child = ArrayList()
            (rootItem.child as ArrayList<TreeListItem>).addAll(buildBookmarkTree(0, rootItem))
            listView.list.add(rootItem)

            listView.expandItem(0)

            view.findViewById<TextView>(R.id.ttTitle)
                .text = App.getString(R.string.选择文件夹)

            // btn0 confirms and btn1 cancels; both dismiss the popup first.
            Widget.showAnchoredPopup(view, x, y, 0, 0, { popup ->
                val dialog = popup as PopupManager.DismissableDialog
                view.findViewById<View>(R.id.btn0)
                    .setOnClickListener {
                        dialog.dismiss()
                        listView.curSelItem?.let { item->
                            callback.invoke(item.id, item.name)
                        }
                    }
                view.findViewById<View>(R.id.btn1)
                    .setOnClickListener {
                        dialog.dismiss()
                    }
            })
        }
    }

    /**
     * Opens an edit dialog for one record and passes the save result to listener; an unknown id
     * does nothing. Folders and links use separate dialogs. homeIsAdd is 1 when a home item with
     * this url and type exists, and -1 otherwise.
     */
    fun showBookmarkEdit(listener: (Boolean) -> Unit, id: Int) {
        val bookmark = LitePal.find(Bookmark::class.java, id.toLong())
            ?: return
        // 是否已经添加到主页
        val homeIsAdd = if(LitePal.where("url=? and type=${bookmark.type}", bookmark.url).count(HomeItemSql::class.java) != 0) 1 else -1

        if(bookmark.type == 15) {
            // The parent folder's name is shown, or the root's name when the catalog matches no
            // record, as with 0.
            val textCatalog = LitePal.where("id=${bookmark.catalog}")
                .findFirst(Bookmark::class.java)
                ?.name ?: App.getString(R.string.根目录)

            val fCatalogListener = {buttonView: View, i: Int, curCatalogName: String,
                                    modifyListenrer: (Int, String) -> Unit ->
                showBookmarkFolderSelector(ViewHelper.getScreenX(buttonView).toFloat(),
                    ViewHelper.getScreenY(buttonView).toFloat(), modifyListenrer)
            }

            App.withActivity(InputCatalogLambda(App.getString(R.string.修改),
                App.getString(R.string.名称), bookmark.name,
                null, null,
                null, null,
                bookmark.catalog, textCatalog,
                App.getString(R.string.修改),
                App.getString(R.string.取消),
                homeIsAdd,
                fCatalogListener) { newName, newUrl, newImg, ctlg, catalogName, addHome ->
                if(newName.isEmpty() || "\\s".toRegex().replace(newName, "")
                        .replace(" ", "").isEmpty())
                    App.toast(App.getString(R.string.名称不可为空))
                else {
                    // A folder is moved only when the target is not the folder itself or one of
                    // its descendants, so no cycle is created. Otherwise it stays where it was
                    // while the rename still applies.
                    if(!isInFolder(ctlg, bookmark.id))
                        bookmark.catalog = ctlg
                    bookmark.name = newName
                    // A folder's url is reset to ":bookmark/<id>", and home items for the folder
                    // are added or removed under that url.
                    bookmark.url = ":bookmark/${bookmark.id}"
                    listener.invoke(bookmark.save())

                    if(addHome && homeIsAdd != 1) {
                        val dname = StringUtils.prefixOfLength(4, newName)
                            ?: newName
                        ExtendUtils.saveHomeItem(dname, bookmark.url, "")
                    }else if((homeIsAdd == 1) && addHome != true) {
                        LitePal.deleteAll(HomeItemSql::class.java,*arrayOf("url=?",bookmark.url))
                    }
                }
            })
        }
        else {
            val textCatalog = LitePal.where("id=${bookmark.catalog}")
                .findFirst(Bookmark::class.java)
                ?.name ?: App.getString(R.string.根目录)

            val fCatalogListener = {buttonView: View, i: Int, curCatalogName: String,
                                    modifyListenrer: (Int, String) -> Unit ->
                showBookmarkFolderSelector(ViewHelper.getScreenX(buttonView).toFloat(),
                    ViewHelper.getScreenY(buttonView).toFloat(), modifyListenrer)
            }

            App.withActivity(InputCatalogLambda(App.getString(R.string.编辑),
                App.getString(R.string.名称), bookmark.name,
                App.getString(R.string.地址), bookmark.url,
                App.getString(R.string.图标), bookmark.img,
                bookmark.catalog, textCatalog,
                App.getString(R.string.编辑),
                App.getString(R.string.取消),
                homeIsAdd,
                fCatalogListener) { newName, newUrl, newImg, ctlg, catalogName, addHome ->
                if(StringUtils.isEmpty(newName) || StringUtils.isEmpty(newUrl))
                    App.toast(App.getString(R.string.标题及地址不可空))
                else {
                    // Links are moved, renamed and re-pointed without any cycle check, since they
                    // have no children.
                    bookmark.catalog = ctlg
                    bookmark.name = newName
                    val oldUrl = bookmark.url
                    bookmark.url = newUrl
                    bookmark.img = newImg
                    listener.invoke(bookmark.save())


                    if(addHome && homeIsAdd == -1) {
                        // The new home item copies the bookmark's type and value, so it can be
                        // opened the same way as the bookmark.
                        HomeItemSql(newName, newUrl, newImg).also {
                            it.type = bookmark.type
                            it.value = bookmark.value
                        }.save()
                    }else if((homeIsAdd == 1) && addHome != true) {
                        // Removal uses the url from before the edit, because the existing home
                        // item was found and stored under that url.
                        LitePal.deleteAll(HomeItemSql::class.java,*arrayOf("url=?",oldUrl))
                    }
                }
            })
        }
    }
}
