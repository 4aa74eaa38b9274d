/*
 * Builds the app's dialogs and positioned popups: text and number input forms, a name and
 * data-type editor, single and multi-select lists, a 1 to 10 seek bar, a color picker, and plain,
 * HTML and update message boxes. Most entry points pass a block that receives an Activity to
 * ActivityTask and hand it to ThreadUtils.runOnUiThread, so views are inflated and dialogs shown
 * on the main thread. The input variants all go through showInputForm, which fills the shared
 * diautils_input layout and hands it to showViewDialog; that method's callback wires the buttons
 * once the AlertDialog exists. Positioned popups go through ItemDialog.show, directly or through
 * showDialogAt, which first fits the size and x to the screen. Results return through the caller's
 * lambda as strings, indices or a color int.
 */
package cn.obsavan.toolutils.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.text.Html
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.card.MaterialCardView
import insets.ScreenInsets
import popup.ItemDialog
import top.defaults.colorpicker.ColorPickerView
import kotlin.math.min

object DiaUtils {
    /**
      * 根据比例自动调整大小
      * @param width 父宽度，为0时使用固定dp值
      * @param size  -5:占父View35%，-6:占父View65%，-7:占父View80%，-8:占父View95%，其他值原样返回
     */
    fun getPercentSize(width: Int,size:Int) :Int{
        // With no parent width, each size code maps to a fixed dp value instead of a fraction, so
        // getPercentSize(0, -7) gives 320.dp, while a non-code size such as 150 is returned
        // unchanged.
        if (width==0){
            return when(size){
                -5->220.dp
                -6->260.dp
                -7->320.dp
                -8->390.dp
                else->{
                    size
                }
            }
        }
        // toInt() truncates the fraction: width 1080 with -6 gives 702, and with -8 gives 1026.
        return when(size){
            -5->{
                (width*0.35).toInt()
            }
            -6->{
                (width*0.65).toInt()
            }
            -7->{
                (width*0.8).toInt()
            }
            -8->{
                (width*0.95).toInt()
            }else->{
                size
            }
        }
    }
    /**
     * Uses a single field. hint1, hint2 and hint3 are null, so bindFloatLabeledEdit hides the
     * other three fields, the checkbox is hidden, and both buttons fall back to 确定/取消. If hint is
     * null, the first field is hidden as well. The multi-line flags let the text wrap and accept
     * newlines. Only the first returned string is forwarded.
     */
    fun showInput(title:String?,hint:String?,text:String,listener:(it:String)->Unit){
        showInputForm(title,hint,text,InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,null,"",null,null,null,null,null,null,null) { td, _, _, _, _ ->
            listener(td)
        }
    }
    fun showSaveWebPage(title:String?,hint:String?,listener:(title:String,hint:String,isInclude:Boolean)->Unit){
        // The caller's title becomes the first field's hint and hint becomes its text. Input is
        // plain text, the buttons read 保存/取消, and the 添加到首页 checkbox is shown. The callback
        // receives the first and second text slots and whether the box was ticked.
        showInputForm("保存网页",title,hint,InputType.TYPE_CLASS_TEXT,null,null,null,null,null,null,"保存","取消","添加到首页") { td, mhint, _, _, isInclude ->
            listener(td,mhint,isInclude)
        }
    }
    /**
     * The name is an editable EditText. The data type is a TextView that the caller fills when
     * btnText1 is clicked, because listener receives that TextView. cb gets a code (0 for btn0, 1
     * for cancel, 2 for the optional btn2), the dialog, the trimmed name and the untrimmed type
     * text. None of these handlers dismisses the dialog, so cb has to do it.
     */
    fun showInputAndSelect(text0:String,text1:String,listener:(view:TextView)->Unit,btnText:String,btnText1: String?,cb:(x:Int,dia: Dialog, text0: String, text1: String)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask {
            val inflate = View.inflate(it, R.layout.diautils_input_select, null)
            val hint0: TextView = inflate.findViewById(R.id.hint0)
            val hint1: TextView = inflate.findViewById(R.id.hint1)
            val etvText0: EditText = inflate.findViewById(R.id.text0)
            val etvText1: TextView = inflate.findViewById(R.id.text1)
            // R.id.btnText1 is a view id and has nothing to do with the btnText1 parameter, which
            // labels btn2.
            inflate.findViewById<View>(R.id.btnText1).setOnClickListener {
                listener(etvText1)
            }
            hint0.text = "名称"
            hint1.text = "数据类型"
            etvText0.setText(text0)
            etvText1.text = text1
            inflate.findViewById<TextView>(R.id.title).text = "参数"
            // Button labels and handlers are set inside the callback because cb needs the Dialog
            // that showViewDialog creates.
            showViewDialog(inflate) { dialog, activity ->
                inflate.findViewById<TextView>(R.id.btn0).text = btnText
                inflate.findViewById<TextView>(R.id.btn1).text = "取消"
                inflate.findViewById<TextView>(R.id.btn2).apply {
                    // A null btnText1 hides the third button, so code 2 can never reach cb.
                    if (btnText1==null){
                        visibility = View.GONE
                    }else {
                        visibility = View.VISIBLE
                        text = btnText1
                        setOnClickListener { v ->
                            KeyboardUtils.hideSoftInput(v); cb(2,dialog,etvText0.text.toString().trim(),etvText1.text.toString())
                        }
                    }
                }
                 // For btn0 and btn2 the keyboard is hidden before cb runs; for btn1 it is hidden
                 // after.
                 inflate.findViewById<View>(R.id.btn0).setOnClickListener (fun (v:View) {
                     KeyboardUtils.hideSoftInput(v)
                     cb(0, dialog,etvText0.text.toString().trim(),etvText1.text.toString())
                 })
                inflate.findViewById<View>(R.id.btn1).setOnClickListener { b->
                    cb(1, dialog,etvText0.text.toString().trim(),etvText1.text.toString())
                    KeyboardUtils.hideSoftInput(b)
                 }
            }
        })
    }

    /**
     * Signed decimal input through the same single-field form. The value comes back as the raw
     * string, so the caller parses it, and an empty field yields an empty string.
     */
    fun showInputNum(title:String,hint:String,value:String,listener:(it:String)->Unit){
        showInputForm(title,hint,value,InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,null,null,null,null,null,null,null,null,null){td,_,_,_,_->
            listener(td)
        }
    }


    /**
     * show() runs before setContentView because the dialog's window content is only set up once it
     * is shown. AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it holds no text input of its own,
     * which keeps the soft keyboard away. Clearing the flag lets EditTexts in the custom view take
     * input. The listener then runs with the dialog and Activity so it can wire the buttons.
     */
    fun showViewDialog(view:View,listener: (dialog:Dialog, activity:Activity)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask {
            val dialog = AlertDialog.Builder(it).create()
            dialog.show()
            dialog.setContentView(view)
            val dm = it.windowManager.defaultDisplay
            dialog.setOnDismissListener(DialogDismissListener(dialog))
            val window = dialog.window!!
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            listener(dialog,it)
        })
    }

    /**
     * 单选对话框，可以指定元素内容
     */
    fun showRadioMini(x:Float,y: Float, list:ArrayList<ListRow>, listener: (it:Int)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask {
            val dia= ItemDialog(it)
            val lv= ListView(it, null)
            lv.setBackgroundColor(ColorUtils.getColor(R.color.back))
            // When the first row's name starts with '>', the whole list uses the o_t row layout.
            // Otherwise it uses the centered-name layout. The isNotEmpty check lets an empty list
            // fall through to the centered layout without indexing.
            if(list.isNotEmpty()&&list[0].name.startsWith(">")){
                lv.bindList(R.layout.o_t)
            }else{
                lv.bindList(R.layout.item_name_center)
            }
            lv.set(list)
            // Because of the safe call, no click handler is attached when nAdapter is null. A
            // click reports the index first and then dismisses the popup.
            lv.nAdapter?.setOnItemClickListener { _, _, i ->
                listener(i)
                dia.dismiss()
            }

            val cardView=MaterialCardView(it)
            cardView.radius=15f
            cardView.addView(lv)

            dia.show(cardView,120.dp, ViewGroup.LayoutParams.WRAP_CONTENT,x, y)
        })
    }
    /**
     * Each string is wrapped in a ListRow in argument order, so the index sent to listener is the
     * vararg position: in showTagMenu, 删除 reports 3.
     */
    fun showRadio(x:Float,y: Float, listener: (it:Int)->Unit,vararg dataList:String)
    {
        val list:ArrayList<ListRow> = arrayListOf()
        for (i in dataList){
            list.add(ListRow(i))
        }
        showRadioMini(x,y,list,listener)
    }


    /**
     * 根据视图显示输入列表框，
     * @param view  显示在哪个视图下
     * @param listener 返回 监听
     * @param dataList 具体列表
     */
    fun showRadioForView(view:View,listener: (it:Int)->Unit,vararg dataList:String){
        // The list popup opens at the view's screen coordinates taken from DisplayUtils.
        val vx=DisplayUtils.getScreenX(view)
        val vy= DisplayUtils.getScreenY(view)
        showRadio(vx,vy,listener,*dataList)
    }

    /**
     * 显示数值选择器
     * @param number 默认值
     * @param name 名称
     * @param x 视图点
     * @param y 视图y
     */
    fun showSeekBar(number:Int,name:String,x:Float,y:Float,callback:(it:Int)->Unit){
        // The range is fixed at 1 to 10. The SeekBar runs from 0 to 9 with progress offset by min,
        // so number 4 starts at progress 3. A number outside 1 to 10 is shown as given in the
        // label while SeekBar clamps its own progress. Moving the bar then overwrites the label.
        ThreadUtils.runOnUiThread(ActivityTask {
            val widget = View.inflate(it, R.layout.diautils_seekbar, null)
            val tv = widget.findViewById<TextView>(R.id.tdValue)
            val seek = widget.findViewById<SeekBar>(R.id.seek)

            val min=1
            val max=10
            val dm=max-min
            tv.text = number.toString()
            seek.max=dm
            seek.progress=number-min
            widget.findViewById<TextView>(R.id.ttName).text=name
            widget.findViewById<TextView>(R.id.ttMin).text=min.toString()
            widget.findViewById<TextView>(R.id.ttMax).text=max.toString()

            // The change listener is attached only after progress was set, so that setProgress
            // call does not rewrite the label and the caller's number stays visible.
            showDialogAt(widget,x,y,280.dp,220.dp){p->
                seek.setOnSeekBarChangeListener(SeekBarChangeListener(tv,min))
                widget.findViewById<View>(R.id.btn0).setOnClickListener {
                    p.dismiss()
                    // OK parses the label back to Int, so an untouched value returns exactly the
                    // number that was passed in.
                    callback(tv.text.toString().toInt())
                }
                widget.findViewById<View>(R.id.btn1).setOnClickListener {
                    p.dismiss()
                }
            }
        })
    }
    private class SeekBarChangeListener(private val tv: TextView, val min: Int) :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Maps progress back to the displayed value: progress 9 with min 1 shows 10.
            tv.text = (progress + min).toString()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }


    /**
     * A null field is ignored, and a null hint hides the field. This is how showInputForm drops
     * slots that have no hint.
     */
    fun bindFloatLabeledEdit(text:FloatLabeledEditText?, hint:String?, text1:String?, inputType:Int){
            text ?: return
            if (hint==null){
                        text.visibility=View.GONE
                        return
            }
            text.setHint(hint)
            // The edit is taken to be the child at index 1. With one child or fewer, only the hint
            // is applied, and text and inputType are left alone.
            if (text.childCount > 1) {
                val edit: View = text.getChildAt(1)
                if(edit is TextView) {
                    val textView=edit
                    textView.text=text1
                    textView.inputType=inputType
                    // Calling setSingleLine(false) after setting inputType turns multi-line back
                    // on for text input. With horizontal scrolling off, long values wrap instead
                    // of scrolling sideways.
                    textView.setSingleLine(false)
                    textView.setHorizontallyScrolling(false)
                    edit.postInvalidate()
                }
                text.postInvalidate()
            }
    }


    /**
     * Alpha editing is off. Every color the picker reports repaints the vColor label's background,
     * is shown as an RGB string and is stored in mColor. Completing the dialog returns the last
     * stored value. Tapping the label opens a text input whose value re-seeds the picker.
     */
    fun showColorPicker(color:Int,listener:(color:Int)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask {
            val inflate = View.inflate(it, R.layout.diautils_color_select, null)
            val colorPickerView = inflate.findViewById<ColorPickerView>(R.id.colorPickerView)
            val tvColor = inflate.findViewById<TextView>(R.id.vColor)
            var mColor = 0
            tvColor.setOnClickListener {
                showText2Edit(tvColor,colorPickerView)
            }
            colorPickerView.setInitialColor(color)
            colorPickerView.setEnabledAlpha(false)
            colorPickerView.subscribe { color, fromUser, fromEdit ->
                tvColor.setBackgroundColor(color)
                // On a light color the label uses the app's name color, and on a dark one white,
                // so the text stays readable.
                if (ColorUtils.isLightColor(color)) {
                    tvColor.setTextColor(ColorUtils.getColor(R.color.name))
                } else {
                    tvColor.setTextColor(ColorUtils.getColor(android.R.color.white))
                }
                if (false) {
                    tvColor.text = ColorUtils.int2ArgbString(color)
                } else {
                    tvColor.text = ColorUtils.int2RgbString(color)
                }
                mColor = color
            }
            // Same dialog setup as showViewDialog, written inline so that this method can wire its
            // own buttons.
            val dialog = AlertDialog.Builder(it).create()
            dialog.show()
            dialog.setContentView(inflate)
            val dm = it.windowManager.defaultDisplay
            dialog.setOnDismissListener(DialogDismissListener(dialog))
            val window = dialog.window!!
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val mCancel = inflate.findViewById<View>(R.id.btnCancel)
            mCancel.setOnClickListener { v ->
                KeyboardUtils.hideSoftInput(v)
                dialog.dismiss()
            }
            val mSaveData = inflate.findViewById<View>(R.id.btnComplete)
            // The dialog is dismissed and the keyboard hidden before listener receives mColor.
            mSaveData.setOnClickListener { v ->
                KeyboardUtils.hideSoftInput(v)
                dialog.dismiss()
                listener(mColor)
            }
        })
    }
    /**
     * The label's current text is both the hint and the prefilled value. A leading '#' is added if
     * missing, and the result must then be 7 or 9 characters long. For example, 'ff8800' becomes
     * '#ff8800' and is applied, while 'fff' becomes '#fff' and only shows the 字体无效 toast.
     * Exceptions from string2Int are caught, which leaves the picker as it was.
     */
    fun showText2Edit(view:TextView,colorPickerView:ColorPickerView){
        showInput(StringUtils.getString(R.string.颜色),view.text.toString(),view.text.toString()) { str ->
            var s = str
            if (!s.startsWith("#")){
                s = "#$s"
            }
            if (s.length != 7 && s.length != 9){
                ToastUtils.showShort(StringUtils.getString(R.string.字体无效))
            }else{
                try {
                    colorPickerView.setInitialColor(ColorUtils.string2Int(s))
                }catch (e:Exception){}
            }
        }

    }

    //使用ItemDialog显示输入框
    fun showEditDialog(clickView:TextView, listener: (str:String)->Unit){

        // This method is not posted through runOnUiThread and builds views on the calling thread,
        // so callers need to be on the main thread.
        val act=ActivityUtils.getTopActivity()
        // The EditText takes the clicked view's context and text colors, while the ItemDialog
        // below is created on the top Activity.
        val context=clickView.context
        val text = EditText(context)
        text.textSize = 16f
        text.setText(clickView.text.toString())
        text.setPadding(6.dp, 2.dp, 6.dp, 2.dp)
        text.setTextColor(clickView.textColors)
        text.setBackgroundColor(ColorUtils.getColor(R.color.back))
        text.minHeight = 35.dp
        text.minWidth = 60.dp

        //横向位置不超过屏幕宽度的三分之一
       val width=DisplayUtils.getScreenX(clickView)
        val screenWidth=ScreenUtils.getScreenWidth()
        // x is capped at a third of the screen width: on a 1080px screen, a view at 600 opens at
        // 360, while one at 200 keeps 200.
        val dd=if(width>screenWidth/3) screenWidth/3f else width

        val dia=ItemDialog(act)
        val y=DisplayUtils.getScreenY(clickView)
        // y is shifted up by the top Activity's top inset from ScreenInsets before it is passed to
        // show.
        dia.show(text,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,dd,y-ScreenInsets(ActivityUtils.getTopActivity()).top).also {

            KeyboardUtils.showSoftInput(text)
            // The typed text reaches listener only through onConfirm, after the keyboard is
            // hidden.
            it.onConfirm = {
                KeyboardUtils.hideSoftInput(text)
                listener(text.text.toString())
            }
        }
    }

    /**
     * 显示 位置窗口
     * @param view 要显示的视图
     * @param x 起始 x位置
     * @param y 起始 y位置
     * @param width 宽度，-1表示屏幕宽度，-2或0为260dp，小于-2按getPercentSize计算，不超过屏幕宽度
     * @param height 高度，0表示自动（y靠近顶部时为屏幕高度的80%，否则390dp），最大800dp
     * @param listener 监听
     */
    fun showDialogAt(view:View,x:Float,y:Float,width:Int,height:Int, listener: (it:ItemDialog.Popup)->Unit){
        val wLimit = ScreenUtils.getScreenWidth()
        val hLimit = ScreenUtils.getScreenHeight()
        // Width codes below -2 go through getPercentSize with no parent width, so -7 becomes
        // 320.dp. -1 becomes the screen width, -2 and 0 become 260.dp, and any other value is used
        // as pixels. min() then keeps the result within the screen width.
        val maxW: Int = if (width < -2)
            getPercentSize(
                0,
                width
            ) else if (width == -1) wLimit else if (width == -2) 260.dp else if (width == 0) 260.dp else width
        var width=min(maxW, wLimit)

        // Automatic height is 80% of the screen when y lies in the top ninth. With hLimit 2400 and
        // y 200 (below 266), hx is 1920. Otherwise it is 390.dp. The next line caps it at 800.dp.
        val hx = if (height == 0) (if (y < hLimit / 9) (hLimit * 0.8).toInt() else 390.dp) else height
        val maxH: Int = min(hx, 800.dp)
        // A height that still exceeds the screen height is cut to 90% of it, so 2400 would become
        // 2160.
        val maxH2 = if (maxH > hLimit) (hLimit * 0.9).toInt() else maxH
        // The popup starts a third of its width to the left of x. If that goes negative, it falls
        // back to x, or 0. With x = 100 and width 600, realX would be -100, so it becomes 100.
        var realX = x - width / 3
        if (realX < 0f) {
            realX = if (x > 0f) x else 0f
        }
        //限制横向位置在屏幕内
        val dialogX: Float = if (width > 10 && width <= wLimit * 0.8) {
            val margin = 6.dp
            if (realX < margin) {
                margin.toFloat()
            } else if (width + realX >= wLimit) {
                (wLimit - margin - width).toFloat()
            } else {
                realX
            }
        } else {
            realX
        }
        //显示窗口
        listener(ItemDialog(ActivityUtils.getTopActivity()).show(view, width, maxH2, dialogX, y))
    }


    /**
     * A single-button message whose result is discarded by the no-op TextListener.
     */
    fun showText(text:String){
        showTextWithButtons(text, StringUtils.getString(R.string.确定),null,TextListener)
    }



    fun showTextWithButtons(text:String,bt0:String?,bt1:String?,listener: (it:Int)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask(Text2(null,text,bt0,bt1,listener)))
    }

    /**
     * Reports 0 for 更新, 1 for 取消 and 2 for 跳过提示. name is a non-empty literal, so the title is
     * always set. Dismissing with back or an outside touch calls none of these.
     */
    fun showUpdate(text:String,listener: (it:Int)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask { aty->
            val builder = AlertDialog.Builder(aty)
            var name="有更新";if (name.isNotEmpty()){
                builder.setTitle(name)
            }
            builder.setMessage(text)
            //点击按钮，调用方法
            builder.setPositiveButton("更新"){_,_ ->
                listener(0)
            }
            builder.setNegativeButton("取消"){_,_ ->
                listener(1)
            }
            builder.setNeutralButton("跳过提示",){_,_ ->
                listener(2)
            }
            builder.show()
        })
    }
    /**
     * Reports 0 for 确定 and 1 for 取消.
     */
    fun showConfirm(text:String,listener: (it:Int)->Unit){
        showTextWithButtons(text,StringUtils.getString(R.string.确定),StringUtils.getString(R.string.取消),listener)
    }

    /**
     * Asks with the 删除确认 message and uses the same codes: 0 for 确定, 1 for 取消.
     */
    fun showDeleteConfirm(listener: (it:Int)->Unit){
        showTextWithButtons(StringUtils.getString(R.string.删除确认),StringUtils.getString(R.string.确定),StringUtils.getString(R.string.取消),listener)
    }

    /**
     * 显示Html内容，只有确定按钮
     */
    fun showHtmlMessage(text:String){
        ThreadUtils.runOnUiThread(ActivityTask { aty->
            val builder = AlertDialog.Builder(aty)
            // Html.fromHtml treats text as markup, so tags are rendered rather than shown
            // literally. The only button just closes the dialog.
            builder.setMessage(Html.fromHtml(text))
            builder.setPositiveButton(StringUtils.getString(R.string.确定)){_,_ -> }
            builder.show()
        })
    }

    /**
     * HTML counterpart of Text2 with an optional title: 0 for the positive button, and 1 for the
     * negative button, which appears only when bt1 is non-null.
     */
    fun showTextHtml(name:String?,text:String,bt0:String?,bt1:String?,listener: (it:Int)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask { aty->
            val builder = AlertDialog.Builder(aty)
            if (name!=null){
                builder.setTitle(name)
            }
            builder.setMessage(Html.fromHtml(text))
            //点击按钮，调用方法
            builder.setPositiveButton(bt0){_,_ ->
                listener(0)
            }
            if (bt1 != null) {
                builder.setNegativeButton(bt1){_,_ ->
                    listener(1)
                }
            }
            builder.show()
        })
    }

    /**
     * Holds the dialog's content as an (Activity)->Unit so showTextWithButtons can pass it to
     * ActivityTask. A null name leaves the dialog without a title, and a null bt1 leaves out the
     * negative button. The positive button reports 0 and the negative 1. Cancelling with back or
     * an outside touch reports nothing.
     */
    private class Text2  constructor(private val name:String?,private val text:String,private val bt0:String?,private val bt1:String?,private val listener: (it:Int)->Unit) :(Activity)->Unit{
        override fun invoke(aty: Activity) {
            val builder = AlertDialog.Builder(aty)
            if (name!=null){
                builder.setTitle(name)
            }
            builder.setMessage(text)
            //点击按钮，调用方法
            builder.setPositiveButton(bt0){_,_ ->
                listener(0)
            }
            if (bt1 != null) {
                builder.setNegativeButton(bt1){_,_ ->
                    listener(1)
                }
            }
            builder.show()
        }
    }
    /**
     * Shared no-op listener for messages whose button choice is ignored.
     */
    private object TextListener :(Int)->Unit{
        override fun invoke(p1: Int) {

        }
    }
    /**
     * All four fields share one inputType, and each field is shown only when its hint is non-null.
     * Null button labels fall back to 确定/取消, and a null check hides the checkbox. The filled
     * layout goes to showViewDialog with an Input5Listener, which wires the buttons once the
     * dialog exists.
     */
    private fun showInputForm(title:String?,hint0:String?,text0:String?,inputType: Int,
                      hint1:String?,text1:String?,
                      hint2: String?,text2: String?,
                      hint3: String?,text3: String?,
                      bt0:String?,bt1:String?,
                      check: String?,listener: (text0:String,text1:String,text2:String,text3:String,isChecked:Boolean)->Unit){
        ThreadUtils.runOnUiThread(ActivityTask{aty->
            val inflate = View.inflate(aty, R.layout.diautils_input, null)
            val title1:TextView=inflate.findViewById(R.id.title)
            // A null title leaves the title view empty.
            title1.text=title

            val ft0=inflate.findViewById<FloatLabeledEditText>(R.id.ft0)
            bindFloatLabeledEdit(ft0,hint0,text0,inputType)
            val ft1=inflate.findViewById<FloatLabeledEditText>(R.id.ft1)
            bindFloatLabeledEdit(ft1,hint1,text1,inputType)

            val ft2=inflate.findViewById<FloatLabeledEditText>(R.id.ft2)
            bindFloatLabeledEdit(ft2,hint2,text2,inputType)

            val ft3=inflate.findViewById<FloatLabeledEditText>(R.id.ft3)
            bindFloatLabeledEdit(ft3,hint3,text3,inputType)

            val btn0=inflate.findViewById<TextView>(R.id.btn0)
            btn0.text=bt0 ?: aty.getString(R.string.确定)
            val btn1=inflate.findViewById<TextView>(R.id.btn1)
            btn1.text=bt1 ?: aty.getString(R.string.取消)

            val checkBox=inflate.findViewById<CheckBox>(R.id.check)
            if (check==null){
                checkBox.visibility= View.GONE
            }else{
                checkBox.visibility = View.VISIBLE
                checkBox.text=check
            }
            showViewDialog(inflate,Input5Listener(aty,inflate,listener))
        })
    }
    /**
     * Cancel hides the keyboard and dismisses. Confirm also dismisses first, then reads the views
     * with ids td0 to td3 and the checkbox and passes them in that order. Hidden fields are read
     * too.
     */
    private class Input5Listener  constructor(private val aty:Activity, private val view:View,
                                              private val listener: (td0:String,td1:String,td2:String,td3:String,isChecked:Boolean)->Unit
    ) :( Dialog, Activity)->Unit{
        override fun invoke(dia:Dialog,ctx: Activity) {
            view.findViewById<TextView>(R.id.btn1).setOnClickListener {
                // The keyboard is hidden through the stored Activity, not the clicked view.
                KeyboardUtils.hideSoftInput(aty)
                dia.dismiss()
            }
            view.findViewById<TextView>(R.id.btn0).setOnClickListener {
                KeyboardUtils.hideSoftInput(aty)
                dia.dismiss()
                val text0 = view.findViewById<TextView>(R.id.td0).text.toString()
                val text1 = view.findViewById<TextView>(R.id.td1).text.toString()
                listener(text0,text1,view.findViewById<TextView>(R.id.td2).text.toString(),
                    view.findViewById<TextView>(R.id.td3).text.toString(),
                    view.findViewById<CheckBox>(R.id.check).isChecked)
            }
        }
    }
    /**
     * 多选对话框
     * @param title 标题
     * @param ls 选项列表
     * @param x 显示位置x
     * @param y 显示位置y
     * @param selectListener 回调函数，参数为选中项的位置列表
     * */
    fun showMult(title:String,ls:List<ListRow>,x:Float,y:Float,selectListener:(it:List<Int>)->Unit) {
        // Selections are written onto the ListRow objects themselves, so the caller's rows change,
        // and a row already selected on entry stays selected unless it is unticked.
        ThreadUtils.runOnUiThread(ActivityTask(MultDialog(title,ls,x,y,selectListener)))
    }
    /**
     * Shows a 220dp-wide list of check rows at (x, y) with btnAdd hidden. Each check change writes
     * selected onto the row the adapter reports. OK dismisses and returns the indices of the
     * selected rows in list order. Cancel only dismisses.
     */
    private class MultDialog constructor(private val title:String,private val ls:List<ListRow>,
                                         private val x:Float,private val y: Float
                                         ,private val selectListener: (it: List<Int>) -> Unit
    ): (Activity)->Unit{
        override fun invoke(it: Activity) {
            val layout = View.inflate(it, R.layout.diautils_check_mini, null)
            layout.findViewById<TextView>(R.id.title).text = title

            layout.findViewById<View>(R.id.btnAdd).visibility = View.GONE
            val listView = layout.findViewById<ListView>(R.id.listView)
            listView.bindList(R.layout.diautils_check_mini_item)
            listView.set(ls)

            // Height is a 100dp base plus 50dp per row, so 6 rows give 400dp. showDialogAt then
            // caps it at 800dp and at the screen height.
            val maxH=(100+ls.size*50)

            //位置
            showDialogAt(layout,x,y,220.dp,maxH.dp){ppl->
                listView.nAdapter?.onCheckedChange ={ isChecked: Boolean, i: Int ->
                    listView.getItem(i)?.selected = isChecked
                }
                // Clicking anywhere on a row flips its check box. The selected flag itself is set
                // only by the onCheckedChange handler above.
                listView.nAdapter?.setOnItemClickListener { _, view, _ ->
                    view.findViewById<CheckBox>(R.id.check)?.also {
                        it.isChecked=!(it.isChecked)
                    }
                }
                layout.findViewById<View>(R.id.btn0).setOnClickListener {
                    //关闭
                    ppl.dismiss()
                    //处理结果
                    val lit= arrayListOf<Int>()
                    // With rows 0 and 2 ticked, selectListener gets [0, 2]. With none ticked it
                    // gets an empty list.
                    for ((index,row) in ls.withIndex()){
                        if (row.selected){
                            lit.add(index)
                        }
                    }
                    selectListener(lit)
                }

                layout.findViewById<View>(R.id.btn1).setOnClickListener {
                    //关闭
                    ppl.dismiss()

                }
            }
        }
    }


    /**
     * 标签长按菜单：0 向前插入，1 向后加入，2 重置，3 删除
     */
    fun showTagMenu(x:Float,y: Float, listener: (it:Int)->Unit){
        // Goes through showRadio, so the codes follow argument order and the popup closes itself
        // after a pick.
        showRadio(x,y,listener,"向前插入","向后加入","重置","删除")
    }
}
