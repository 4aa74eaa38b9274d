/*
 * Shows a help dialog with tabs on the left and a list of function signatures on the right.
 * loadData builds the tabs in a fixed order: a search tab at index 0, then one tab per key of
 * userFuns, then one tab per category row from the database. selectTab fills the content list from
 * the chosen source. The content list is shared by reference with its adapter, and each change is
 * followed by a notify posted through App.withActivity. Tapping an entry flips its checked flag.
 * That changes its view type, so the adapter rebinds the entry between the short and the detailed
 * layout.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.files.CommonUtils
import app.text.CommonHelpers
import app.ui.ListClickHandler
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import org.litepal.LitePal
import com.blankj.utilcode.util.GsonUtils

class HelpPanel(context: Context) : HeadDialogView(context, null) {
    var getCodeListener: ((String) -> Unit)? = null
    var getCodeListener2: ((NFunNode) -> Unit)? = null
    val listLeft = findViewById<ListView>(R.id.listLeft)
    val listContent = HelpListView(getContext()!!)
    var btnSearch = findViewById<View>(R.id.btnSearch)
    var tdSearch = findViewById<TextView>(R.id.tdSearch)
    var btnSearchClose = findViewById<View>(R.id.btnSearchClose)
    var btnMore = findViewById<ImageView>(R.id.btnMore)
    /**
     * Maps a group name to its functions. Each key becomes a tab with id -2, and selectTab finds
     * the functions again by the tab's name. It starts empty in init, so the caller must fill it
     * before loadData for these tabs to appear.
     */
    var userFuns: HashMap<String, List<NFunNode>>

    override fun getLayout(): Int {
        return R.layout.fv_e3help
    }

    /**
     * Clears the content list synchronously and posts the adapter refresh. The left tabs are
     * rebuilt from scratch.
     */
    fun loadData() {
        listContent.list.clear()
        App.withActivity { listContent.getAdapater().notifyDataSetChanged() }

        listLeft.clearList()
        // Tab ids encode the source: -1 is search, -2 is a user group, and a positive id is the
        // database row id used as cid in selectTab.
        listLeft.addItem(ListItem(-1, App.getString2(R.string.搜索)))
        for (k in userFuns.keys){
            listLeft.addItem(ListItem(-2, k))
        }
        val sqls = LitePal.where("type=0").find(E3FunSql::class.java)
        for (item in sqls){
            listLeft.addItem(ListItem(item.id.toInt(),item.name))
        }
        // Opens the first tab after search when one exists. For example, with no user groups and
        // two categories, the size is 3 and index 1 is the first category.
        if(listLeft.list.size>1)selectTab(1)
    }

    /**
     * Loads only while no tabs exist, so later resumes keep the current tabs and selection.
     * Database changes appear only after the tab list is cleared.
     */
    override fun onResume() {
        val list = listLeft.list
        if(list.isEmpty()){
            loadData()
        }
    }

    init {
        listLeft.setupGrid(R.layout.item_layout_screen_tab)
        listLeft.nAdapter?.showSelectBg = false
        listLeft.nAdapter?.selectedColor = App.getColor(R.color.select)
        listLeft.nAdapter?.textColor = App.getColor(R.color.text)
        listLeft.nAdapter?.setOnItemClickListener { _, _, position ->
            selectTab(position)
        }
        btnMore.setOnClickListener {

        }
        btnSearch.setOnClickListener {
            setSearchVisible(true)
        }
        tdSearch.setOnKeyListener(OnEnterKeyListener(this))
        tdSearch.addTextChangedListener(SearchTextWatcher(this, 0))
        btnSearchClose.setOnClickListener {
            setSearchVisible(false)
        }
        setName(App.getString2(R.string.简手册))
        setView(listContent)
        // Assigned after the listeners are set up. Nothing in init reads it, so the order is
        // harmless.
        userFuns = HashMap()
    }


    /**
     * Ignores out-of-range indexes and missing tabs. Otherwise it marks the tab selected and
     * empties the content before refilling it.
     */
    fun selectTab(idx:Int){
        if(idx<0||idx>=listLeft.list.size)return
        val tab = listLeft.getItem(idx)
        if(tab == null)return
        listLeft.setSelected(idx)
        listContent.list.clear()
        App.withActivity {
            listContent.getAdapater().notifyDataSetChanged()
        }

        when(tab.id){
            (-1)->{

            }
            (-2)->{
                // A group name missing from userFuns leaves the list empty.
                val funs = userFuns[tab.name]
                if(funs!=null){
                    for (item in funs){
                        val ritem = HelpItem()
                        // Id -2 tells the adapter not to show its default no-return text for user
                        // functions.
                        ritem.id = -2
                        ritem.name = item.name
                        ritem.pars = item.pars
                        listContent.list.add(ritem)
                    }
                }
            }
            else->{
                // Only positive ids query the database. A tab with id 0 or some other negative id
                // shows nothing.
                if(tab.id>0){
                    // Loads the function rows (type=1) that belong to this category through cid.
                    val list = LitePal.where("type=1 and cid=" + tab.id).find(E3FunSql::class.java)
                    for (item in list){
                        listContent.addSql(item)
                    }
                }

            }
        }

    }

    fun setSearchVisible(visible:Boolean){
        // The search text is cleared both when the search field opens and when it closes.
        tdSearch.text = ""
        if(visible){
            btnMore.visibility = GONE
            btnSearch.visibility = GONE
            btnSearchClose.visibility = VISIBLE
            tdSearch.visibility = VISIBLE
            // Selecting tab 0 hits the -1 branch, so the content stays empty until a search fills
            // it.
            selectTab(0)
            CommonUtils.toggleKeyboard(tdSearch,false)
        }else{
            btnMore.visibility = VISIBLE
            btnSearch.visibility = VISIBLE
            btnSearchClose.visibility = GONE
            tdSearch.visibility = GONE
            // Content is cleared only if the search tab is still selected, so a category picked
            // while searching keeps its results.
            if(listLeft.curSelect==0){
                listContent.list.clear()
                App.withActivity {
                    listContent.getAdapater().notifyDataSetChanged()
                }
            }
            CommonUtils.toggleKeyboard(tdSearch,true)
        }
    }

    /**
     * A RecyclerView whose list is the same object the adapter holds. Adding to or clearing list
     * changes the adapter's data, but it needs a notify to show.
     */
    inner class HelpListView(context: Context) : RecyclerView(context){
        val list = ArrayList<HelpItem>()
        private val adapter:HelpAdapter
        init {
            adapter = HelpAdapter(0,list)
            adapter.showGet = true
            layoutManager = LinearLayoutManager(context)
            super.setAdapter(getAdapter())
            adapter.setOnItemChildClickListener(ListClickHandler(this, this@HelpPanel, 6))
            // Flipping checked changes itemType. notifyItemChanged then rebinds the row with the
            // other layout.
            adapter.setOnItemClickListener { _, _, i ->
                val item = list[i]
                item.checked = !item.checked
                adapter.notifyItemChanged(i)
            }
            setAdapter(adapter)
        }

        fun getAdapater():HelpAdapter = adapter

        /**
         * Turns one database function row into a help entry. The parameters come from the JSON in
         * pars. Each entry's a becomes the type and v becomes the notes, with a 1-based counter in
         * the name. For example, two entries give names ending in 1 and 2. If parsing fails, the
         * error is logged and the entry has no parameters.
         */
        fun addSql(sql: E3FunSql){
            val ritem = HelpItem()
            ritem.id = sql.id
            ritem.id = sql.id
            ritem.name = sql.name
            sql.type
            try {
                val gpars: List<OItem> = GsonUtils.fromJson(sql.pars, GsonUtils.getListType(OItem::class.java))

                var pnum = 0
                for (item in gpars){
                    pnum ++
                    ritem.pars.add(ParNode("参数$pnum",ParTypeNode(item.a)).also { it.notes = item.v })
                }

            }catch (e:Exception){
                e.printStackTrace()
            }
            val rt= sql.rt
            // An unreadable return value is ignored, and the default OItem stays.
            try {
                val opar = GsonUtils.fromJson(rt, OItem::class.java)
                ritem.returnItem = opar as OItem
            }catch (e:Exception){
            }

            ritem.notes = sql.info
            list.add(ritem)
            // Each added row posts a full refresh. Adding n rows in a loop posts n refreshes.
            App.withActivity {
                adapter.notifyDataSetChanged()
            }
        }

        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // Runs on every touch, so ancestor views cannot take over gestures that start in this
            // list.
            parent?.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }

    }



    inner class HelpAdapter(callback:Int,l:MutableList<HelpItem>?):
        BaseMultiItemQuickAdapter<HelpItem, BaseViewHolder>(l){

        /**
         * When false, the expanded layout hides btnGet. HelpListView sets it to true.
         */
        var showGet = false

        init {
            // Layout per view type: 0 is collapsed (item_a) and 1 is expanded (item_b), matching
            // HelpItem.itemType.
            addItemType(0,R.layout.fv_e3help_item_a)
            addItemType(1,R.layout.fv_e3help_item_b)
        }

        override fun convert(x: BaseViewHolder, data: HelpItem) {
            val item = data
            x.addOnClickListener(R.id.btnHide)
            val pars = item.pars
            val name = item.name


            // The return line shows the return type and its description when the type is set. With
            // no type, non-user entries (id other than -2) get the fixed no-return text and user
            // entries get nothing. Notes are appended directly after either.
            var returns = ""
            if(item.returnItem.a!=""){
                returns = "返回<font color='#353535'>${item.returnItem.a}</font> ${item.returnItem.v}"
            }else{
                if(item.id!=-2L) {
                    returns = "无返回值"
                }
            }
            if(item.notes.isNotEmpty()){
                returns = "$returns${item.notes}"
            }
            // The expanded row wires the extra buttons. Its signature uses parameter names, and it
            // lists each parameter as name, type and notes, separated by line breaks. For example,
            // parameters a and b build "a,b," before the trailing character is trimmed.
            if(item.checked){
                x.addOnClickListener(R.id.btnDebug,R.id.btnCopy,R.id.btnGet)

                val str = StringBuilder()
                var parsStr = ""
                for (par in item.pars){
                    val pname = par.name
                    parsStr += "$pname,"
                    str.append(par.name)
                    str.append("：<font color='#353535'>")
                    str.append(par.type ?: "")
                    str.append("</font> ")
                    str.append(par.notes)
                    str.append("<br>")
                }
                parsStr = if(parsStr.isNotEmpty()){
                    CommonHelpers.trimEnds(1,0,parsStr)
                }else{
                    parsStr
                }

                x.setText(R.id.name, Html.fromHtml("$name($parsStr)"))
                x.setText(R.id.msg, Html.fromHtml("$str$returns"))
                x.setGone(R.id.btnGet,!showGet)
            }else{

                // The collapsed row's signature uses parameter types instead, and a parameter with
                // no type shows a fixed placeholder. The length check skips trimming when fewer
                // than two characters were built.
                val nameT = if(pars.size==0){
                    "$name()"
                }else {
                    var partypes = ""

                    for (par in item.pars){
                        partypes += "${par.type ?: "通用"},"
                    }
                    partypes = if(partypes.length>1){
                        CommonHelpers.trimEnds(1,0,partypes)
                    }else{
                        partypes
                    }
                    "$name($partypes)"
                }
                x.setText(R.id.name, Html.fromHtml(nameT))
                x.setText(R.id.msg,Html.fromHtml(returns))
            }
        }

    }

    /**
     * One help entry. id is the database row id, or -2 for a user function. itemType is 1
     * (expanded layout) when checked and 0 otherwise.
     */
    class HelpItem() : MultiItemEntity {
        var id = 0L
        var pars = ArrayList<ParNode>()
        var name = ""
        var notes = ""
        var checked = false
        var returnItem = OItem()

        override val itemType: Int
            get() {
                return if(checked){
                    1
                }else{
                    0
                }
            }
    }
}
