/*
 * Builds settings rows inside the container supplied by SetupItemFactory, each row bound to one
 * key of a shared EONObj. Every add method reads the stored value to set up its widget, then
 * attaches listeners whose callbacks write the new value back into eon under the same key and run
 * uplistener so the owner can react. The lateinit properties must be assigned before use: eon
 * before any add method runs, uplistener before the first change arrives, and listener before
 * onE3ContentClick. Rows are appended to the container in call order.
 */
package cn.obsavan.apps.extend.mk.tools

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
import androidx.core.content.ContextCompat
import cn.wellalix.widget.elemDebug.ColorSelectClickListener
import cn.wellalix.widget.elemDebug.TextClickListener
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.ContentEditListener
import cn.obsavan.apps.extend.kr.editor.EditContent
import cn.obsavan.apps.extend.kr.editor.InputClickListener
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianTagClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.home.HomeTagClickListener
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.DpUtils
import cn.obsavan.toolutils.view.setup.IntDecreaseClickListener
import cn.obsavan.toolutils.view.setup.IntDecreaseLongClickListener
import cn.obsavan.toolutils.view.setup.IntIncreaseClickListener
import cn.obsavan.toolutils.view.setup.IntIncreaseLongClickListener
import cn.obsavan.toolutils.view.setup.IntInputTextWatcher
import cn.obsavan.toolutils.view.setup.RepeatTouchListener
import cn.obsavan.toolutils.view.setup.SetupItemFactory
import cn.obsavan.toolutils.view.setup.TagItemClickListener
import cn.obsavan.toolutils.view.setup.TextInputWatcher
import com.blankj.utilcode.util.Utils
import kotlin.jvm.internal.Ref

class MkSetupFactory : SetupItemFactory() {

    /**
     * Run after each value this factory's callbacks write into eon; reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var uplistener: () -> Unit
    /**
     * Used only by onE3ContentClick, which hands it the content to edit and a result callback.
     */
    lateinit var listener: ContentEditListener
    /**
     * Read by every add method and written by the value callbacks; the listener classes in this
     * package reach it through this property as well.
     */
    lateinit var eon: EONObj

    fun addIntInputView(key: String, step: Int, defaultValue: Int = 0, unit: String = "") {
        // The local Int shadows the eon property, so the stored number is read from this local
        // while the write-back below has to go through this.eon.
        val eon = eon.int(key, defaultValue)

        // Shared by both buttons and the text watcher: it stores the new number and fires the
        // change callback, ignoring the TextView argument.
        val dialog = { result: Int, textView: TextView ->
            this.eon.put(key, result)
            notifyChanged()
        }

        val view = View.inflate(context(), R.layout.setup_item_int_input2, null)
        view.findViewById<TextView>(R.id.name).text = key

        val value = view.findViewById<EditText>(R.id.value)
        value.setText(eon.toString())

        var num = eon
        // 各按钮与输入框共用同一个数值及长按重复任务
        val numRef = Ref.IntRef().apply { element = num }
        // Each button's repeat task lives in its own ref, and each RepeatTouchListener is also
        // handed the other button's ref.
        val leftRunnableRef = Ref.ObjectRef<Runnable?>()
        val rightRunnableRef = Ref.ObjectRef<Runnable?>()

        // Decrease listeners get a floor of 0 and no step argument; the increase listeners below
        // get step and no upper limit.
        val btnLeft = view.findViewById<View>(R.id.btnLeft)
        btnLeft.setOnClickListener(
            IntDecreaseClickListener(
                numRef = numRef,
                min = 0,
                value = value,
                dialog = dialog
            )
        )
        btnLeft.setOnLongClickListener(
            IntDecreaseLongClickListener(
                runnableRef = leftRunnableRef,
                numRef = numRef,
                min = 0,
                value = value,
                dialog = dialog
            )
        )
        btnLeft.setOnTouchListener(
            RepeatTouchListener(
                runnableRef = leftRunnableRef,
                oppositeRef = rightRunnableRef
            )
        )


        val btnRight = view.findViewById<View>(R.id.btnRight)

        btnRight.setOnClickListener(
            IntIncreaseClickListener(
                numRef = numRef,
                step = step,
                value = value,
                dialog = dialog
            )
        )
        btnRight.setOnLongClickListener(
            IntIncreaseLongClickListener(
                runnableRef = rightRunnableRef,
                numRef = numRef,
                step = step,
                value = value,
                dialog = dialog
            )
        )
        btnRight.setOnTouchListener(
            RepeatTouchListener(
                runnableRef = rightRunnableRef,
                oppositeRef = leftRunnableRef
            )
        )


        // Added after setText at the top, so filling in the stored value does not reach the
        // watcher and causes no write-back or uplistener call.
        value.addTextChangedListener(
            IntInputTextWatcher(
                numRef = numRef,
                dialog = dialog,
                value = value
            )
        )


        // Width -1 is MATCH_PARENT; the row height is fixed at 45 dp, as for the other single rows
        // below.
        itemContainer().addView(view, -1, DpUtils.dp(45))
    }

