/*
 * Shows a modal text editor whose field starts with the given text, together with complete and
 * exit buttons and an optional grid of tip strings picked by a numeric type. The companion's show
 * creates the dialog, sets its layout and registers a content block, then displays it through the
 * activity's fragment manager. Inside that block the buttons are wired, the editor view is
 * inflated into mRoot, the tip list is built, and finally the title is set and mRoot is handed to
 * setupDialog.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.view.View
import android.widget.EditText

import cn.wellalix.widget.elemDebug.ClickHandler
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.extend.studio.searchengine.TipsClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView

import dialog.BaseDialog

import androidx.appcompat.app.AppCompatActivity

import java.util.Collections

class TextEditer: BaseDialog(){

    /**
     * Assigned only inside the content block; reading it before that block has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRoot: View
    companion object{

        /**
         * tipsType 0, 1, 3, 4 and 6 each fill a tip list; any other value hides the tips box. ctx
         * must be an AppCompatActivity, since it is cast to reach its supportFragmentManager.
         */
        fun show(ctx: Context, tipsType: Int, name: String?, defaultText: String?, listener: (String) -> Unit){
            // layoutRes and the content block are both set on the new instance before show is
            // called at the end of the chain.
            TextEditer().also {
                it.layoutRes = R.layout.f_lp_b_dialog
                it.setContent {
                    // Resolved here but applied only at the end of the block; a null name falls
                    // back to the localized string resource.
                    val title = name ?: ctx.getString(R.string.编辑)
                    // The caller's callback goes to CompleteClickListener together with the
                    // dialog; this method never calls it directly.
                    it.dialogView.findViewById<View>(R.id.btnComplete).setOnClickListener(
                        CompleteClickListener(it,listener)
                    )

                    it.dialogView.findViewById<View>(R.id.btnExit).setOnClickListener(
                        ClickHandler(it, 4)
                    )

                    // Inflated with no parent; it is attached to the dialog only by setupDialog at
                    // the end of the block.
                    it.mRoot = View.inflate(it.ctx, R.layout.widget_texteditor, null)
                    it.mRoot.findViewById<EditText>(R.id.td).setText(defaultText)
                    val tips = it.mRoot.findViewById<ListView>(R.id.listTips)
                    tips.setupGrid(R.layout.o_t_g_wxian, 1, true)

                    (tips.nAdapter)?.setOnItemClickListener(
                        TipsClickListener(it, tips)
                    )
                    // The box is shown first so that the else branch below is the only path that
                    // hides it.
                    it.mRoot.findViewById<View>(R.id.tipsbox).visibility = View.VISIBLE

                    // For example, tipsType 4 yields three items "#PC", "#IE", "#IOS", while
                    // tipsType 2 hides the box and leaves this list empty.
                    val tipList = kotlin.collections.ArrayList<String>()
                    when (tipsType) {
                        0 -> Collections.addAll(
                            tipList,
                            "." , "(" ,")" ,"," ,"#" ,"$" , ".get(" , ".t()", ".c()",".json(",".bt()",".a(", ".href()",".byt(",  ".tz2(",  ".ty(", ".z(", ".z2(", ".i(", ".or()", ".bt()", ".th(##)",  ".d(",  ".en(",  ".ct("
                        )

                        1 -> Collections.addAll(
                            tipList,
                            "http://" ,"https://" ,"www." ,".cn" ,".com" ,"." ,"/" , "#URL#","#KEY#","#PN#",".net",".xyz",".top"
                        )
                        6 -> Collections.addAll(
                            tipList,
                            "\\",
                            "^",
                            "$",
                            ".",
                            "*",
                            "?",
                            "+",
                            "-",
                            "|",
                            "[",
                            "]",
                            "(",
                            ")",
                            "{",
                            "}",
                            "\\w",
                            "\\n",
                            "\\b",
                            "\\d",
                            "\\D",
                            "\\W",
                            "\\f",
                            "\\s",
                            "\\S",
                            "\\num"
                        )

                        3 -> Collections.addAll(
                            tipList,
                            "*",
                            "^",
                            "##",
                            "|",
                            "||",
                            "@@",
                            "[",
                            "]",
                            "class",
                            "id",
                            "=",
                            "^",
                            "*",
                            "~",
                            "\"",
                            "'"
                        )

                        4 -> Collections.addAll(
                            tipList,
                            "#PC",
                            "#IE",
                            "#IOS",
                        )

                        else -> it.mRoot.findViewById<View>(R.id.tipsbox).visibility =
                            View.GONE
                    }

                    // For unknown types the list is empty, so the grid is never given items.
                    if(tipList.isNotEmpty()){
                        val items = arrayListOf<ListItem>()
                        for (tip in tipList) {
                            items.add(ListItem(tip))
                        }
                        // Same view as tips above; each tip string becomes one ListItem, in the
                        // order added.
                        it.mRoot.findViewById<ListView>(R.id.listTips).set(items)
                    }

                    // The title is set before setupDialog receives the finished editor view.
                    it.setTitle(title)
                    it.setupDialog(it.mRoot)
                }
            }.show((ctx as AppCompatActivity).supportFragmentManager,null)
        }
    }
}
