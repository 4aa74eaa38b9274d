/*
 * Adds settings rows to parent, one row per add call. Each row shows the value stored under its
 * key in eon, or a default, and gets a listener built from this builder and that key. Because
 * every add method reads eon, eon must be assigned before the first row is built. saveValue
 * depends on uplistener being assigned before it runs. Tag rows store each tag's position on the
 * view under R.id.TAG, so a tap can be matched back to an entry in the string list.
 */
package app.jian

import app.action.ClickDispatcher
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.ui.tooling.b_2
import androidx.lifecycle.compose.l_2
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.apps.utils.ActionClickListener
import cn.obsavan.apps.utils.ClickHandler
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.SettingsItemLambda
import cn.obsavan.page.nv.TagClickListener
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E3Node
import com.blankj.utilcode.util.ColorUtils
import app.editor.EditSaveCallback
import app.editor.KrListener
import listview.CheckChangeListener
import app.ui.setup.AfterTextCallback
import app.ui.setup.ClickIncrementListener
import app.ui.setup.RepeatDecrementListener
import app.ui.setup.RepeatIncrementListener
import app.ui.setup.SetupItemFactory
import app.ui.setup.TextChangeWatcher
import app.ui.setup.TextViewClickListener
import app.ui.setup.TouchCancelListener
import app.ui.setup.TouchDispatcher
import app.studio.DispatchAction
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import java.util.Arrays

/**
 * Builds setting rows under parent, backed by `eon`. Each change is written to `eon`, then
 * `uplistener` runs.
 */
class SetupItemBuilder : SetupItemFactory() {
    /**
     * Declared lateinit, so any add method called before it is assigned throws.
     */
    lateinit var eon: EON
    lateinit var listener: KrListener
    lateinit var uplistener: () -> Unit


    fun notifyChanged() {
        uplistener()
    }

    /**
     * The value is stored before notifying, so the callback already sees it in eon.
     */
    fun saveValue(v: Any?, key: String) {
        eon.put(key, v)
        notifyChanged()
    }

    fun addColorItem(key: String) {
        // An empty value hides the swatch; a value that parseColorName rejects is logged and hides
        // it too.
        val value = eon.str(key, "")
        val listener = app.editor.condition.ActionHandler(this, key, 10)
        val view = View.inflate(context, R.layout.setup_item_color, null)
        val color = view.findViewById<CardView>(R.id.color)
        val title = view.findViewById<TextView>(R.id.name)
        title.text = key
        if (value.length > 0) {
            try {
                color.setCardBackgroundColor(StringUtilsKt.parseColorName(value))
                color.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
                color.visibility = View.GONE
            }
        } else {
            color.visibility = View.GONE
        }
        // The raw text is kept on the swatch even when it could not be parsed.
        color.setTag(R.id.TAG, value)
        view.setOnClickListener(ClickHandler(color, 5, view, listener))
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun addSwitchItem(key: String, name: String): Switch {
        // A missing key reads as false.
        val value: Boolean = eon.boolean_(key, false)
        val v: Switch = Switch(context)
        v.setText(name)
        v.setChecked(value)
        v.setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0)
        v.textSize = 14f
        v.setTextColor(ColorUtils.getColor(R.color.name))
        parent.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        // The listener is attached after setChecked, so showing the starting state does not fire
        // it.
        v.setOnCheckedChangeListener(CheckChangeListener(this, key, 1))
        return v
    }