    /**
     * The other classes in this package call this after writing to eon.
     */
    fun notifyChanged() {
        uplistener()
    }

    /**
     * Lets outside code write any value under key and trigger the same change callback as the row
     * widgets.
     */
    fun setValue(key: String, v: Any?) {
        eon.put(key,v)
        notifyChanged()
    }

    fun addColorSelectView(key: String) : View{
        // A missing key yields an empty string, which leaves the swatch hidden.
        val kv = eon.str(key, "")
        val dialog = { result: String ->
            eon.put(key, result)
            notifyChanged()
        }

        val item = View.inflate(context(), R.layout.setup_item_color, null)

        val colorView: CardView = item.findViewById(R.id.color)
        item.findViewById<TextView>(R.id.name).text = key

        if (kv.isNotEmpty()) {
            // A stored string that ColorUtils.parse rejects hides the swatch instead of stopping
            // the row from being built.
            try {
                colorView.setCardBackgroundColor(ColorUtils.parse(kv))
                colorView.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
                colorView.visibility = View.GONE
            }

        } else {
            colorView.visibility = View.GONE
        }
        // 存储当前颜色值
        colorView.setTag(R.id.TAG, kv)

        item.setOnClickListener(
            ColorSelectClickListener(
                colorView = colorView,
                context = item,
                dialog = dialog
            )
        )
        itemContainer().addView(item, -1, DpUtils.dp(45))
        return item
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun addSwitchView(key: String, name: String, de:Boolean) : Switch {
        val bool = eon.boolear(key, de)
        val switchView = Switch(context())
        switchView.text = name
        switchView.isChecked = bool
        val dp = DpUtils.dp(10)
        switchView.setPadding(dp,0,dp,0)
        switchView.textSize =  14f
        switchView.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.name))

        itemContainer().addView(switchView, -1, DpUtils.dp(45))
        // Attached after isChecked is set, so the initial state does not trigger a write-back.
        switchView.setOnCheckedChangeListener(SwitchCheckListener(this, key))

