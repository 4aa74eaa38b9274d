/*
 * Manages bookmarks stored with LitePal: it opens add and edit dialogs, deletes folders along with
 * everything under them, builds a folder tree, exports bookmarks to nested HTML lists and imports
 * them back, and opens a saved entry. Folders are rows of type 15, and each row points to its
 * parent folder through catalog, where 0 is the root. Links are type 2, and type 5 holds a page
 * whose details are stored as JSON in value. Export and import use the same shape (a dt holding an
 * h3 and a dl for a folder, a dt holding an a for a link), so exported text can be read back in.
 * Opening goes from openBookmark to openUrl, which picks the route by url prefix and type.
 */
package cn.obsavan.apps.utils

import android.text.TextUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.toolutils.utils.extractHost
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.toIntValue
import org.json.JSONObject
import org.jsoup.nodes.Element
import org.litepal.LitePal
import app.action2.UrlRouter
import cn.obsavan.theme.app.Page
import cn.wellalix.page.web.WebPage

object BookmarkUtils {
    fun addBookmark(
        name: String,
        img: String,
        url: String,
        callback: (Any?) -> Unit,
        mCatalog: Int,
        root: String,
    ) {
        var fnurl = url
        // Counts HomeItemSql rows with exactly this url. isFavicon is 1 if any exist and -1 if
        // none, and it goes to both the dialog and the save callback.
        val i =
            LitePal.where("url=?", fnurl)
                .count(HomeItemSql::class.java)
        val isFavicon = if (i != 0) 1 else -1
        // Default icon guess: the host that extractHost finds in the url, or the whole url when it
        // finds none, followed by /favicon.ico. An empty url gives an empty icon.
        var icon =
            if (fnurl.isEmpty()) ""
            else {
                val o =
                    extractHost(
                        fnurl,
                    )
                (o ?: fnurl) + "/favicon.ico"
            }
        val nameLabel: String = App.getString2(R.string.名称)
        val urlLabel: String = App.getString2(R.string.地址)
        val iconLabel: String = App.getString2(R.string.图标)
        val addText: String = App.getString2(R.string.添加)
        val cancelText: String = App.getString2(R.string.取消)
        val features2 =
            androidx.compose.foundation.text.selection.a_2(
                2,
            )
        val saveCallback = BookmarkSaveCallback(callback, isFavicon)
        // The dialog receives both the caller's img and the guessed icon. Saving goes through
        // saveCallback, which also carries isFavicon.
        App.withActivity(
            InputCatalogDialog(
                name, nameLabel, img, urlLabel, url, iconLabel, icon, mCatalog, root, addText, cancelText, isFavicon, features2, saveCallback
            )
        )
    }

    /**
     * Opens the same dialog with folder 0 preselected and the root label as its folder name.
     */
    fun addBookmarkToRoot(name: String, img: String, url: String, callback: (Any?) -> Unit) {
        addBookmark(name, img, url, callback, 0, App.getString2(R.string.根目录))
    }

    /**
     * Returns without a dialog if the id has no row. Folders (type 15) get a name-only dialog,
     * with null for url and icon, and a FolderUpdateCallback. Other rows get name, url and icon
     * fields and a BookmarkUpdateCallback. The dialog shows the current parent folder's name, or
     * the root label when catalog matches no row.
     */
    fun editBookmark(idx: Int, callback: (Any?) -> Unit) {
        val m = LitePal.find(Bookmark::class.java, idx.toLong()) ?: return

        // Unlike addBookmark, this match also requires the same type as the bookmark.
        val isFavicon = if (LitePal.where("url=? and type=${m.type}", m.url)
            .count(HomeItemSql::class.java) != 0) 1 else -1

        val title: String
        val nameLabel: String
        val positiveText: String
        if (m.type == 15) {
            title = App.getString2(R.string.修改)
            nameLabel = App.getString2(R.string.名称)
            positiveText = App.getString2(R.string.修改)
        } else {
            title = App.getString2(R.string.编辑)
            nameLabel = App.getString2(R.string.名称)
            positiveText = App.getString2(R.string.编辑)
        }
        val cancelText: String = App.getString2(R.string.取消)
        var sellerName = LitePal
            .where("id=${m.catalog}")
            .findFirst(Bookmark::class.java)
            ?.name
            ?: App.getString2(R.string.根目录)
        val dialog =
            if (m.type == 15) {
                InputCatalogDialog(
                    title, nameLabel, m.name, null, null, null, null, m.catalog, sellerName, positiveText, cancelText, isFavicon,
                    androidx.compose.foundation.text.selection.a_2(1),
                    FolderUpdateCallback(m, callback, isFavicon),
                )
            } else {
                InputCatalogDialog(
                    title, nameLabel, m.name, App.getString2(R.string.地址), m.url, App.getString2(R.string.图标), m.img,
                    m.catalog, sellerName, positiveText, cancelText, isFavicon,
                    androidx.compose.foundation.text.selection.a_2(0),
                    BookmarkUpdateCallback(m, callback, isFavicon, 0),
                )
            }
        App.withActivity(dialog)
    }

