/*
 * Shows the stored KuoZhanSql rows of type 5 as a single-row tappable strip next to a "more" icon,
 * and reports taps through `listener`. A long press on the strip or a tap on the icon opens a
 * dialog with a grid copy of the same items. In the dialog the items can be dragged into a new
 * order, and confirming writes that order back to the database. The strip is then rebuilt from the
 * database by `reloadList`, which always runs on the main thread.
 */
package cn.obsavan.theme.def.so1

import android.content.ContentValues
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import app.action2.UrlRouter
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import listview.ListItemTouchCallback
import cn.obsavan.page.ivue.listview.ListView
import app.files.ViewHelper
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock
import app.files.CommonUtils
import cn.obsavan.toolutils.utils.DisplayUtils

class FpSoEngineListView(context: Context) : LinearLayout(context, null) {
    var mLv: ListView = ListView(context, null)
    var mMore: ImageView

    /**
     * Called with the tapped view, its index and its item, from both the strip and the dialog
     * grid.
     */
    var listener: ((View, Int, ListItem) -> Unit)? = null

    fun showAllEngineView() {
        val view = View.inflate(context, R.layout.mfp_search_engine_alldia, null)

        DiaUtils.showViewDialog(view) { dia, ctx ->
            val dialogList: ListView = view.findViewById(R.id.listView)

            // Column count is integer division, e.g. 600 / 270 (90dp at density 3) gives 2
            // columns, and any result of 0 falls back to 1 column below.
            val randNum = AppData.statusBarHeight / DisplayUtils.dpToPx(90)

            dialogList.setupGrid(
                R.layout.o_tag_max,
                if (randNum == 0) 1 else randNum
            )

            dialogList.nAdapter?.also {
                it.selectedColor = App.getColor(R.color.select)
            }

            dialogList.nAdapter?.also {
                it.textColor = App.getColor(R.color.name)
            }

            // The dialog starts from the strip's current items in the strip's current order.
            dialogList.list.addAll(mLv.list)
            dialogList.nAdapter?.setOnItemClickListener { _, v, i ->
                dia.dismiss()
                listener?.invoke(v, i, dialogList.getItem(i)!!)
            }

            // Set once the user drags items into a new order
            var isChangeEngineList = false

            // The lambda only records that the touch callback reported a change, so unchanged
            // lists skip the database writes on confirm.
            ItemTouchHelper(ListItemTouchCallback(dialogList) { isChangeEngineList = true }).attachToRecyclerView(dialogList)

            view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                dia.dismiss()
            }
            view.findViewById<View>(R.id.btnYes).also { btnYes: View ->
                btnYes.setOnClickListener {
                    dia.dismiss()
                    if (isChangeEngineList) {
                        // Positions are rewritten as 0..n-1 in the dialog's order, keyed by each
                        // item's row id, e.g. three items get 0, 1 and 2.
                        var i = 0
                        for (item in dialogList.list) {
                            val values = ContentValues()
                            values.put("position", i++)
                            LitePal.update(KuoZhanSql::class.java, values, item.id.toLong())
                        }
                        // The rebuild sorts by position, so the strip picks up the new order.
                        reloadList()
                    }
                }
            }

            view.findViewById<View>(R.id.btnExtentMange).setOnClickListener {
                dia.dismiss()
                App.withWebPage {
                    close()
                    // The link is opened from inside the block, after `close()` has been called.
                    UrlRouter.openLink("m:extend-list", "", false, false, false, false, 0)
                }
            }
        }
    }

    /**
     * Only the write side is taken, so one rebuild of the strip cannot overlap another.
     */
    private val writeLock: ReentrantReadWriteLock.WriteLock = ReentrantReadWriteLock().writeLock()

    init {
        mLv.setupGrid(R.layout.o_tag, 1, true)
        mLv.nAdapter?.selectMode = true
        mLv.nAdapter?.setOnItemClickListener { _, v, i ->
            listener?.invoke(v, i, mLv.getItem(i)!!)
        }
        mLv.nAdapter?.setOnItemLongClickListener { _, _, _ ->
            showAllEngineView()
            true
        }
        mLv.nAdapter?.selectedColor = App.getColor(R.color.select)
        mLv.nAdapter?.textColor = App.getColor(R.color.text)
        // Zero width with weight 1 gives the list whatever width is left beside the wrap-content
        // icon.
        LinearLayout.LayoutParams(
            ZERO,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).also {
            it.weight = 1F
            addView(mLv, it)
        }

        mMore = ImageView(context).apply {
            setImageResource(R.mipmap.you)
            DisplayUtils.dpToPx(10).also {
                setPadding(it, it, it, it)
            }
            ViewHelper.setTint(this, App.getColor(R.color.name))
            // Resolves the theme's selectable background, and the attributes are recycled once the
            // drawable has been read.
            val outValue = IntArray(1)
            outValue[ZERO] = android.R.attr.selectableItemBackground
            background =
                context.theme.obtainStyledAttributes(outValue).let { ta ->
                    ta.getDrawable(ZERO).also { ta.recycle() }
                }
            setOnClickListener {
                showAllEngineView()
            }
        }
        LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).also {
            addView(mMore, it)
        }

    }


    fun reloadList() {
        // The list may only be rebuilt on the main thread
        if (!CommonUtils.isMainThread()) {
            App.runOnUi {
                reloadList()
            }
            return
        }
        writeLock.lock()
        try {
            mLv.clearList()

            // The row limit is 60 when the converted value exceeds 500 and 30 otherwise, e.g. 200
            // at density 3 becomes 600 and gives 60.
            var maxCount = if (DisplayUtils.dpToPx(AppData.statusBarHeight) > 500) {
                60
            } else {
                30
            }
            // Only id, name and type are loaded, filtered to type 5 and ordered by the stored
            // position.
            LitePal.select("id", "name", "type")
                .limit(maxCount)
                .where("type=5")
                .order("position asc")
                .find(KuoZhanSql::class.java)
                .forEach {
                    val item = ListItem(it.id.toInt(), it.name)
                    mLv.addItem(item)
                }
            // The first item becomes selected, and an empty result leaves nothing selected.
            if (mLv.list.size > 0) {
                mLv.setSelected(0)
            }
        } finally {
            writeLock.unlock()
        }

    }

    companion object {
        /**
         * Used both as the zero width for the list and as the attribute index.
         */
        @JvmField
        val ZERO = 0
    }

}
