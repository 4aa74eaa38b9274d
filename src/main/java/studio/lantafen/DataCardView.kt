/*
 * A card that inflates a layout with a header, title, add and hide buttons and an editable list.
 * All views are looked up during construction, so the lateinit fields are set once the constructor
 * returns. enableDrag lets list rows be dragged, updateAddButton shows or hides the add button,
 * and setName fills the title or hides the header.
 */
package studio.lantafen

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.browser.ViewClickListener
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import edlist.EdListDragCallback

class DataCardView(context: Context): LinearLayout(context) {

    lateinit var ttName: TextView
    lateinit var btnAdd: ImageView
    lateinit var btnHide: ImageView
    lateinit var listView: EdListView
    lateinit var headView: View
    var sign = ""

    init {
        inflate(context,R.layout.kz_r_main_datacard,this)

        ttName = findViewById(R.id.ttName)
        btnAdd = findViewById(R.id.btnAdd)
        btnHide = findViewById(R.id.btnHide)
        listView = findViewById(R.id.listView)
        headView = findViewById(R.id.headView)

        // Shown whatever visibility the layout gives it.
        btnHide.visibility = View.VISIBLE
        btnHide.setOnClickListener(ViewClickListener(this, 18))
    }

    fun enableDrag(){
        // The callback is built for this card's list and the helper is attached to that same list.
        val helper = ItemTouchHelper(EdListDragCallback(listView))
        helper.attachToRecyclerView(listView)
    }

    fun updateAddButton(isHideAdd: Boolean){
        if (isHideAdd) {
            btnAdd.visibility = View.GONE
        } else {
            btnAdd.visibility = View.VISIBLE
        }
    }

    fun setHideBtnAdd(isHideAdd: Boolean){

    }

    /**
     * A null name hides the header. A later non-null name only sets the text and leaves the
     * header's visibility as it was.
     */
    fun setName(name: String?){
        if (name==null) {
            headView.visibility = View.GONE
        } else {
            ttName.text = name
        }
    }
}
