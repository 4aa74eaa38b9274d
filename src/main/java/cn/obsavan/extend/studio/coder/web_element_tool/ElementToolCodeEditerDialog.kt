/*
 * Shows a dialog for editing a code string, with a grid of shortcut tokens that insert text at the
 * cursor, and reports the user's actions to a Listener. show() inflates the layout, routes the
 * three buttons to onClick and keeps the Dialog handed back by DiaUtils. onClick then dismisses
 * that dialog or forwards add-parent and complete actions to listener.
 */
package cn.obsavan.extend.studio.coder.web_element_tool

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView

/**
 * listener must be set before any add-parent or complete tap, because onClick dereferences it with
 * !!.
 */
class ElementToolCodeEditerDialog(val context: Context) :View.OnClickListener{
    lateinit var mRoot: View
    var editText: EditText?=null
    var dialog:Dialog?=null
    var listener: Listener? = null
    var tag: Any? = null

    @SuppressLint("InflateParams")
    fun show(source: String?)
    {
        mRoot = View.inflate(context, R.layout.widget_mkvar_element_tools_coder_dialog, null)
        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)
        editText = mRoot.findViewById(R.id.input)
        // dialog is set only inside this callback, and cancel and complete use it with !!.
        DiaUtils.showViewDialog(mRoot){ dialog,_ ->
            this@ElementToolCodeEditerDialog.dialog = dialog
        }

        val list = arrayOf( ".","(",")","css","t","z", "byt","json","z2","c", "i", "#URL#", "\\","[", "]" )

        val ylist = mRoot.findViewById<ListView>(R.id.ylist)
        ylist.setupGrid(R.layout.o_tag)
        val ilist = ArrayList<ListItem>()
        // The bound 0..14 covers exactly the 15 entries of list, so adding or removing a token
        // means changing this range too.
        for (i in 0..14) ilist.add(ListItem(list[i]))
        ylist.set(ilist)
        // Tapping a shortcut inserts its text into the editor; #URL# stands for the url tag
        ylist.nAdapter?.setOnItemClickListener { adapter, _, pos ->
            var view2 = adapter.getViewByPosition(pos,R.id.title)
            if (view2 is TextView){
                val st = view2.text.toString()
                if (st=="#URL#"){
                    editText!!.text.insert(editText!!.selectionStart, "<@:url/>")
                }else{
                    editText!!.text.insert(editText!!.selectionStart, st)
                }
            }
        }
        editText!!.setText(source)
    }
    override fun onClick(view: View) {
        when(view.id){
            R.id.addparent->listener!!.onAddParent()
            R.id.cancel->dialog!!.dismiss()
            R.id.complete->{
                // The dialog closes before the editText check, so it is dismissed even when no
                // text is reported.
                dialog!!.dismiss()
                editText?:return
                listener!!.onComplete(editText!!.text.toString())
            }
        }
    }

    interface Listener
    {
        fun onAddParent()
        fun onComplete(str:String)
    }
}
