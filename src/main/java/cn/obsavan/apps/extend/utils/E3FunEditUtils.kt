/*
 * Turns a user's menu and dialog choices into script call text and hands it back through
 * callbacks. createFun checks a function name against a fixed set and opens the matching editor,
 * menu or input prompt. On confirmation it passes a string such as name("...") or name(地址) to its
 * callback. selFun shows a four-entry menu and turns each choice into an EditContent, with type 5
 * carrying text, or a default EditContent for clearing. Callbacks fire only after the user acts,
 * so a return value never carries the result.
 */
package cn.obsavan.apps.extend.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.ContentEditListener
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.editor.EditContent
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.ivue.NetItemEditer
import app.files.CommonUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.toolutils.utils.DisplayUtils

object E3FunEditUtils {
    /**
     * x and y anchor the popup menus. Returns true as soon as the dialog for a known name has been
     * opened, before any callback runs. Returns false for any other name without showing anything,
     * so the caller can handle that name another way.
     */
    fun createFun(x: Float, y: Float, krListener: ContentEditListener, name: String, defValue:String, callback: (s:String) -> Unit):Boolean{
        when(name){
            "读源码"->{
                // If the NetItem constructor throws on defValue, a blank item is used instead, so
                // the editor still opens.
                val item = try {
                    NetItem(defValue)
                }catch (e:Exception){
                    NetItem()
                }
                App.withPage {
                    NetItemEditer(item){
                        // The edited item's toString(true) form is passed back as the whole
                        // result, without being wrapped in name(...).
                        callback(it.toString(true))
                    }.show(it.supportFragmentManager,null)
                }
            }
            "其它"->{
                App.withPage {
                    val help = HelpPanel(it)
                    // The code listener is attached inside the show callback so that it can
                    // dismiss that same dialog. A null code closes the dialog without calling
                    // callback.
                    Widget.showView(help, false, -1, -1) { dia ->
                        help.getCodeListener = {
                            dia.dismiss()
                            if (it != null)
                                callback(
                                    it
                                )
                        }
                        help.show()
                    }
                }
            }
            "打开"->{
                // Indices 0 to 2 are the localized entries handled separately below. Index 3
                // onward are literal "#" names passed through quoted; for example, index 8 with
                // name 打开 gives 打开("#图片").
                val l = ArrayList<String>()
                l.addAll(arrayOf<String>(
                    App.getString(R.string.变量),
                    App.getString(R.string.地址),
                    App.getString(R.string.文件),
                    "#播放器",

                    "#链接管理",
                    "#浏览框",

                    "#悬浮播放器","#信息框",
                    "#图片",
                    "#搜索"
                ))
                DiaUtils.showMenu(x,y,{
                    when(it){
                        0->{
                            // Empty input falls back to the bare variable 地址. Otherwise the typed
                            // name goes in unquoted as a variable, so "u" gives 打开(u).
                            DiaUtils.showInputHint(
                                App.getString(R.string.输入变量名),"为空则地址",
                            ) {
                                if (it.isEmpty())
                                callback(
                                    name + "(" + "地址" + ")"
                                )
                                else{
                                    callback(
                                        name + "(" + it + ")"
                                    )
                                }
                            }
                        }
                        1->{
                            DiaUtils.showInput(
                                App.getString(R.string.地址),
                            ) {
                               // A typed address is quoted as a literal. Empty input gives the
                               // unquoted variable 地址 instead of name("").
                               if (it.length>0){
                                   callback(
                                       "$name(\"$it\")"
                                   )
                               }else{
                                   callback(
                                       "$name(地址)"
                                   )
                               }
                            }
                        }
                        2->{
                            // The file choice goes through krListener's content editor, which
                            // starts empty, and its result is quoted.
                            krListener.editContent(x,y,""){it2->
                                callback(
                                    "$name(\"$it2\")"
                                )
                            }
                        }
                        else->{
                            callback(
                                "${name}(\"${l[it]}\")"
                            )
                        }
                    }

                },*l.toTypedArray())
            }
            "打开播放器","打开网页"->{
                // Entry 0 ("地址") uses the variable unquoted. Entry 1 prompts for input and quotes
                // it with no empty check, so empty input yields name("").
                DiaUtils.showMenu(x, y, {
                    if (it==0){
                        callback(
                            name + "(" + "地址" + ")"
                        )
                    }else{
                        DiaUtils.showInput(
                            App.getString(R.string.地址),
                        ) {
                            callback(
                                name + "(" + "\"" + it + "\"" + ")"
                            )
                        }
                    }

                }, "地址", "其它")
            }
            else->{
                return false
            }
        }
        return true
    }

    /**
     * The list editor in selFun calls this back: con1ItemClick for rows of type 0 that are picked
     * rather than typed, and onObjectPicked once the user confirms the whole list.
     */
    interface EditListener {
        fun con1ItemClick(x:Float, y:Float, view: EdListView, i:Int, item: EdListItem)
        fun onObjectPicked(obj: EONObj)
    }