    /**
     * Deletes depth first. For a folder, every row whose catalog is its id is removed first, with
     * subfolders handled recursively, and the folder itself goes last. Null does nothing.
     */
    fun deleteBookmark(bm: Bookmark?) {
        if (bm==null)return
        if (bm.type==15){
           val items =  LitePal.where("catalog=${bm.id}")
                .find(Bookmark::class.java)
            for (m in items){
                deleteBookmark(m)
            }
        }
        bm.delete()
    }

    /**
     * Builds the tree of folders only below mCatalog, leaving links out. Each visible subfolder
     * (hidden null or 0) becomes a node one level deeper than parent, and its children come from
     * calling this again with the folder's id. Example: a parent at level 0 holding folder A,
     * which holds folder B, gives A at level 1 whose child list holds B at level 2.
     */
    fun buildTreeItems(mCatalog: Int, parent: TreeListItem): ArrayList<TreeListItem> {
        val list = ArrayList<TreeListItem>()
        val folders = LitePal.where("catalog=? and type=? and ifnull(hidden,0)=0",mCatalog.toString(),"15").find(Bookmark::class.java)
        for (m in folders){
            val i = TreeListItem()
            i.type = 0
            i.name = m.name
            i.id = m.id.toInt()
            i.child = arrayListOf()
            i.parent = parent
            i.level = parent.level+1
            (i.child as ArrayList<TreeListItem>).addAll(buildTreeItems(i.id,i))
            list.add(i)
        }

        return list
    }

    /**
     * Writes the visible rows of one folder, in position order, as HTML list items. Folders
     * recurse into a nested dl holding their contents. Names, urls, icons and values are HTML
     * escaped. Only types 15 and 2 are written; any other type is logged and left out.
     */
    fun exportBookmarksHtml(catalog: Int): String{
        val stringBuilder = StringBuilder()
        val m = LitePal.order("position asc")
                .where("catalog=$catalog and ifnull(hidden,0)=0")
                .find(Bookmark::class.java)

        m.forEach{
            if (it.type == 15){
                stringBuilder.append("<dt><h3>${TextUtils.htmlEncode(it.name)}</h3>\n<dl>")
                stringBuilder.append(exportBookmarksHtml(it.id.toInt()))
                stringBuilder.append("</dl>\n</dt>")
            }else if (it.type == 2)
                // The type attribute is written so that import can restore it. The icon and value
                // attributes appear only when non-empty.
                stringBuilder.append("<dt><a href=\"${TextUtils.htmlEncode(it.url)}\"  type=\"${it.type}\" ${if (it.img!="")" icon=\"${TextUtils.htmlEncode(it.img)}\" " else ""}${if (it.value!="")" value=\"${TextUtils.htmlEncode(it.value)}\" " else ""} >${TextUtils.htmlEncode(it.name)}</a></dt>")
            else{
                App.log("无法备份",it.name,it.type)
            }

        }

        return stringBuilder.toString()
    }

