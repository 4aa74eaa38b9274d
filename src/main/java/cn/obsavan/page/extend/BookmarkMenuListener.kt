/*
 * Handles a tap on one entry of a bookmark's popup menu. The handler reads the tapped entry's text
 * and matches it against fixed labels, so an entry runs only if its text equals one of these
 * strings exactly. It then opens, pins, edits, copies, shares, hides or deletes the bookmark. Most
 * branches use the list item's id, name, url and image. The edit and hide branches use the
 * Bookmark row. Every tap closes the popup, including one whose text matches no branch.
 */
package cn.obsavan.page.extend

import android.view.View
import app.dialog.PopupManager
import app.files.CommonUtils
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.HideBookmarkTask
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.BookmarkActionHandler
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.UtilityAdapter
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class BookmarkMenuListener(private val listView: EdListView, private val item: ListItem, private val bookmark: Bookmark?, private val page: FvBookmark, private val popup: PopupManager, private val index: Int) : com.chad.library.adapter.base.listener.OnItemClickListener {
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        val name = listView.getNameAt(position)
        when (name) {
            // The two open branches differ only in the third argument passed to openBookmark.
            App.getString2(R.string.后台打开) -> {
                BookmarkUtils.openBookmark(item.id, true, true)
            }
            "新标签打开" -> {
                BookmarkUtils.openBookmark(item.id, true, false)
            }
            "添加到主页" -> {
                // Datatypes 15 and 2 are pinned with their own datatype as the home item type.
                // Every other datatype is pinned as type 3, which points back to the bookmark
                // through its id.
                if (item.datatype == 15 || item.datatype == 2) {
                    // Duplicate check: a home row with the same name, url and type suppresses the
                    // insert.
                    val item2 = LitePal.where("name=? and url=? and type=" + item.datatype, item.name, item.url).find(HomeItemSql::class.java)
                    if (item2.isEmpty()){
                        if (item.img.isEmpty()&&item.datatype==15) {
                            item.img = "img:wenjianjia"
                        }
                        ExtendUtils.saveHomeItem(item.name, item.url, item.img)
                    }
                }else{
                    // The lookup applies the same default name as the insert below, so an unnamed
                    // bookmark pinned twice still finds its earlier row.
                    val item2 = LitePal.where("name=? and url=? and type=3"  , if (item.name.isEmpty()) "未命名" else item.name, item.url).find(HomeItemSql::class.java)
                    if (item2.isEmpty()) {
                        val sql = HomeItemSql(item.name, item.url, item.img)
                        sql.type = 3
                        sql.value = item.id.toString()
                        if (sql.name.isEmpty()) {
                            sql.name = "未命名"
                        }
                        if (item.img.isEmpty()) {
                            // With no image, the tile image is "t:", then the first character of
                            // the name, then a random color. The name is never empty here because
                            // of the default above.
                            sql.img = "t:" + sql.name.substring(0, 1) + CommonUtils.randomColor()
                        }
                        sql.save()
                    }
                }
                // The toast shows even when the duplicate check skipped the insert.
                App.toast("已添加到主页")
            }
            App.getString2(R.string.编辑) -> {

                // Requires a non-null bookmark. The id is narrowed to Int for editBookmark.
                BookmarkUtils.editBookmark(bookmark!!.id.toInt(),
                    BookmarkActionHandler(page,index, bookmark,2)::invoke)
            }
            App.getString2(R.string.排序批量编辑) -> {
                page.editMode = true
            }
            App.getString2(R.string.复制链接) -> {
                CommonUtils.copyToClipboard(App.instance.activity, item.url)
                App.toastRes(R.string.已复制文本)
            }
            App.getString2(R.string.分享) -> {
                CommonUtils.shareText(App.instance.activity, item.url)
            }
            // Both menu labels run the same action. The hide task goes through
            // PrivateSpace.ensurePassword, and nothing happens when no Bookmark row was supplied.
            App.getString2(R.string.移入私密空间),App.getString2(R.string.加入隐藏) -> {
                if (bookmark != null) {
                    PrivateSpace.ensurePassword(HideBookmarkTask(bookmark.id, ActionRunnable(page,0)))
                }
            }
            App.getString2(R.string.删除) -> {
                val text = App.getString2(R.string.删除确认)
                // Built from the page, bookmark and index, and passed as the confirm action of the
                // dialog below.
                val sure = androidx.compose.foundation.n(page, bookmark, index, 7)
                val ok = App.getString2(R.string.确定)
                val cancel = App.getString2(R.string.取消)
                App.withActivity(ConfirmOrEditAction(null, text, ok, cancel, sure, 0))
            }
        }
        // Runs after whichever branch matched, or none.
        popup.dismissPopup()
    }


}
