/*
 * Shows a dialog for editing a code string, with a grid of snippet tokens that append to the input
 * when tapped. The add-parent, complete and cancel buttons are routed to onClick, which reports
 * back through ElementToolListener. show must run before any click, because it creates mRoot,
 * inputEdit and dialog. listener must be set before add-parent or complete is tapped, because
 * onClick dereferences it with !!.
 */
package cn.obsavan.extend.studio.coder.web_element_tool

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import java.util.ArrayList

class ElementToolDialog(val context : Context) : View.OnClickListener {

    lateinit var mRoot : View

    var inputEdit : EditText? = null

    var dialog : Dialog? =null

    var listener : ElementToolListener?= null

    var tag : Any? = null

    /**
     * Each call inflates a new layout and replaces mRoot and inputEdit. The caller's text is
     * written last, after the token grid is wired.
     */
    fun show(text : String?){
        mRoot = View.inflate(context, R.layout.widget_mkvar_element_tools_coder_dialog,null)
        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)

        inputEdit = mRoot.findViewById(R.id.input)

        // show the layout in a dialog and keep the dialog for dismissing it later
        App.withActivity {
            dialog = Dialog(this).apply {
                setContentView(mRoot)
                show()
            }
        }

        // The tokens appear one per grid cell in this order, and a tap inserts the string exactly
        // as listed.
        val xList = arrayOf(".","(",")",
            "css","t",
            "z","byt",
            "json","z2",
            "c","i",
            "#URL#",
            "\\",
            "[","]")

        val ylist = mRoot.findViewById<View>(R.id.ylist) as ListView
        ylist.setupGrid(R.layout.o_tag)
        val list = ArrayList<ListItem>()
        xList.forEach { list.add(ListItem(it)) }
        ylist.set(list)
        ylist.nAdapter?.setOnItemClickListener { _,view,i ->
                val txt = list[i].name

                // The token goes after the whole current text rather than at the cursor. For
                // example, "css" followed by a tap on "(" gives "css(".
                inputEdit?.setText(inputEdit?.text?.toString()+txt)
        }
        inputEdit!!.setText(text)
    }

    override fun onClick(view: View) {
        when (view.id){
            R.id.addparent->{
                // The dialog stays open here, so the listener can act while editing continues.
                listener!!.onAddParent()
            }
            R.id.cancel->{
                dialog!!.dismiss()
            }

            R.id.complete->{
                // The dialog is dismissed first, so onComplete gets the text after the dialog has
                // closed.
                dialog!!.dismiss()
                if(inputEdit!=null){
                    listener!!.onComplete(inputEdit!!.text.toString())
                }
            }
        }
    }

    interface ElementToolListener{
        fun onComplete(codes : String)

        fun onAddParent()
    }
}