    /**
     * Reads the children of parent in order and saves them under catalog. An h3 names a folder,
     * and the dl after it is read into that folder, so the h3 must come before its list. A dl with
     * no h3 before it goes into catalog itself. A folder with the same name, or a link with the
     * same url and name in the same folder, is reused rather than added again.
     */
    fun importBookmarksHtml(parent: Element, catalog: Int) {
        // Folder id that a following <dl> list belongs to
        var subCatalog = catalog
        val elements = parent.children()
        for (element in elements) {
            val tagName = element.tagName()
            when(tagName){
                "dl" -> {
                    importBookmarksHtml(element, subCatalog)
                }
                "h3" -> {
                    // A toolbar-flagged h3 creates no folder and leaves subCatalog unchanged. A dl
                    // after it is therefore read into catalog, or into the folder of an earlier
                    // h3.
                    if (element.attr("PERSONAL_TOOLBAR_FOLDER") == "true") continue
                    var findFirst =
                        LitePal
                            .where("catalog=? and type=? and name=?", catalog.toString(),"15",element.text())
                            .findFirst(Bookmark::class.java)
                    if (findFirst == null) {
                        findFirst = Bookmark()
                        findFirst.catalog = catalog
                        findFirst.name = element.text()
                        findFirst.type = 15
                        findFirst.save()
                    }
                    // Remembered for the next dl sibling. The id is valid here because the row was
                    // either found or just saved.
                    subCatalog = findFirst.id.toInt()
                }
                "dt" -> {
                    val fnf = element
                    // Only the first child element decides what the dt holds. A dt with no child
                    // elements is skipped.
                    if (fnf.children().size > 0){
                        val fn = fnf.children()[0]
                        when(fn.tagName()){
                            "a" -> {
                                val name = fn.text()
                                val url = fn.attr("href")
                                val icon = fn.attr("icon")
                                val aFind =
                                    LitePal
                                        .where("catalog=? and url=? and name=?", catalog.toString(),url,name)
                                        .findFirst(Bookmark::class.java)
                                if (aFind == null) {
                                    val bookmark = Bookmark()
                                    // A type attribute that is missing, empty or only whitespace
                                    // falls back to 2, the link type. Anything else is converted
                                    // by toIntValue.
                                    if (!fn.attr("type").isNullOrEmpty() && fn.attr("type").replace(Regex("\\s"), "").replace(" ", "").isNotEmpty()){
                                        bookmark.type =
                                            toIntValue(fn.attr("type"))
                                    }else  bookmark.type = 2
                                    bookmark.name = name
                                    bookmark.url = url
                                    bookmark.img = icon
                                    bookmark.value = fn.attr("value") ?: ""
                                    bookmark.catalog = catalog
                                    bookmark.save()
                                }
                            }
                            "h3" -> {
                                // A dt wrapping an h3 and a dl, as export writes folders, is read
                                // as a parent of its own. The h3 then makes the folder under
                                // catalog, and the dl fills it.
                                importBookmarksHtml(fnf,catalog)
                            }
                        }
                    }
                }


            }
        }
    }


    /**
     * Loads the row and opens it. A missing id shows a message. A hidden row does nothing while
     * PrivateSpace is locked.
     */
    fun openBookmark(id: Int, list: Boolean, same: Boolean) {
        val m = LitePal.find(Bookmark::class.java,id.toLong())
            ?: run {
                DialogUtils2.showMessage(App.getString2(R.string.空数据))
                return
            }

        if (!PrivateSpace.unlocked && m.hidden)return

        val type =
            m.type
        openUrl(m.url, m.value, type, list, same)
    }

    /**
     * A url starting with qm: goes to the in-app router whatever its type. Otherwise type 2 opens
     * the url as a link, type 5 opens a page described by value, and any other type does nothing.
     */
    fun openUrl(url: String, value: String, type: Int, list: Boolean, same: Boolean){
        if (url.startsWith("qm:")){
            UrlRouter.openInApp(url.trim())
            return
        }

        when (type) {
            2 -> UrlRouter.openLink(url, "", list, same, false, false, 0)
            5 -> {
                try {
                    // value must be a JSON object. keyword is empty when its key is missing. pre
                    // stays null when absent or JSON null; otherwise it is built from its string.
                    val odata = JSONObject(value)
                    val id =
                        AppUtils.getJsonValue(
                            odata,
                            "id",
                            0L,
                            2,
                        ) as Long
                    val keyword =
                        if (odata.has("keyword"))AppUtils.getStringOr(odata, "keyword",null) else ""
                    val pre =
                        if (odata.isNull("pre"))null
                        else EVPageDataItem(odata.getString("pre"))
                    // The page gets what substringAfter returns for the colon, or the whole url
                    // when that is null.
                    UrlRouter.openPage(
                        QmPage.create(
                            id,
                            url.substringAfter(":") ?: url,
                            pre,
                            keyword
                        ),
                        list,
                        same
                    )

                } catch (e: Exception) {
                    // Any failure in parsing or opening, such as value not being JSON, is printed
                    // and reported with a toast rather than thrown.
                    e.printStackTrace()
                    App.toast("无法打开数据")
                }
            }
        }
    }

    /**
     * The link bookmark (type 2) saved under a web page's url. Any other page, or a url with no
     * bookmark, gives null.
     */
    @JvmStatic
    fun findByPage(page: Page): Bookmark? {
        if (page is WebPage) {
            return LitePal.where("url=? and type=2", page.getUrl()).findFirst(Bookmark::class.java)
        }
        return null
    }
}
