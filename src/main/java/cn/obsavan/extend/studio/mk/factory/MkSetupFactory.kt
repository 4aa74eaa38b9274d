/*
 * Builds a settings form whose rows are each bound to one key of an EON object, appending them to
 * the container supplied by SetupUtils. Each add method reads the stored value with a fallback,
 * builds or inflates a row showing it, and installs listeners that write changes back with eon.put
 * and then call uplistener, directly or through notifyUpdate. The fields eon and uplistener must
 * be assigned before any add method runs, and listener before a code row is clicked; otherwise
 * Kotlin throws UninitializedPropertyAccessException. Rows appear in call order, since each method
 * appends to container().
 */
package cn.obsavan.extend.studio.mk.factory

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.AppColors
import cn.wellalix.widget.elemDebug.ColorPickClickListener
import cn.obsavan.dkplayer.DkPlayerIndexListener
import cn.obsavan.extend.studio.coder.CodeContent
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.extend.studio.mk._theme.nav.AddButtonClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ColorUtils
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.view.setup.IntInputLeftClickListener
import cn.obsavan.toolutils.view.setup.IntInputLeftLongClickListener
import cn.obsavan.toolutils.view.setup.IntInputLeftTouchListener
import cn.obsavan.toolutils.view.setup.IntInputRightClickListener
import cn.obsavan.toolutils.view.setup.IntInputRightLongClickListener
import cn.obsavan.toolutils.view.setup.IntInputRightTouchListener
import cn.obsavan.toolutils.view.setup.IntInputTextWatcher
import cn.obsavan.toolutils.view.setup.SetupUtils
import cn.obsavan.toolutils.view.setup.TagSelectClickListener
import cn.obsavan.toolutils.view.setup.TagSelectClickListener2
import cn.obsavan.toolutils.view.setup.TextInputWatcher
import app.renroto.JianEval
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.Node
import kotlin.jvm.internal.Ref
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * Holds the shared state that every row-building method reads and writes; the rows themselves live
 * in the inherited container.
 */
class MkSetupFactory: SetupUtils() {
    /**
     * Used only by the code rows, to open the code editor when the row is tapped.
     */
    lateinit var listener: EditorListener
    /**
     * Invoked after every write to eon, so the owner can react to any setting change.
     */
    lateinit var uplistener: () -> Unit
    /**
     * Backing store for all rows; each row is keyed by the string passed to its add method.
     */
    lateinit var eon: EON

    // int
    fun addIntInputView(key: String,fix: Int){
        // A missing key shows as 0.
        val value = eon.int_(key,0)

        // The TextView argument is ignored; only the number is stored before notifying.
        fun update(value: Int,ed: TextView) {
            eon.put(key, value)
            notifyUpdate()
        }

        val view = View.inflate(context(),R.layout.setup_item_int_input2,null)
        val tv_name = view.findViewById<TextView>(R.id.name)
        tv_name.text = key
        val ed = view.findViewById<EditText>(R.id.value)
        ed.setText(value.toString())

        // One mutable cell shared by both buttons and the text watcher, so a step from either
        // button or a typed number all start from the same current value.
        val cv = Ref.IntRef()
        cv.element = value

        // These two references are each shared between one side's long-click listener and the
        // touch listeners on both sides.
        val lView = Ref.ObjectRef<Any?>()
        val rView = Ref.ObjectRef<Any?>()
        view.findViewById<View>(R.id.btnLeft).run {
            setOnClickListener(IntInputLeftClickListener(cv, ed, ::update))

            setOnLongClickListener(IntInputLeftLongClickListener(lView, cv, ed, ::update))

            setOnTouchListener(IntInputLeftTouchListener(lView, rView))
        }

        view.findViewById<View>(R.id.btnRight).run {
            // Only the right-hand listeners receive fix; the left ones get no such argument.
            setOnClickListener(IntInputRightClickListener(cv, fix, ed, ::update))

            setOnLongClickListener(IntInputRightLongClickListener(rView, cv, fix, ed, ::update))

            setOnTouchListener(IntInputRightTouchListener(rView, lView))
        }

        ed.addTextChangedListener(IntInputTextWatcher(ed, ::update, cv))

        // -1 is MATCH_PARENT for the width, and the height is 45dp converted to pixels, as in the
        // other fixed-height rows.
        container().addView(view, -1, DisplayUtils.dpToPx(45))
    }

