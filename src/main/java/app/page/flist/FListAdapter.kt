/*
 * Binds FListItem rows for a BaseQuickAdapter list. convert fills whichever of the name, info, msg
 * and url text views, image, switch, checkbox and button the row layout has, and skips those it
 * lacks. It also copies item.isSelected onto the row, its frame and any switch or checkbox. Text
 * goes through bindText, which reads useHtml, so that flag must be set before rows are bound. With
 * multiLayout on, each item's itemType is its view type, and holders are inflated from the layouts
 * registered with addItemType; otherwise the base adapter's single layout is used.
 */
package app.page.flist

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import app.files.ViewHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

open class FListAdapter(layoutResId: Int, data: MutableList<FListItem>) :
    BaseQuickAdapter<FListItem, BaseViewHolder>(layoutResId, data) {

    lateinit var colors: IntArray

    /**
     * When true, bindText renders every text field through Html.fromHtml; when false it sets the
     * raw string.
     */
    var useHtml = false

    @SuppressLint("UseSwitchCompatOrMaterialCode", "ClickableViewAccessibility")
    override fun convert(helper: BaseViewHolder, item: FListItem) {
        if (item == null || helper == null) return

        // Selection is set on every bind because a recycled item view still carries the state of
        // the row it showed before.
        helper.itemView.setSelected(item.isSelected)

        bindText(helper.getView(R.id.name), item.name)
        bindText(helper.getView(R.id.info), item.info)
        bindText(helper.getView(R.id.msg), item.msg)
        bindText(helper.getView(R.id.url), item.url)

        // A nameColor of 0 means no override and leaves the name view's current color as it is.
        if (item.nameColor != 0) {
            ViewHelper.setTextColor2(helper.getView<TextView>(R.id.name), item.nameColor)
        }
        if (helper.getView<android.view.View>(R.id.frame) != null) {
            helper.getView<android.view.View>(R.id.frame).setSelected(item.isSelected)
        }

        // The image comes from imgId when that is non-zero, otherwise from img through
        // Widget.setImageView; the literal value "hide" in img hides the view instead.
        helper.getView<ImageView>(R.id.img)?.let {
            if (item.img == "hide") {
                it.visibility = View.GONE
                // This return leaves convert itself, not just the let block, so rows with a hidden
                // image skip the switch, checkbox and button binding below.
                return
            } else {
                it.visibility = View.VISIBLE

                if (item.imgId != 0) {
                    helper.setImageResource(R.id.img, item.imgId)
                } else {
                    Widget.setImageView(context, it, item.img, true)
                }
                if (item.imgColor != 0) {
                    ViewHelper.setTint(it, item.imgColor)
                }
            }
        }
        helper.getView<Switch>(R.id.switch1)?.let {
            it.isChecked = item.isSelected

            // The switch shows the name itself only when the layout has no separate name view, and
            // this path always parses HTML, whatever useHtml says.
            if (helper.getView<android.view.View>(R.id.name) == null) {
                it.text = Html.fromHtml(item.name)
            }

            helper.setOnCheckedChangeListener(R.id.switch1) { _, _ -> }
        }

        if (helper.getView<android.view.View>(R.id.check) != null) {
            helper.getView<CheckBox>(R.id.check).let {
                it.isChecked = item.isSelected
                it.setOnCheckedChangeListener { _, _ -> }
            }
        }

        if (helper.getView<android.view.View>(R.id.button) != null) {
            // An empty label hides the button. The click listener is registered either way, so a
            // visible button reports taps through the adapter's child-click callback.
            if (item.button.length > 0) {
                helper.getView<android.view.View>(R.id.button).visibility =
                    View.VISIBLE
                helper.setText(R.id.button, item.button)
            } else {
                helper.getView<android.view.View>(R.id.button).visibility =
                    View.GONE
            }
            helper.addOnClickListener(R.id.button)
        }

    }

    /**
     * Null views and views that are not TextViews are ignored; a bound TextView is always made
     * VISIBLE, which undoes any earlier GONE on a recycled view.
     */
    fun bindText(view: android.view.View?, s: String) {
        view?.let {
            if (it is TextView) {
                if (useHtml) {
                    it.text = Html.fromHtml(s)
                } else {
                    it.text = s
                }
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Row layouts by item type (FListItem.styleType) for an adapter with several row kinds
     * (HistoryListView: records and date headers). With multiLayout set, each row is built from
     * the layout that addItemType gave its type.
     */
    @JvmField
    var layouts: IntArray = IntArray(0)

    @JvmField
    var multiLayout = false

    /**
     * Maps item type to layout resource; it is filled by addItemType and read only while
     * multiLayout is true.
     */
    private val typeLayouts = android.util.SparseIntArray()

    fun addItemType(type: Int, layoutResId: Int) {
        typeLayouts.put(type, layoutResId)
    }

    /**
     * With multiLayout, each distinct itemType gets its own view pool, so header and record rows
     * are never recycled into each other.
     */
    override fun getDefItemViewType(position: Int): Int =
        if (multiLayout) data[position].itemType else super.getDefItemViewType(position)

    /**
     * typeLayouts.get returns 0 for a type never passed to addItemType, so every itemType in the
     * data needs a registered layout before rows are created.
     */
    override fun onCreateDefViewHolder(parent: android.view.ViewGroup, viewType: Int): BaseViewHolder =
        if (multiLayout) createBaseViewHolder(parent, typeLayouts.get(viewType)) else super.onCreateDefViewHolder(parent, viewType)
}