        return switchView
    }

    fun addTagSelectView(key: String, defv: String, vararg tags: String) {
        val kv = eon.str(key, defv)

        val group = this.itemContainer()

        val label = TextView(context())
        label.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.title))
        label.gravity = Gravity.CENTER_VERTICAL
        label.text = key
        label.setPadding(DpUtils.dp(10),0,0,DpUtils.dp(10))
        label.textSize = 14f
        label.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // The label spans full width and wraps its height (-1, -2), sitting above the 45 dp row of
        // tags.
        group.addView(label, -1, -2)

        val dialog = TagSelectListener(this, key, tags)

        val container = LinearLayout(context())

        for (tag in tags) {
            val tagView = View.inflate(context(), R.layout.o_tag_mall, null)
            val textView = tagView.findViewById<TextView>(R.id.name)
            textView.text = tag
            // The index is the child count before this view is added, so it equals the tag's
            // position in tags: for tags a, b, c the views carry 0, 1, 2.
            tagView.setTag(R.id.TAG, container.childCount)

            tagView.setOnClickListener(
                TagItemClickListener(
                    dialog = dialog,
                    contextView = tagView,
                    adapter = this,
                    container = container
                )
            )

            // The two ints are width 0 and height MATCH_PARENT; with weight 1 set below, the tags
            // share the row width equally and keep their order.
            container.addView(tagView, 0, -1)

            // Adding a child to a LinearLayout gives it LinearLayout.LayoutParams, so this cast
            // holds, and the weight set on that same object still applies because the row has not
            // been laid out yet.
            val params = tagView.layoutParams as LinearLayout.LayoutParams
            params.weight = 1f
        }

        itemContainer().addView(container, -1, DpUtils.dp(45))
        // 初始化选中状态
        for ((index, tag) in tags.withIndex()) {
            // If no tag equals the stored value, selectTag is not called and no tag starts
            // selected.
            if (tag == kv) {
                selectTag(container, index)
                break // 找到后跳出，避免重复执行
            }
        }

    }

    fun addTagSelectInlineView(key: String, defv: String, vararg tags: String) {
        val kv = eon.str(key, defv)

        // Same write-back as TagSelectListener: the clicked position indexes tags and that string
        // is stored.
        val dialog = { _: View, position: Int ->
            eon.put(key, tags[position])
            notifyChanged()
        }

        val item = View.inflate(context(), R.layout.setup_item_tag, null)
        itemContainer().addView(item)

        item.findViewById<TextView>(R.id.name).text = key
        val container = item.findViewById<LinearLayout>(R.id.value)

        for (tag in tags) {
            val tagView = View.inflate(context(), R.layout.o_tag_mall,null)
            tagView.findViewById<TextView>(R.id.name).text = tag
            tagView.setTag(
                R.id.TAG,
                container.childCount
            )
            tagView.setOnClickListener(
                HomeTagClickListener(
                    dialog = dialog,
                    contextView = tagView,
                    adapter = this,
                    container = container,
                    1
                )
            )
            container.addView(tagView, 0, -1)

            val params = tagView.layoutParams as LinearLayout.LayoutParams
            params.weight = 1f

            // The initial highlight is applied here directly instead of through selectTag, and
            // every tag equal to the stored value gets it, so duplicate tags are all marked.
            if (tag == kv) {
                tagView.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                val textView = tagView.findViewById<TextView>(R.id.name)
                textView.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.select))
            }
        }

    }

    fun addTextInputView(key: String, hint: String) {
        val input = eon.str(key, "")

        // Calls uplistener directly, which has the same effect as notifyChanged.
        val dialog = { result: String ->
            eon.put(key, result)
            uplistener()
        }

        val item = View.inflate(context(), R.layout.setup_item_inputvalue, null)

        val name = item.findViewById<TextView>(R.id.name)
        val value = item.findViewById<EditText>(R.id.value)

        value.hint = hint
        name.text = "$key："
        name.setOnClickListener(InputClickListener(value, 13))
        // As in addIntInputView, the watcher is attached after setText fills in the stored
        // value.
        value.setText(input)

        value.addTextChangedListener(TextInputWatcher(dialog))



        itemContainer().addView(item, -1, DpUtils.dp(45))
    }

    @SuppressLint("SetTextI18n")
    fun addSeekbarNamed(
        key: String,
        name: String,
        min: Int,
        max: Int,
        default: Int,
        unit: String
    ) {
        val kv = eon.int(key, default)
        // p is the bar offset from min, so with min 10 a progress of 5 stores 15 and shows "15"
        // followed by unit.
        val dialog = { p: Int, v: TextView ->
            v.text = (min + p).toString() + unit
            eon.put(key, min + p)
            uplistener()
        }
        // Makes the value text tappable so a number can be typed instead of dragged.
        val dialog2 = { s: SeekBar, t: TextView ->
            t.setOnClickListener{
                DiaUtils.input(name, {
                    // Input that is not an integer returns without storing anything.
                    var num = it.toIntOrNull() ?: return@input
                    // Typed values are kept within `min`..`max` before being stored and applied
                    // to the bar.
                    if (num < min) num = min
                    if (num > max) num = max
                    // With min 10 and max 50, typing 80 stores 50 and moves the bar to offset 40.
                    eon.put(key,num)
                    s.progress = num - min
                    uplistener()
                    t.text = "${num}"+unit
                },name,default.toString())
            }

        }


        // The bar works in offsets from min: with min 10, max 50 and a stored 30, it starts at
        // progress 20 of 40.
        addSeekbarItem(name,"$kv$unit",kv - min, max - min, dialog, dialog2 )
    }

    fun addSeekbar(key: String, min: Int, max: Int, default: Int, unit: String = "") {
         // The key doubles as the displayed name.
         addSeekbarNamed(key,key,min, max,default, unit)
    }

    fun addClickableValueView(key: String, def: String) {
        val kv = eon.str(key, def)

        val value = addValueItem(key, kv)

        // kv is the string read when the row is built; later writes to eon do not change this
        // argument.
        value.setOnClickListener(SetupClickListener(this, kv, key, value))
    }

    fun onE3ContentClick(key: String, item: View, it: View) {
        // Starts empty and is filled only when the stored value is an EonE3; any other stored type
        // opens the editor blank.
        val content = EditContent(-1, "")
        val e3obj = eon.get(key)
        if (e3obj is EonE3) {
            content.setContent(e3obj.value)
        }

        listener.edit(content, null) { result ->
            item.findViewById<TextView>(R.id.value).text = result.content
            // An empty edit stores null rather than an empty EonE3; the row text is updated first
            // either way.
            eon.put(key, if (result.content.isEmpty()) null else EonE3(result.content))
            uplistener()
        }
    }

    fun addE3ContentView(key: String, hint: String) {
        val eonObj = eon.get(key)
        // A missing or non-EonE3 value shows an empty string.
        val item = addContentItem(hint, if (eonObj is EonE3)eonObj.value else "")
        item.setOnClickListener(JianTagClickListener(this, key, item, 1))
    }

    fun addTextClickView(key: String, def: String, then: (t: TextView)->Unit) {
        val kv = eon.str(key,def)
        // Nothing is written to eon here; what happens with the text is left to the then callback.
        addValueItem(key,kv).setOnClickListener(TextClickListener(then, 8))
    }

    /** 将布局尺寸值转为显示文本，-1 为铺满，-2 为自适应 */
    fun sizeName(size: Int): String {
        // Any other value, including 0 or other negatives, prints as the bare number, so 120 gives
        // "120".
        return when (size) {
            -2 -> "自适应(-2)"
            -1 -> "铺满(-1)"
            else -> size.toString()
        }
    }

}