    @SuppressLint("SetTextI18n")
    fun addSeekbar(key: String,min: Int,max: Int,default: Int,name: String,unit: String){
        // The SeekBar itself runs from 0 to max - min, so values are shifted by min. For example,
        // with min 10, max 50 and stored value 30, the bar shows progress 20 of 40.
        val int = eon.int_(key, default)
        addSeekbarView(name, (int).toString() + unit,int - min,max - min,{ i: Int, seekValueTextView: TextView ->
            val v = i + min
            seekValueTextView.text = v.toString() + unit
            eon.put(key,v)
            eon
            uplistener.invoke()
        },{ seek: SeekBar,text: TextView ->
            text.setOnClickListener {
                // The dialog is prefilled with the default, not the current value.
                DiaUtils.showInput(name,name,default.toString()){ it: String ->
                    val v = (it.toIntOrNull() ?: return@showInput).run {
                        if(this < min) min
                        else if(this > max) max
                        else this
                    }
                    eon.put(key,v)
                    seek.progress = v - min
                    uplistener.invoke()
                    eon
                    text.text = (v).toString() + unit
                }
            }
        })
    }

    fun addColorSelectView(key: String){
        // An empty string means no colour is set, and the swatch is hidden.
        val value = eon.str(key,"")

        fun update(it: String) {
            eon.put(key,it)
            notifyUpdate()
        }

        val view = View.inflate(context(),R.layout.setup_item_color,null)
        val v = view.findViewById<CardView>(R.id.color)
        view.findViewById<TextView>(R.id.name).text = key
        if(value.isNotEmpty()){
            // A string ColorUtils cannot parse hides the swatch instead of failing the whole form.
            try {
                v.setCardBackgroundColor(ColorUtils.parseColor(value))
                v.visibility = View.VISIBLE
            }catch (e: Exception){
                e.printStackTrace()
                v.visibility = View.GONE
            }
        }else v.visibility = View.GONE
        // The raw string is kept on the swatch under R.id.TAG, next to the swatch view passed to
        // the click listener.
        v.setTag(R.id.TAG,value)
        view.setOnClickListener(ColorPickClickListener(view, v, ::update))
        container().addView(view, -1, DisplayUtils.dpToPx(45))
    }

    fun addE3ContentView(key: String, def: String){
        val value = eon.get(key)
        // Only an E3Node's text is shown; any other stored type leaves the row text empty.
        val codeS = if(value is E3Node) value.value else ""
        val v = addCodeItem(def,codeS)
        v.setOnClickListener {
            // This empty ENode.str content is what the editor opens with when the key holds no
            // Node.
            val cc = CodeContent(ENode.str, "")
            // eon is read again at click time, so an edit saved since the row was built is what
            // gets opened.
            val c = eon.get(key)
            if(c is Node){
                cc.type = c.nodeType()
                cc.code = JianEval.toStr(c)
            }

            listener.showCodeEditor(cc, null) {
                val tv = v.findViewById<TextView>(R.id.value)
                tv.text = it.code
                // The editor result is stored as a node, not as the plain text shown in the row.
                eon.put(key, it.toNode())
                it.toNode().nodeType()
                uplistener.invoke()
            }
        }
    }

    fun addImageSelectView(key: String, defvalue: String, onClick: (TextView) -> Unit) {
        // Shows the stored string, or defvalue when the key is missing.
        val value = eon.str(key,defvalue)
        val button = addTextItem(key, value)
        button.setOnClickListener(AddButtonClickListener(onClick, 1))
    }

    fun addTextInputView(key: String, hint: String){
        // A missing key shows as an empty field.
        val value = eon.str(key,"")

        fun update(value: String) {
            eon.put(key, value)
            uplistener.invoke()
        }

        val view = View.inflate(context(), R.layout.setup_item_inputvalue, null)
        val tv = view.findViewById<TextView>(R.id.name)
        val ming = view.findViewById<EditText>(R.id.value)
        ming.hint = hint
        tv.text = "$key："
        tv.setOnClickListener(DkPlayerIndexListener(4,ming))
        // The watcher is attached before setText, so it is already in place when the initial text
        // is filled in.
        ming.addTextChangedListener(TextInputWatcher(::update))
        ming.setText(value)
        container().addView(view, -1, DisplayUtils.dpToPx(45))
    }