    /**
     * Menu indices 0 to 3 map in order to "Jian Script", 选择函数, 应用功能 and 置空.
     */
    fun selFun(x: Float, y: Float, f: KR, defaultValue: EditContent, callback: (cont: EditContent) -> Unit) {
        DiaUtils.showMenu(x,y, {
            when (it) {
                0 -> {
                    val c = defaultValue
                    // The current value is prefilled only when it is already type-5 text; any
                    // other type starts empty.
                    DiaUtils.showEdit(App.getString(R.string.编辑),"",if (c.type == 5){ c.value }else ""){
                        callback(
                            EditContent(
                                5,
                                it
                            )
                        )
                    }
                }
                1 -> {
                    // The second-level menu maps 0 to 打开 and 1 to 对话框.
                    DiaUtils.showMenu(x, y, { sel ->
                        when (sel) {
                            0 -> {
                                DiaUtils.showMenu(x, y, {
                                    when (it) {
                                        0->{
                                            // A typed address is quoted into 打开("...") as a
                                            // literal.
                                            DiaUtils.showInput(App.getString(R.string.地址)) {
                                                callback(
                                                    EditContent(
                                                        5,
                                                        "打开(" + "\"" + it + "\"" + ")"
                                                    )
                                                )
                                            }
                                        }
                                        1->{
                                            // A value picked through f.pickView is wrapped the
                                            // same way as a typed address.
                                            f.pickView(x,y){
                                                callback(
                                                    EditContent(
                                                        5,
                                                        "打开(" + "\"" + it + "\"" + ")"
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }, App.getString(R.string.地址), App.getString(R.string.文件))
                            }
                            1 -> {
                                App.withPage {
                                    // Inflates the dialog layout, fills the EdListView from ls,
                                    // and shows it anchored at x and y. Results go only through l.
                                    fun editer(x: Float, y: Float, ls: MutableList<EdListItem>, l: EditListener){
                                        val view = View.inflate(it,R.layout.kz_mk_nav_r_layout_item2,null)
                                        view.findViewById<TextView>(R.id.ttName).text = App.getString(R.string.对话框)
                                        val listView = view.findViewById<EdListView>(R.id.listView)
                                        //点击
                                        listView.nAdapter?.setOnItemClick { _, v, i ->
                                            val item = listView.list[i]
                                            // Type-0 rows are not edited inline. They go to the
                                            // listener with the touch x and the row's on-screen y,
                                            // so a picker can open beside the row.
                                            if (item!=null){
                                                //如果是点击独立事件
                                                if (item.type == 0){
                                                    val cy = DisplayUtils.getScreenY(v).toFloat()
                                                    l.con1ItemClick(listView.downX,cy,listView,i,item)
                                                    return@setOnItemClick
                                                }
                                                //如果点击项目获得焦点
                                                val edTxt = listView.nAdapter?.findItemView(i,R.id.value)
                                                if (edTxt is EditText){
                                                    androidx.core.os.f.h(edTxt, true, edTxt, false)
                                                }

                                            }
                                        }
                                        // Writes every typed change back into the list item, so
                                        // the list read on confirm holds the current edits.
                                        listView.nAdapter?.onValueChanged = { txt, i->
                                            listView.list[i].value = txt
                                        }
                                        // Items are added before the dialog is shown; re() inside
                                        // the show callback then renders them.
                                        listView.list.addAll(ls)
                                        // The height is in dp: 45 per row plus 120 for the title
                                        // and buttons. With the three rows below, that is 45*3+120
                                        // = 255.
                                        val height = 45*ls.size+120
                                        Widget.showAnchored(view,x,y,0,CommonUtils.dpToPx(height)){ dialog ->
                                            listView.re()
                                            view.findViewById<View>(R.id.btn0).setOnClickListener {
                                                dialog.dismiss()
                                                // Closes the dialog, then converts the whole edited
                                                // list into one EONObj for the listener.
                                                l.onObjectPicked(ExtendSigner.toEONObj(listView.list))
                                            }
                                            view.findViewById<View>(R.id.btn1).setOnClickListener {
                                                dialog.dismiss()
                                            }
                                        }
                                    }
                                    // 视图 is type 0, so it is filled through the picker. 宽度 and 高度
                                    // are type 1, so they are typed inline.
                                    val list = ArrayList<EdListItem>()

                                    list += EdListItem("视图", App.getString(R.string.视图),"",0)
                                    list += EdListItem("宽度", App.getString(R.string.宽度),"",1)
                                    list += EdListItem("高度", App.getString(R.string.高度),"",1)

                                    editer(x,y,list,object :EditListener{
                                        override fun con1ItemClick(x: Float, y: Float,view: EdListView, i: Int, item: EdListItem) {
                                            if (item.sign == "视图"){
                                                f.pickView(x,y){
                                                    // Only picks ending in .mk or .e3v are stored.
                                                    // Anything else shows a toast and leaves the row
                                                    // unchanged.
                                                    if (!it.endsWith(".mk") && !it.endsWith(".e3v")){
                                                        DiaUtils.toast("仅支持 mk/e3v 视图文件")
                                                    }else{
                                                        item.value = it
                                                        // Redraws only that row so the newly picked value
                                                        // appears.
                                                        view.re(i)
                                                    }
                                                }
                                            }
                                        }

                                        override fun onObjectPicked(obj: EONObj) {
                                            val c = EditContent()
                                            c.type = 5
                                            // The object's string form is wrapped as 对话框(...) and
                                            // returned as type-5 text.
                                            c.text = "对话框(${obj.toString(false, false, true)})"

                                            callback(c)
                                        }
                                    })

                                }
                            }
                        }
                    }, App.getString(R.string.打开), App.getString(R.string.对话框))
                }
                2 -> Widget.showPopup({
                    // Uses the 点击 data when present and otherwise 长按. A missing or non-String
                    // value gives empty text.
                    val n = it.getData("点击") ?: it.getData("长按")
                    callback(
                        EditContent(
                            5,
                            n as? String ?: ""
                        )
                    )
                }, x, y)
                3 -> {
                    // 置空 returns a default EditContent, which clears the content.
                    callback(EditContent())
                }
            }
        }, "Jian Script", App.getString(R.string.选择函数), App.getString(R.string.应用功能), App.getString(R.string.置空))
    }
}
