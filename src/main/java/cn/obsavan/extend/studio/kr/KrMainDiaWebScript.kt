/*
 * Builds and shows a floating dialog listing script entries, one row per non-blank line of str,
 * with an "add" row kept at the bottom. Tapping the add row offers a local file picker or a text
 * input for a network address, and either result is inserted just above the add row. Tapping any
 * other row offers editing its name or deleting it after confirmation. The dialog size is fixed
 * when it opens, and KrMainDialogSubmit wires its buttons to pass the list back through callback
 * as text.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import app.files.ViewHelper
import picker.EngineHostUtils
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * Used as an action on an activity: str holds newline-separated entries, x and y give the dialog
 * position, and callback receives the submitted text.
 */
class KrMainDiaWebScript(
    private val main: KrMain,
    private val str:String,
    private val x:Float,
    private val y:Float,
    private val callback: (String) -> Unit
): (AppCompatActivity)->Unit {
    override fun invoke(it: AppCompatActivity) {
        val view = View.inflate(
            main.context,R.layout.widget_dialog_list2
            ,null
        )
        view.findViewById<TextView>(R.id.ttName).text = App.getString(R.string.注入脚本文件)
        val listView = view.findViewById<ListView>(R.id.listView)
        listView.setupGrid(R.layout.o_t_auto)
        "$str\n".split("\n").let { item ->
            for (item2 in item) {
                // Whitespace-only lines are dropped but kept lines are not trimmed, so "a.js\n\n
                // b.js" yields the rows "a.js" and " b.js".
                if(item2.trim().isNotEmpty()){
                    listView.addItem(ListItem(item2))
                }
            }
        }
        // The last row is the "add" entry
        val add = ListItem(App.getString(R.string.添加))
        add.nameColor = App.getColor(R.color.selectBack)
        listView.addItem(add)
        listView.nAdapter?.setOnItemClickListener { _, v, i ->
            val dx = listView.downX
            // The popup menus are placed at the last touch X of the list and the screen Y of the
            // tapped row.
            val dy:Float? = ViewHelper.getScreenY(v)
            val item = listView.getItem(i) ?: return@setOnItemClickListener
            // The add row is recognised only by being last, so every insertion below goes to size
            // - 1 to keep it there.
            if(i == listView.list.size - 1){
                DiaUtils.showRadioStringDialog(dx,dy!!,{ id ->
                    when (id) {
                        0 -> {
                            EngineHostUtils.selectFile(dx, dy, main) { eh ->
                                if (eh.isNotEmpty()) {
                                    // Inserting at size - 1 puts the entry just above the add row:
                                    // with three entries plus add (size 4) it lands at index 3 and
                                    // add moves to 4.
                                    val index = listView.list.size - 1
                                    val item2 = ListItem(eh)
                                    listView.list.add(index, item2)
                                    listView.re()
                                }
                            }
                        }
                        1 -> {
                            DiaUtils.showTextInputDialog(App.getString(R.string.网络文件)
                                ,App.getString(R.string.地址)
                                ,""
                            ){
                                // An empty address adds nothing, matching the empty-path check for
                                // local files.
                                if(it.isNotEmpty()){
                                    val index = listView.list.size - 1
                                    val item2 = ListItem(it)
                                    listView.list.add(index, item2)
                                    listView.re()
                                }
                            }
                        }
                    }

                }, App.getString(R.string.本地文件), App.getString(R.string.网络文件))
            }else{
                DiaUtils.showRadioStringDialog(dx,dy!!,{ id ->
                    when (id) {
                        0 -> {
                            DiaUtils.showTextInputDialog(App.getString(R.string.编辑),"value",item.name) {
                                // Blank edits are ignored, so an edited row never becomes empty.
                                if (it.trim().isNotEmpty()) {
                                    item.name = it
                                    listView.re(i)
                                }
                            }
                        }
                        1 -> {
                            DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) {
                                // Only a result of 0 from the confirm dialog removes the row.
                                if(it == 0){
                                    listView.remove(i)
                                }
                            }
                        }
                    }
                },App.getString(R.string.编辑),App.getString(R.string.删除))
            }
        }
        // Height in dp is 45 per row plus padding that shrinks as rows grow: 2 rows give 280, 4
        // rows give 325, 8 rows give 460.
        var h = listView.list.size * 45 + 100
        if(listView.list.size < 3){
            h = listView.list.size * 45 + 190
        }else if(listView.list.size < 6){
            h = listView.list.size * 45 + 145
        }
        // Width is fixed at 220dp; height is worked out once here, so rows added later do not
        // resize the dialog.
        Widget.showViewDialog(view,x,y,DisplayUtils.dpToPx(220)
            , DisplayUtils.dpToPx(h),
            KrMainDialogSubmit(view, listView, callback)
        )
    }

}
