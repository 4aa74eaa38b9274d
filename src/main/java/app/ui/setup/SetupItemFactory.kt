/*
 * Builds rows of a settings screen by inflating item layouts and appending them to parent:
 * labelled value rows, seek bar rows and dividers, each returned so the caller can attach
 * listeners. context and parent must be set before any add call, and each row goes after those
 * already present, so call order is screen order. The companion moves a tag highlight within a
 * group and adds a standard divider.
 */
package app.ui.setup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.SettingsItemLambda
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.ColorUtils
import functions.BiFunction

open class SetupItemFactory {

    lateinit var context: Context
    /**
     * Every row is appended here; addDivider needs this container to hand out
     * LinearLayout.LayoutParams.
     */
    lateinit var parent: ViewGroup


    fun addClickValueItem(name: String, value: String): View {
        val view = View.inflate(context, R.layout.setup_item_clickvalue, null)
        val tvName = view.findViewById<TextView>(R.id.name)
        val tvValue = view.findViewById<TextView>(R.id.value)
        // A full-width colon is appended to the name here, but not in addSimpleValueItem.
        tvName.text = name + "："
        tvValue.text = value
        // Height is fixed at 45 dp; addSimpleValueItem instead wraps its content.
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        return view
    }

    fun addSimpleValueItem(name: String, value: String): View {
        val view = View.inflate(context, R.layout.setup_item_clickvalue2, null)
        val tvName = view.findViewById<TextView>(R.id.name)
        val tvValue = view.findViewById<TextView>(R.id.value)
        tvName.text = name
        tvValue.text = value
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    fun addDivider(margin: Int): View {
        val view = View(context)
        view.setBackgroundResource(R.color.xian)
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1))
        // addView gives the child the parent's default layout params, so this cast holds only for
        // a LinearLayout parent.
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        // margin is in pixels; addDefaultDivider passes 15 dp converted.
        layoutParams.topMargin = margin
        layoutParams.bottomMargin = margin
        return view
    }


    fun addSeekItem(
        name: String,
        value: String,
        progress: Int,
        max: Int,
        changeCallback: BiFunction<*, *, *>,
        viewCallback: SettingsItemLambda?
    ): View {
        val view = View.inflate(context, R.layout.setup_item_seek, null)
        val seek = view.findViewById<SeekBar>(R.id.seek)
        // Max is set before progress because SeekBar clamps progress to the current max: with an
        // inflated max of 100, setting progress 150 first would stick at 100.
        if (seek.progress != progress || seek.max != max) {
            seek.max = max
            seek.progress = progress
        }
        @Suppress("UNCHECKED_CAST")
        seek.setOnSeekBarChangeListener(SeekBarChangeListener(changeCallback as (Int, TextView) -> Unit, view))
        val name1 = view.findViewById<TextView>(R.id.seekValue)
        name1.text = value
        val name2 = view.findViewById<TextView>(R.id.name)
        name2.text = name
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        if (viewCallback != null) {
            // Runs after the row is attached and receives the seek bar and its value text.
            viewCallback.invoke(seek, view.findViewById<View>(R.id.seekValue))
        }
        return view
    }


    companion object {
        fun highlightTagSelection(view: View, index: Int) {
            // view must be a ViewGroup whose children each contain drbk and name views and carry a
            // tag under R.id.TAG equal to index for the one to select.
            for (child in (view as ViewGroup).children) {
                // The matching child gets the selected look and every other child is reset, so one
                // call moves the highlight.
                if (child.getTag(R.id.TAG) == index) {
                    child.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                    child.findViewById<TextView>(R.id.name)
                        .setTextColor(ColorUtils.getColor(R.color.select))
                } else {
                    child.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag)
                    child.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.getColor(R.color.name))
                }
            }
        }

        @JvmStatic
        fun addDefaultDivider(factory: SetupItemFactory) {
            factory.addDivider(DisplayUtils.dpToPx(15))
        }
    }
}