    fun addTagSelectView(key: String,def: String,vararg tags: String){
        val value = eon.str(key,def)

        val title = TextView(context())
        title.setTextColor(AppColors.get(R.color.title))
        title.gravity = Gravity.CENTER_VERTICAL
        title.text = key
        title.setPadding(DisplayUtils.dpToPx(10), 0, 0, DisplayUtils.dpToPx(10))
        title.textSize = 14f
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        container().addView(title, -1, -2)

        // Maps the index of the tapped tag to its string, so the stored value is always one of
        // tags.
        val o: (View, Int) -> Unit = { _: View,index: Int ->
            eon.put(key, tags[index])
            notifyUpdate()
        }

        val l = LinearLayout(context())
        for(i in tags){
            val v = View.inflate(context(),R.layout.o_tag_mall,null)
            v.findViewById<TextView>(R.id.name).text = i
            // The index is taken before the view is added, so tags are numbered 0, 1, 2 in the
            // order given.
            v.setTag(R.id.TAG,l.childCount)
            v.setOnClickListener(TagSelectClickListener(o,v,this,l))
            // A width of 0 together with weight 1 makes every tag share the row width equally; -1
            // makes the tag fill the row height.
            l.addView(v,0,-1)
            v.layoutParams.run {
                (this as LinearLayout.LayoutParams).weight = 1f
            }
        }

        container().addView(l,-1,DisplayUtils.dpToPx(45))

        // mark the stored tag as selected
        for((i,v) in tags.withIndex()){
            if(v == value){
                SetupUtils.selectTag(i,l)
                break
            }
        }
    }

    fun addTagSelectView2(key: String,def: String,vararg tags: String){
        val value = eon.str(key,def)

        fun update(it: View,index: Int) {
            eon.put(key,tags[index])
            notifyUpdate()
        }

        val view = View.inflate(context(), R.layout.setup_item_tag,null)
        // Added with default layout params, unlike the fixed 45dp rows.
        container().addView(view)
        view.findViewById<TextView>(R.id.name).text = key

        val l = view.findViewById<LinearLayout>(R.id.value)

        for(i in tags){
            val v = View.inflate(context(),R.layout.o_tag_mall,null)
            v.findViewById<TextView>(R.id.name).text = i
            v.setTag(R.id.TAG,l.childCount)
            v.setOnClickListener(TagSelectClickListener2(::update,v,this,l))
            l.addView(v,0,-1)
            v.layoutParams.run {
                (this as LinearLayout.LayoutParams).weight = 1f
            }
            // The selection is painted directly on each matching tag, so duplicate tag strings
            // would all appear selected.
            if(i == value){
                v.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                v.findViewById<TextView>(R.id.name).setTextColor(AppColors.get(R.color.select))
            }
        }
    }

    fun addSeekbarSimple(key: String, min: Int, max: Int, def: Int) {
        // The key doubles as the label, with no unit suffix.
        addSeekbar(key, min, max, def, key,"")
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun addSwitchView(key: String, name: String, def: Boolean): Switch {

        var value = eon.boolean_(key,def)

        val v = Switch(context())
        v.text = name
        v.isChecked = value
        v.setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0)
        v.textSize = 14f
        v.setTextColor(AppColors.get(R.color.name))
        container().addView(v, -1, DisplayUtils.dpToPx(45))

        // Every toggle stores the new boolean and notifies.
        v.setOnCheckedChangeListener { buttonView, isChecked ->
            eon.put(key, isChecked)
            notifyUpdate()
        }

        // Returned so the caller can adjust or observe the switch further.
        return v
    }

    fun notifyUpdate() {
        uplistener.invoke()
    }

    /**
     * Generic write path for callers that produce a value outside these rows; a null value is
     * passed straight to eon.put.
     */
    fun setValue(v: Any?,key: String){
        eon.put(key, v)
        notifyUpdate()
    }

    companion object{
        /**
         * -1 and -2, the values of LayoutParams MATCH_PARENT and WRAP_CONTENT, get a fill or
         * adaptive label followed by the number in parentheses. Any other value is returned as its
         * plain digits.
         */
        fun describeSpecialSize(value: Int): String {
            return when (value) {
                -1 -> "铺满(-1)"
                -2 -> "自适应(-2)"
                else -> "$value"
            }
        }
    }
}
