/*
 * A two-tab page puts a bookmark list (index 0) and a history list (index 1) under one toolbar
 * with add, search, sort and close buttons and a search field. Text typed in the field goes to
 * whichever list is the current tab. Switching tabs through updateToolbar clears any active search
 * in both lists and resets which buttons show. handleBack closes the search field first.
 * Otherwise, on the bookmark tab, it climbs one folder up, and it returns false when it has
 * nothing to do so the caller handles back. Both lists' open-page callbacks forward to this page's
 * own onOpenPageListener.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.wellalix.widget.elemDebug.ElemDebugClickListener
import cn.wellalix.widget.elemDebug.ElemDebugIndexListener
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.dkplayer.DkPlayerIndexListener
import cn.obsavan.mbrowser.R
import app.files.CommonUtils

class FvBookmark2History(context: Context) : FvBase(context) {

    val frameBtnAdd = findViewById<View>(R.id.frameBtn)

    val btnAdd = findViewById<ImageView>(R.id.btnAdd)

    val btnSearch = findViewById<ImageView>(R.id.btnSearch)

    val btnSort = findViewById<ImageView>(R.id.btnSort)
    val tdSearch = findViewById<EditText>(R.id.tdSearch)
    val btnSearchClose = findViewById<View>(R.id.btnSearchClose)

    val listBookmark: FvBookmark = FvBookmark(context)
    val listHistory: FvHistory = FvHistory(context)

    init {
        // The indices given here are the curPageIndex values checked in onTextChanged, handleBack,
        // updateToolbar and showAddMenu.
        addPage(App.getString(R.string.书签), listBookmark, 0)
        addPage(App.getString(R.string.历史), listHistory, 1)

        listBookmark.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }
        listHistory.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }

        btnAdd.setOnClickListener(ElemDebugClickListener(this, 5))
        btnSearchClose.setOnClickListener(ElemDebugIndexListener(5, this))
        btnSearch.setOnClickListener(DkPlayerIndexListener(2, this))
        btnSort.setOnClickListener(ZeroIndexClickListener(0))
        tdSearch.setOnKeyListener(ToolbarKeyListener(this))
        tdSearch.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchContent: String = s.toString()
                // Any index other than 0 or 1 is ignored, so typing then filters no list.
                when (curPageIndex) {
                    0 -> listBookmark.search(searchContent)
                    1 -> listHistory.search(searchContent)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun handleBack(): Boolean {
        // An open search field takes priority. Clearing its text fires onTextChanged with an empty
        // string, which resets the current list's filter before the field is hidden.
        if (tdSearch.visibility == View.VISIBLE) {
            tdSearch.setText("")
            CommonUtils.toggleKeyboard(context, tdSearch, true)

            tdSearch.visibility = View.GONE
            return true
        }
        when (curPageIndex) {
            0 -> {
                // A folderId of 0 means the bookmark list is at its root, so back is not consumed
                // there.
                if (listBookmark.folderId != 0) {
                    // The entry two from the end of listView's list is opened as the parent; with
                    // a list of size 3 that is index 1, and a null entry falls back to folder 0.
                    val it = listBookmark.listView[listBookmark.listView.list.size - 2]
                    listBookmark.openFolder(it?.id ?: 0)
                    return true
                }
                return false
            }
            else -> return false
        }
    }

    override fun onItemsPicked(items: ArrayList<Any>?) {
        // Only a pick of exactly one item is handled. That item is cast to OItem, and its v value
        // is converted with toInt into the folder id to open.
        if (items!!.size == 1) {
            val item: OItem = items[0] as OItem
            val folderId = item.v.toInt()
            listBookmark.openFolder(folderId)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fv_userdata
    }

    override fun updateToolbar(page: Int) {
        // Both lists' searches are reset only when the field was showing, so switching tabs with
        // no search active does not re-query either list.
        if (tdSearch.visibility == View.VISIBLE) {
            tdSearch.setText("")
            listBookmark.search("")
            listHistory.search("")
        }
        tdSearch.visibility = View.GONE
        btnSearchClose.visibility = View.GONE
        CommonUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
        btnSearch.setImageResource(R.mipmap.sousuo)
        // Only the bookmark tab shows the add button; sort stays hidden on both tabs.
        if (page == 0) {
            btnSort.visibility = View.GONE
            btnSearch.visibility = View.VISIBLE
            btnAdd.visibility = View.VISIBLE
        } else {
            btnSearch.visibility = View.VISIBLE
            btnAdd.visibility = View.GONE
            btnSort.visibility = View.GONE
        }
    }

    override fun refreshLists() {
        // Each list is reloaded in its current state: the bookmark folder is reopened and the
        // history search is re-run with its last key.
        listBookmark.openFolder(listBookmark.folderId)
        listHistory.search(listHistory.searchKey)
    }

    companion object {
        /**
         * Index 0 is the bookmark tab as registered in init.
         */
        const val defaultPage = 0

        @JvmStatic
        fun showAddMenu(page: FvBookmark2History, view: View) {
            // The menu appears only on the bookmark tab, placed at the anchor view's x and y.
            // Choice 0 creates a folder, 1 a bookmark, 2 calls createBackups and 3 calls
            // importBookarmk.
            if (page.curPageIndex == 0) {
                val pos = listOf(view.x, view.y)
                val menuStr = arrayOf(
                    App.getString(R.string.新建文件夹),
                    App.getString(R.string.创建书签),
                    App.getString(R.string.导出书签),
                    App.getString(R.string.导入书签)
                )
                DiaUtils.showRadioStringDialog(pos[0], pos[1], { which ->
                    when (which) {
                        0 -> {
                            page.listBookmark.createFolder()
                        }
                        1 -> {
                            page.listBookmark.createBookmark()
                        }
                        2 -> {
                            page.listBookmark.createBackups()
                        }
                        3 -> {
                            page.listBookmark.importBookarmk()
                        }
                    }
                }, menuStr)
            }

        }
    }
}
