/*
 * Help dialog for script functions, with a category list on the left and function entries on the
 * right. loadItems fills the left list with a search entry (id -1), one entry per userFuns key (id
 * -2) and one entry per E3FunSql row with type=0, using the row id. selectCategory clears the
 * right list and refills it from userFuns or from E3FunSql rows with type=1 whose cid matches.
 * setSearchMode swaps the header buttons for the search field. HelpAdapter renders each entry's
 * signature, parameter notes and return text as HTML.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.extend.HeadDialogView
import android.content.Context
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.dkplayer.CloseClickListener
import cn.obsavan.dkplayer.MoreClickListener
import cn.obsavan.dkplayer.SearchClickListener
import cn.obsavan.extend.studio.coder.AdapterEventListener
import cn.obsavan.extend.studio.mk._layout.TabMainBan
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseViewHolder
import org.litepal.LitePal

class FvE3Help(ctx: Context) : HeadDialogView(ctx, null) {

    val listLeft = findViewById<ListView>(R.id.listLeft)
    val listContent = EListView(context)

    var btnSearch = findViewById<View>(R.id.btnSearch)
    var tdSearch = findViewById<TextView>(R.id.tdSearch)
    var btnSearchClose = findViewById<View>(R.id.btnSearchClose) // 搜索关闭按钮
    var btnMore = findViewById<ImageView>(R.id.btnMore)

    /**
     * Keys are read only in loadItems, so groups added after loading appear only once loadItems
     * runs again.
     */
    var userFuns = HashMap<String , List<NFunNode>>()

    var getCodeListener2 :((NFunNode)->Unit)? =null
    var getCodeListener: ((String) -> Unit) ?=null

    init {
        listLeft!!.setup(R.layout.item_layout_screen_tab)

        listLeft.nAdapter?.enableLoadMore = false
        listLeft.nAdapter?.selectedColor = App.getColor(R.color.select)
        listLeft.nAdapter?.textColor = App.getColor(R.color.text)
        listLeft.nAdapter?.i = AdapterEventListener(this,2)

        btnMore.setOnClickListener (MoreClickListener(this,5))

        // 搜索
        btnSearch.setOnClickListener (SearchClickListener(2,this))
        tdSearch.setOnKeyListener(SearchKeyListener(this))
        tdSearch!!.addTextChangedListener(SearchTextWatcher(this))
        btnSearchClose.setOnClickListener(CloseClickListener(this,2))

        setName(App.getString2(R.string.简手册))
        setView(listContent)
    }

    /**
     * 目录树列表
     * @param i 在左边列表的位置
     */
    fun selectCategory(i:Int){
        // Out-of-range indices are ignored, so selectCategory(1) on a list holding only the search
        // entry does nothing.
        if(i<0 || i>=listLeft.items.size) return
        val it = listLeft.getItem(i)?:return
        listLeft.setSelected(i)
        // The list is cleared before the id switch, so the search entry (-1) leaves the content
        // list empty.
        listContent.list.clear()
        listContent.refresh()
        when(it.id){
            -1->{
                //啥都不干
            }
            -2->{
                // Every user group shares id -2, so the group is found by its name.
                val rs = userFuns[it.name]
                if(rs!=null)
                    for(r in rs) {
                        val item = HelpItem()
                        // Id -2 tells HelpAdapter to leave the return text empty instead of
                        // showing 无返回值.
                        item.id = -2
                        item.name = r.name
                        item.pars = r.pars
                        listContent.list.add(item)
                    }
            }

            else -> {
                if(it.id>0) {
                    var sql2 = LitePal.where("type=1 and cid=${it.id}").find(
                        E3FunSql::class.java
                    )
                    // addFun refreshes the adapter after each row it adds.
                    for(sql in sql2)listContent.addFun(sql)
                }
            }
        }
    }

    override val layout: Int
        get() = R.layout.fv_e3help

    override fun ensureLoaded() {
        // Loads only while the left list is empty; later calls do not reload, even if userFuns has
        // changed.
        if(listLeft.list.size == 0){
            this.loadItems()
        }
    }

    override fun loadItems() {
        listContent.list.clear()
        listContent.refresh()
        listLeft.clearItems()
        // The search entry is always at index 0, which setSearchMode depends on.
        listLeft.addItem(ListItem(-1, App.getString2(R.string.搜索)))

        for(k in userFuns.keys){
            listLeft.addItem(ListItem(-2, k))
        }

        var sql = LitePal.where("type=0").find(
            E3FunSql::class.java
        )
        for(o in sql){
            listLeft.addItem(ListItem( o.id.toInt() ,o.name ))
        }
        // Selects the first entry after search. For example, with no user groups and three
        // category rows there are four items, so the first category is shown.
        if(listLeft.items.size>1) selectCategory(1)
    }



    inner class EListView(context: Context): RecyclerView(context){

        val list = ArrayList<HelpItem>()
        /**
         * The adapter is built over this same list, so changes made to list appear after refresh.
         */
        val adapater: HelpAdapter = HelpAdapter(list,0).apply {
            showGetButton = true
        }

        init {

            // Indices 0 and 1 here line up with the values HelpItem.getItemType returns.
            val l = intArrayOf(
                R.layout.fv_e3help_item_a ,
                R.layout.fv_e3help_item_b)
            for(a in l.indices){
                adapater.F(a,l[a])
            }

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            super.setAdapter(adapter)


            adapater.k = ItemClickListener(this, this@FvE3Help, 1)
            adapater.i = TabMainBan.TabBanListener(this,2)

            adapater.o(this)

        }

        fun addFun(sql: E3FunSql){
            val item = HelpItem()
            item.id = sql.id
            item.name = sql.name
            var sts = sql.pars
            var i = 0
            try {
                // pars holds a JSON array of OItem. Each element becomes a parameter named 参数1,
                // 参数2 and so on, with its type from a and its notes from v. A parse error is
                // printed, and any parameters already added are kept.
                val objectList: List<OItem> = GsonUtils.fromJson(sts, GsonUtils.getListType(OItem::class.java))
                for(o in objectList){
                    i++
                    val n1: Node = ParNode("参数" + i.toString(), ParTypeNode(o.a))
                    n1.notes = o.v
                    item.pars.add(n1 as ParNode)
                }
            }catch (e:Exception){e.printStackTrace()}

            sts = sql.rt
            try {
                // If the return JSON fails to parse, returnInfo keeps its default OItem.
                item.returnInfo = GsonUtils.getGson().fromJson(sts, OItem::class.java)
            }catch (e:Exception){
            }
            item.info = sql.info
            this.list.add(
                item
            )
            refresh()
        }

        fun refresh(){
            // The adapter update is posted through App.runOnUi.
            App.runOnUi{
                adapater.e()
            }
        }

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            // Asks the parent not to intercept this touch sequence, so scrolls inside the list are
            // not taken by the enclosing view.
            this.parent?.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(event)
        }

        fun re(pos:Int){
            if(pos<0 || pos>=list.size) return
            App.runOnUi {
                adapater.f(pos)
            }
        }
    }

    // 切换搜索模式
    fun setSearchMode(on: Boolean){
        // The search text is cleared both when entering and when leaving search mode.
        tdSearch.setText("")
        if(on) {
            btnMore.visibility = View.GONE
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            // Selecting index 0, the search entry, leaves the content list empty.
            selectCategory(0)
            ViewUtils.setEditable(tdSearch,true)
        }else{
            btnMore.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE
            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            // The content list is cleared only if the search entry is still selected; any other
            // category keeps its list.
            if(listLeft.curSelect==0){
                listContent.list.clear()
                listContent.refresh()
            }
            ViewUtils.setEditable(tdSearch,false)
        }
    }

    class HelpItem:m5.a_2{
        override fun getItemType(): Int {
            // Group items use view type 1, and all others use 0.
            return if(isGroup) 1 else 0
        }

        var isGroup: Boolean = false // 判断列表项类型，
        var id :Long = 0
        var pars :ArrayList<ParNode> = ArrayList()
        var name = ""
        var info = ""
        var returnInfo: OItem = OItem()
    }

    inner class HelpAdapter(items: MutableList<HelpItem>?, layouId: Int):
        com.chad.library.adapter.base.b_2<HelpItem>(items, layouId){

        var showGetButton = false

        override fun p(helper: BaseViewHolder, item: HelpItem?){
            if(item==null) return
            helper.addOnClickListener(R.id.btnHide)
            // For example, a user function with no return type gets an empty text, while a
            // database function with no return type shows 无返回值.
            var msg = if(item.returnInfo.a != "")
                "返回<font color='#353535'>${item.returnInfo.a}</font> ${item.returnInfo.v}"
            else if(item.id!=-2L) "无返回值" else ""

            if(item.info.isNotEmpty())
                msg += item.info


            // Group rows show the parameter names as the signature, followed by a line per
            // parameter giving its name, type and notes. For example, parameters 参数1 and 参数2 give
            // foo(参数1,参数2).
            if(item.isGroup){
                helper.addOnClickListener(R.id.btnDebug, R.id.btnCopy, R.id.btnGet)
                var pars = ""
                val notes = StringBuilder()


                for(n in item.pars){
                    pars += n.name+","
                    notes.append(n.name)
                    notes.append("："+"<font color='#353535'>"+(n.type?:"")+"</font> ")
                    notes.append("${n.notes}").append("<br>")
                }
                // Drops the trailing comma left by the loop.
                if(pars.isNotEmpty()) pars = pars.substring(0,pars.length-1)
                helper.setText(R.id.name,Html.fromHtml("${item.name}($pars)"))
                helper.setText(R.id.msg, Html.fromHtml("$notes$msg"))
                // btnGet is shown only when showGetButton is true, which EListView sets.
                helper.setGone(R.id.btnGet,!showGetButton)
            }else{
                // Non-group rows list only the parameter types. A null type prints as 通用, so two
                // untyped parameters give foo(通用,通用).
                val pars :String  = if(item.pars.size==0)  "${item.name}()"
                else {
                    var str:String = ""
                    for(n in item.pars){
                        str += (n.type?:"通用")+","
                    }
                    if(str.length > 1) str = str.substring(0,str.length -1)
                    "${item.name}($str)"
                }
                helper.setText(R.id.name,Html.fromHtml(pars))
                helper.setText(R.id.msg,Html.fromHtml("$msg"))
            }
        }
    }
}