    fun addInputItem(key: String, hint: String) {
        val value: String = eon.str(key, "")
        val listener = DispatchAction(this, key)
        val `in` = View.inflate(context, R.layout.setup_item_inputvalue, null)
        val name = `in`.findViewById<TextView>(R.id.name)
        val input = `in`.findViewById<TextView>(R.id.value)
        input.hint = hint
        name.text = "$key："
        name.setOnClickListener(TextViewClickListener(input, 0))
        // The watcher is added before setText, so filling in the stored value fires it once with
        // that text.
        input.addTextChangedListener(AfterTextCallback(listener))
        input.setText(value)
        parent.addView(`in`, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
    }

    @SuppressLint("SetTextI18n")
    fun addSeekBarItem(key: String, min: Int, max: Int, def: Int, desc: String, val_: String) {
        // The bar counts from zero: with min 10, max 50 and a stored 30, it gets progress 20 of
        // 40, and the label reads "30" followed by val_.
        val currentValue: Int = eon.int_(key, def)

        val defaultText: String = currentValue.toString() + val_

        addSeekItem(
            desc,
            defaultText,
            currentValue - min,
            max - min,
            l_2(min, val_, this, def, key),
            SettingsItemLambda(desc, def, min, this, key, val_)
        )

    }

    fun addTagChoiceItem(key: String, def: String, vararg strings: String) {
        val `val` = eon.str(key, def)
        val item = parent
        val title = TextView(context)
        title.setTextColor(ColorUtils.getColor(R.color.title))
        title.gravity = Gravity.CENTER_VERTICAL
        title.text = key
        title.setPadding(DisplayUtils.dpToPx(10), 0, 0, DisplayUtils.dpToPx(10))
        title.textSize = 14f
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // These two-int addView calls pass width and height, not an index.
        item.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val listener = EditSaveCallback(this, key, strings, 1)
        val finalStrings: Array<String> = Arrays.copyOf(strings, strings.size)
        val tagItem = LinearLayout(context)
        for (string in finalStrings) {
            val t =
                View.inflate(context, R.layout.o_tag_mall, null)
            val tv = t.findViewById<TextView>(R.id.name)
            tv.text = string
            // Each tag records the child count before it is added, which is its index in strings
            // and its place in the row.
            t.setTag(R.id.TAG, tagItem.getChildCount())
            t.setOnClickListener(TagClickListener(listener, t, this, tagItem))
            // The two ints are width 0 and height MATCH_PARENT; with the weight of 1 set below,
            // the tags split the row evenly.
            tagItem.addView(t, 0, ViewGroup.LayoutParams.MATCH_PARENT)
            // The cast holds because tagItem is a LinearLayout, so addView gave the child
            // LinearLayout.LayoutParams.
            val params: ViewGroup.LayoutParams = t.getLayoutParams()
            (params as LinearLayout.LayoutParams).weight = 1.0f
        }
        parent.addView(tagItem, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        // Highlights the first tag whose text equals the stored value, and none when nothing
        // matches.
        for (i in strings.indices) {
            if (strings[i] == `val`) {
                SetupItemFactory.highlightTagSelection(tagItem, i)
                break
            }
        }
    }

    /**
     * The selected tag is styled while the row is built, through its drbk background and name
     * color; every tag equal to the stored value gets this style.
     */
    fun addMultiTagItem(keyName: String, def: String, vararg strings: String) {
        val `val` = eon.str(keyName, def)
        val listener = b_2(this, keyName, strings, 2)
        val v = View.inflate(context, R.layout.setup_item_tag, null)
        // Added with no size, so the inflated layout's own params apply.
        parent.addView(v)
        val key = v.findViewById<TextView>(R.id.name)
        key.text = keyName
        val value = v.findViewById<ViewGroup>(R.id.value)
        val finalStrings: Array<String> = Arrays.copyOf(strings, strings.size)
        for (string in finalStrings) {
            val t =
                View.inflate(context, R.layout.o_tag_mall, null)
            val tv = t.findViewById<TextView>(R.id.name)
            tv.text = string
            t.setTag(R.id.TAG, value.childCount)
            t.setOnClickListener(ClickDispatcher(listener, t, this, value))
            value.addView(t, 0, ViewGroup.LayoutParams.MATCH_PARENT)
            val params: ViewGroup.LayoutParams = t.getLayoutParams()
            (params as LinearLayout.LayoutParams).weight = 1.0f
            if (string == `val`) {
                t.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                val tname = t.findViewById<TextView>(R.id.name)
                tname.setTextColor(ColorUtils.getColor(R.color.select))
            }
        }
    }

    fun addLinkItem(key: String, name1: String, onClick: (TextView) -> Unit) {
        val name = eon.str(key, name1)
        val info = addClickValueItem(key, name)
        // The callback's argument is cast to TextView before onClick gets it.
        info.setOnClickListener(app.ui.ClickDispatcher(ValueCallback2<Any?, Any?> { onClick(it as TextView) }, 14))
    }

    fun addClickItem(key: String, defaultValue: String) {
        // Only an E3Node value shows its text; any other stored type, or none, shows "".
        val _value: Any? = eon.get(key)
        var value = if (_value is E3Node) _value.value else ""
        // defaultValue is passed where addLinkItem passes key.
        val t = addClickValueItem(defaultValue, value)
        t.setOnClickListener(ClickDispatcher(this, 7, key, t))
    }

    companion object {
        @JvmStatic
        fun addIntInputItem(builder: SetupItemBuilder, key: String, step: Int) {
            val `val` = builder.eon.int_(key, 0)
            val listener = ActionHandler(builder, key, 6)
            val item = View.inflate(builder.context, R.layout.setup_item_int_input2, null)
            val name = item.findViewById<TextView>(R.id.name)
            name.text = key
            val value = item.findViewById<TextView>(R.id.value)
            value.text = `val`.toString()
            val count = Ref.IntRef()
            count.element = `val`
            // Both Countdown refs start empty and are handed to each button's touch listener, so
            // either button can reach the other's repeat.
            val subListener: Ref.ObjectRef<Countdown?> = Ref.ObjectRef()
            val addListener: Ref.ObjectRef<Countdown?> = Ref.ObjectRef()
            var bv = item.findViewById<View>(R.id.btnLeft)
            bv.setOnClickListener(ActionClickListener(count, 8, value, listener))
            bv.setOnLongClickListener(
                RepeatDecrementListener(
                    subListener, count, value, listener
                )
            )
            bv.setOnTouchListener(TouchCancelListener(subListener, addListener))
            bv = item.findViewById(R.id.btnRight)
            // Only the right button's click gets step; the left one is given 8.
            bv.setOnClickListener(ClickIncrementListener(count, step, value, listener))
            bv.setOnLongClickListener(
                RepeatIncrementListener(
                    addListener, count, step, value, listener
                )
            )
            bv.setOnTouchListener(TouchDispatcher(addListener, subListener, 0))
            value.addTextChangedListener(TextChangeWatcher(value, listener, count))
            builder.parent.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        }

        @JvmStatic
        fun sizeToText(value: Int): String {
            when (value) {
                -1 -> return "铺满(-1)"
                -2 -> return "自适应(-2)"
                else -> return value.toString() + ""
            }
        }
    }
}
