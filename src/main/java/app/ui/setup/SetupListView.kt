/*
 * Builds a scrollable settings screen: the scroll view wraps one vertical LinearLayout, and each
 * add method creates or inflates a row and appends it to the layout it is given, usually root.
 * Seek rows keep their current value in one IntRef that is handed to both the slider listener and
 * the value text's click listener. Tag rows stamp each tag with its position, and highlightTag
 * later compares that position to restyle the chosen tag. addLabel, addTagRow and addClickItem
 * return the row they create, so callers can attach more behaviour.
 */
package app.ui.setup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import app.callback.DialogClickListener
import functions.ValueCallback2
import cn.obsavan.extend.ClickAction
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ImageUtils
import com.blankj.utilcode.util.ColorUtils
import kotlin.jvm.internal.Ref.IntRef

open class SetupListView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    /**
     * Passing attrs applies the scroll view's XML attributes to this inner layout as well.
     */
    private val content = LinearLayout(context, attrs)
    /**
     * NestedScrollView takes only one direct child, so every row goes into this layout, which
     * callers pass as the root argument.
     */
    val root :LinearLayout
        get() = content

    init {
        content.orientation = LinearLayout.VERTICAL
        addView(content)

    }

    fun addDivider(){
        val dline = View(context)
        dline.setBackgroundResource(R.color.msg)
        content.addView(dline,ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dpToPx(1))
        // The params can only be read after addView, because addView(view, width, height) creates
        // LinearLayout.LayoutParams for the child.
        val dlineLp = dline.layoutParams as LinearLayout.LayoutParams
        dlineLp.topMargin = DisplayUtils.dpToPx(15)
        dlineLp.bottomMargin = DisplayUtils.dpToPx(15)
    }

    @SuppressLint("SetTextI18n")
    fun addSeekItem(root : ViewGroup, name : String, min : Int, max : Int, add : Int,
                    defValue : Int, unit : String, callback : ValueCallback2<Any?, Any?>
    ){
                val seekLayout = View.inflate(context,R.layout.setup_item_seek,null)
                val seek = seekLayout.findViewById<SeekBar>(R.id.seek)
                val valueT = seekLayout.findViewById<TextView>(R.id.seekValue)

                // The seek bar works in steps of `add`, starting at `min`
                seek.max = (max - min) / add
                // Example: min 10, max 100 and add 5 give a max of 18 steps, and defValue 25 gives
                // progress 3. Integer division drops the remainder, so defValue 27 also lands on
                // step 3.
                seek.progress = (defValue - min) / add

                // Holds the real value, not the step index. It starts at defValue, and both
                // listeners below receive this same IntRef.
                val currentProgress = IntRef().apply { element = defValue }
                @Suppress("UNCHECKED_CAST")
                val onValue = callback as (Int?) -> Unit
                seek.setOnSeekBarChangeListener(
                    SeekProgressListener(add,min,currentProgress,onValue,valueT,unit)
                )

                // Clicks on the value text get the same bounds, shared value, unit and callback,
                // plus the seek bar and the step size.
                valueT.setOnClickListener(InputDialogClickListener(min,max,currentProgress,valueT,unit,onValue,seek,add))
                // Shows the start value followed by its unit: 25 and "%" give "25%".
                seekLayout.findViewById<TextView>(R.id.seekValue).text = "$defValue$unit"
                seekLayout.findViewById<TextView>(R.id.name).text = name
                root.addView(seekLayout, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))

    }

    /**
     * The label is bold and centred, with a selectable background for touch feedback; it is
     * returned so the caller can attach click handling.
     */
    fun addLabel(root : LinearLayout, name : String) : TextView{
        val tv = TextView(context)
        tv.setTextColor(ColorUtils.getColor(R.color.name))
        tv.gravity = android.view.Gravity.CENTER
        tv.text = name
        ImageUtils.setSelectableBackground(tv)
        root.addView(tv,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        return tv
    }

    fun addHeader(root : ViewGroup, name : String){
        val title = TextView(context)
        title.setTextColor(ColorUtils.getColor(R.color.title))
        title.gravity = android.view.Gravity.CENTER_VERTICAL
        title.text = name
        // Indents the text 10dp from the left and leaves 10dp below it, with no top padding.
        title.setPadding(DisplayUtils.dpToPx(10),0,0,DisplayUtils.dpToPx(10))
        title.textSize = 14f
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        root.addView(title,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun addTagRow(root: LinearLayout, callback: (Any?, Any?) -> Any?, vararg tags : String) : LinearLayout{
        val tagUIs = LinearLayout(context)
        tags.forEach {
            val tag = View.inflate(context, R.layout.o_tag_mall, null)
            tag.findViewById<TextView>(R.id.name).text = it
            // Each tag remembers its position in the row
            tag.setTag(R.id.TAG, tagUIs.childCount)
            // Click handling is delegated with the caller's callback and the tag view itself.
            tag.setOnClickListener(DialogClickListener(callback, tag, 4))
            // The two ints are width and height. Width 0 together with weight 1 gives every tag an
            // equal share of the row.
            tagUIs.addView(tag, 0, ViewGroup.LayoutParams.MATCH_PARENT)
            val lp = tag.layoutParams as LinearLayout.LayoutParams
            lp.weight = 1f
        }
        root.addView(tagUIs, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        return tagUIs
    }

    fun addColorItem(root : LinearLayout, name: String, value : String, callback: ValueCallback2<Any?, Any?>){

                val color = View.inflate(context, R.layout.setup_item_color, null)
                val cardColor = color.findViewById<CardView>(R.id.color)

                color.findViewById<TextView>(R.id.name).text = name

                // The swatch is hidden both for an empty value and for one that Color.parseColor
                // rejects. For example, "#FF0000" shows red, while "xyz" leaves only the name
                // visible.
                if(value.isNotEmpty()){
                    try {
                        cardColor.setCardBackgroundColor(Color.parseColor(value))
                        cardColor.visibility = View.VISIBLE
                    }catch (e:Exception){
                        e.printStackTrace()
                        cardColor.visibility = View.GONE
                    }
                } else {
                    cardColor.visibility = View.GONE
                }

                // The raw string is stored even when it failed to parse, so the card carries
                // exactly the text that was passed in.
                cardColor.setTag(R.id.TAG, value)
                color.setOnClickListener(ClickAction(cardColor, callback, 7))
                root.addView(color, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))


    }

    /**
     * Returns the inflated row so the caller can add a click listener or later change the text in
     * R.id.value.
     */
    fun addClickItem(root: LinearLayout, name: String, value: String) : View{
        val clickLayout = View.inflate(context, R.layout.setup_item_clickvalue, null)
        val nameTv = clickLayout.findViewById<TextView>(R.id.name)
        val valueTv = clickLayout.findViewById<TextView>(R.id.value)
        nameTv.text = name
        valueTv.text = value
        root.addView(clickLayout, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(45))
        return clickLayout
    }

    companion object{
        /**
         * Equals the position that addTagRow gives the first tag.
         */
        const val DEFAULT_INDEX = 0

        // Marks the tag whose position equals `index` as selected, all others as unselected
        @JvmStatic
        fun highlightTag(root: ViewGroup, index : Int){
            // Expects the children of a row built by addTagRow, each with drbk and name views. The
            // stored position is compared by value against index.
            root.children.forEach {
                if(it.getTag(R.id.TAG) == index){
                    it.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                    it.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.getColor(R.color.select))
                }else{
                    it.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag)
                    it.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.getColor(R.color.name))
                }
            }
        }
    }

}
