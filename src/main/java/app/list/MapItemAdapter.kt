/*
 * Fills one list row from a DataItem. Each key in item.values is looked up as a view id name in
 * the app package, and the matching view is filled according to its widget type. Text views show
 * String values, as HTML when useHtml is set. Image views are hidden, load a path, or, for the key
 * "img", show a coloured text badge. Switch and CheckBox views show boolean values and get
 * listeners that hold the item, adapter and holder. After the loop, optional "nameColor" and
 * "imgColor" integers override the name colour and the image tint.
 */
package app.list

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.text.CommonHelpers
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ImageUtils
import cn.obsavan.toolutils.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.ColorUtils

open class MapItemAdapter(layoutResId: Int, data: MutableList<DataItem>?) :
    BaseQuickAdapter<DataItem, BaseViewHolder>(layoutResId, data) {

    /**
     * The name text is recoloured by selection only when these two differ; both start at 0, so by
     * default it keeps its layout colour.
     */
    var selectedColor = 0
    var normalColor = 0
    var useHtml = false

    var childClickIds: IntArray? = null

    /** Told (checked, row position) when a row's check box changes. */
    var onCheckedChange: ((Boolean, Int) -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun convert(holder: BaseViewHolder, item: DataItem) {
        if (item == null || holder == null) return
        val context = this.context

        for (itemQ in item.values) {
            val v = holder.getView<View>(context.resources.getIdentifier(itemQ.key, "id", context.packageName))
            if (v != null) {

                // Switch and CheckBox are TextView subclasses, so they are excluded here to reach
                // their own branches below.
                if (v is TextView && v !is Switch && v !is CheckBox) {
                    // Any non-String value, null included, hides the text view.
                    if (itemQ.value is String){
                        val tx = itemQ.value as String
                        v.visibility = View.VISIBLE
                        if (useHtml)
                            v.text = Html.fromHtml(tx)
                        else v.text = tx
                        if (itemQ.key == "name"){
                            if (normalColor != selectedColor){
                                if (item.selected){
                                    v.setTextColor(selectedColor)
                                }else v.setTextColor(normalColor)
                            }
                        }
                    }else{
                        v.visibility = View.GONE
                    }
                } else if (v is ImageView){
                    if (itemQ.key == "img"){

                        val value = item.getString(itemQ.key) ?: ""
                        // The literal "hide" hides the icon; a missing value becomes "" and goes
                        // to ImageUtils.displayImage like any other path.
                        if (value == "hide"){
                            v.visibility = View.GONE
                        } else {
                            v.visibility = View.VISIBLE

                            val t = holder.getView<TextView>(R.id.textimg)
                            val back = holder.getView<View>(R.id.textimgBack)

                            // A "t:" value shows a text badge in place of the image: for
                            // "t:Ab#..." the badge text is "Ab", the part before the first "#",
                            // and the colour string comes from CommonHelpers.afterPrefix. Without
                            // a textimg view the value falls through to displayImage unchanged.
                            if (value.startsWith("t:") && t != null){
                                var name = StringUtils.substringBefore(value.substring(2),"#")
                                if (name == null)name = ""
                                var c = CommonHelpers.afterPrefix(2,name,value)

                                try {
                                    // An unparseable colour makes Color.parseColor throw; the
                                    // exception is swallowed, and the badge background stays as it
                                    // was.
                                    val color = Color.parseColor(c)
                                    if (back is CardView) back.setCardBackgroundColor(color)
                                    else back.setBackgroundColor(color)
                                }catch (ignored: Exception){}

                                t.visibility = View.VISIBLE
                                t.text = name

                                v.visibility = View.GONE

                            } else {
                                ImageUtils.displayImage(context,v,value)
                                v.visibility = View.VISIBLE
                                t?.visibility = View.GONE
                                // Only a CardView background is reset to white, which clears a
                                // colour left by an earlier "t:" binding of this recycled row.
                                if (back is CardView) back.setCardBackgroundColor(ColorUtils.getColor(android.R.color.white))
                            }
                        }
                    } else {
                        val imgPath = item.getString(itemQ.key)
                        if (imgPath == null) {
                            v.visibility = View.GONE
                        } else {
                            v.visibility = View.VISIBLE
                            ImageUtils.loadImage(v,imgPath)
                        }
                    }
                } else if (v is Switch) {
                    // Only a Boolean true checks the widget; null or any other value unchecks it.
                    val isChecked = itemQ.value == true
                    v.isChecked = isChecked
                    if (v.id == R.id.switch1) {
                        v.setOnCheckedChangeListener(ToggleFlagListener(item,this,holder))
                    }
                } else if (v is CheckBox) {
                    val isChecked = itemQ.value == true
                    v.isChecked = isChecked
                    if (v.id == R.id.check) {
                        v.setOnCheckedChangeListener(ToggleStateListener(item,this,holder))
                    }
                }

            }
            // Selection state and childClickIds are applied inside the key loop, once per key, so
            // an item with empty values skips both.
            holder.itemView.isSelected = item.selected
            childClickIds?.let {
                holder.addOnClickListener(*it)
            }
        }

        // Runs after the loop, so a "nameColor" value overrides the selected or normal colour set
        // above.
        item.getInt("nameColor")?.let {
            holder.getView<TextView>(R.id.name)?.setTextColor(it)
        }

        item.getInt("imgColor")?.let {
            ImageUtils.setTint(holder.getView(R.id.img),it)
        }
    }
}
