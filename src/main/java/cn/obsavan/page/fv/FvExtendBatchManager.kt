/*
 * Shows every stored extension row as a selectable grid and runs batch delete and share on the
 * selection. onDestroy loads the rows, and onStop and onHistoryChanged call it only while the list
 * is empty. Taps, checkboxes and select-all change isSelected, redraw with re(), then call
 * th.start(1,5), and th's finish recounts the selection into the label. Delete and share both act
 * on getSelList, while search mode only narrows what is shown and what select-all touches.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.settings.AppSettings
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.StringUtils
import org.litepal.LitePal
import app.files.CommonUtils

class FvExtendBatchManager(context: Context):LocalVueFrame(context,null) {
    /**
     * Count of selected entries, recomputed by th's finish over the search results while the
     * search field is visible and over the whole list otherwise.
     */
    var selSize=0
    val listView:ListView
    val btnBak:View
    val th:Countdown
    val btnDel:View
    val ttSel:TextView

    var btnSearch:View
    var tdSearch:TextView
    var btnSearchClose:View

    init {
        inflate(context,R.layout.fv_extend_batchmanager,this)
        listView=findViewById(R.id.listView)
        btnBak=findViewById(R.id.btnBak)
        btnDel=findViewById(R.id.btnDelete)
        ttSel=findViewById(R.id.ttSel)
        btnSearch=findViewById(R.id.btnSearch)
        tdSearch=findViewById(R.id.tdSearch)
        btnSearchClose=findViewById(R.id.btnSearchClose)


        // Handlers never count selections themselves; they call th.start(1,5) and rely on this
        // finish callback, which posts the label update through App.runOnUi.
        th= Countdown(object : Countdown.TickListener{
            override fun count(count: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun finish() {
                val ls=if(tdSearch.visibility==VISIBLE)listView.searchTmpList!! else listView.list
                selSize=0
                for(t in ls){
                    if(t.isSelected)selSize++
                }
                App.runOnUi{
                    ttSel.text=App.getString(R.string.选中)+" "+selSize
                }
            }
        })
        listView.setupGrid(R.layout.fv_extend_batchmanger_item)
        // A checkbox change stores the flag on the list entry at the adapter position, then
        // restarts th so the label is recounted.
        listView.nAdapter?.onCheckedChange= { checkd, position ->
            listView.list[position].isSelected=checkd
            th.start(1,5)
        }
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            val item=listView.list[position]
            item.isSelected=!item.isSelected
            listView.re()
            th.start(1,5)
        }
        btnBak.setOnClickListener {
            shareSelected(this)
        }

        btnDel.setOnClickListener {
            // getSelList scans the full list, so entries that are selected but hidden by a search
            // filter are deleted too.
            val ls=getSelList()
            if(ls.isEmpty()){
                App.toastRes(R.string.未选中项目)
                return@setOnClickListener
            }
            // 0: delete, 1: cancel
            DiaUtils.showThreeButtonDialog(App.getString(R.string.删除),ls.joinToString("\n"){ "${it.name}" },
                App.getString(R.string.删除), App.getString(R.string.取消),"",
                DeleteSelectedCallback(ls,this))
        }

        ttSel.setOnClickListener {
            val ls=if(tdSearch.visibility==VISIBLE)listView.searchTmpList!! else listView.list
            // If any shown entry is unselected, all become selected; otherwise all are cleared.
            // With 2 of 3 selected, one tap selects all 3 and a second tap clears them.
            val selectAll=ls.any { !it.isSelected }
            for(x in ls){
                x.isSelected=selectAll
            }
            listView.re()
            th.start(1,5)
        }

        btnSearch.setOnClickListener {
            setSearchMode(true)
        }

        // A released back key while the search field is visible leaves search mode and consumes
        // the event; every other key returns false and passes on.
        tdSearch.setOnKeyListener { view, i, keyEvent ->
            if(i == KeyEvent.KEYCODE_BACK && keyEvent.action== KeyEvent.ACTION_UP){
                if(tdSearch.visibility==View.VISIBLE) {
                    setSearchMode(false)
                    return@setOnKeyListener true
                }
            }
            false
        }

        tdSearch.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                listView.filter(s.toString())
            }
        })

        btnSearchClose.setOnClickListener {
            setSearchMode(false)
        }
    }

    /**
     * Looks for an OItem whose a is "group", reads its v as a group id, and preselects every
     * stored row with that groupId.
     */
    override fun onHistoryChanged(list: ArrayList<*>?) {
        var newData:String?=null
        if(!StringUtils.isEmpty("group")){
            for(item in list!!){
                item as OItem
                if(item.a=="group"){
                    newData=item.v
                    break
                }
            }
        }
        if(newData!=null){
            val gid=StringUtils.toIntValue(newData)
            // Rows are loaded first if the list is still empty, so the id matching below has
            // entries to mark.
            if(listView.list.size==0){
                onDestroy()
            }
            if(gid>0){
                // gid is an Int, so only its digits enter the where clause; a gid of 3 matches
                // rows with groupId=3.
                val dps=LitePal.where("groupId=$gid").find(KuoZhanSql::class.java)
                for(p in dps){
                    for(x in listView.list){
                        // Row ids are narrowed to Int here just as onDestroy did when building the
                        // items, so the two compare equal.
                        if(x.id==p.id.toInt()){
                            x.isSelected=true
                            break
                        }
                    }
                }
                listView.re()
                th.start(1,5)
                moveSelectedToTop()
            }
        }
    }

    override fun onDestroy() {
        // Builds one item per stored row, oldest azTime first, and appends it with addItem without
        // clearing, which is why both callers check for an empty list first.
        val ls= LitePal.order("azTime asc").find(KuoZhanSql::class.java)
        for(x in ls) {
            val item= ListItem()
            item.id=x.id.toInt()
            item.img=x.img
            item.name=x.name
            item.t=x.sign
            // t2 keeps the numeric type that shareSelected later maps back to a label.
            item.t2=x.type
            item.t3=x.enable

            var msg:String
            // Types 1, 2 and 4 get coloured HTML labels, 5 gets plain text, and any other value,
            // such as 3, gets the red no-entry label.
            when(x.type){
                1->{
                    msg="<font color='#2196F3'>"+App.getString(R.string.轻站)+"</font>"
                    item.button="aa"

                }
                2->{
                    val wzmc=App.getString(R.string.主题)
                    msg="<font color='#159859'>"+wzmc+"</font>"
                    // A theme row also gets the current-theme tag when its id equals
                    // AppSettings.theme.
                    if(AppSettings.theme==item.id){
                        msg+="  <font color='#EDA200'>${App.getString(R.string.当前主题)}</font>"
                    }
                }
                4->{
                    val title="<font color='#B46EAC'>"+App.getString(R.string.插件)+"</font>"
                    msg=if(!x.enable)"$title ${App.getString(R.string.未启用)}" else title
                }
                5->{
                    msg= App.getString(R.string.搜索引擎)
                }
                else->{
                    msg="<font color='#F78282'>"+App.getString(R.string.未设定扩展入口)+"</font>"
                }
            }
            item.msg=msg
            listView.addItem(item)
        }
        listView.re()
    }

    override fun onStop() {
        // Reloads only while empty, since onDestroy appends rather than replaces.
        if(listView.list.size==0){
            onDestroy()
        }
    }
    /**
     * Returns the selected entries of the full list in list order, ignoring any search filter.
     */
    fun getSelList():List<ListItem>{
        val ls= ArrayList<ListItem>()
        for(x in listView.list){
            if(x.isSelected){
                ls.add(x)
            }
        }
        return ls
    }

    fun setSearchMode(b: Boolean){
        if(b){
            // Entering search clears the old query; leaving calls filter(null) so the full list is
            // shown again.
            tdSearch.text=""
            btnSearch.visibility=GONE
            btnSearchClose.visibility= VISIBLE
            tdSearch.visibility= VISIBLE
            CommonUtils.toggleKeyboard(tdSearch,false)
        }else{
            btnSearch.visibility=VISIBLE
            btnSearchClose.visibility= GONE
            tdSearch.visibility = GONE
            CommonUtils.toggleKeyboard(tdSearch,true)
            listView.filter(null)
        }
    }

    /**
     * Selected entries are inserted at index i, keeping their order, and the rest are appended.
     * For [A, b, C, d] with A and C selected, ls grows [A], [A, b], [A, C, b], [A, C, b, d].
     */
    fun moveSelectedToTop(){
        // Search mode is closed first so the reordered full list is what gets shown.
        setSearchMode(false)
        val ls:MutableList<ListItem> = ArrayList()
        var i=0
        for(x in listView.list){
            if(x.isSelected){
                ls.add(i,x)
                i++
            }else{
                ls.add(x)
            }
        }
        listView.list.clear()
        listView.list.addAll(ls)
        listView.re()
        listView.scrollToPosition(0)
    }

    companion object{
       fun shareSelected(e: FvExtendBatchManager){
           e.setSearchMode(false)
           // The guard and the rows actually packed both come from getSelList.
           val ls: List<ListItem> = e.getSelList()
           if(ls.isEmpty()) {
               App.toastRes(R.string.未选中项目)
               return
           }

           val sb= StringBuilder()
           // Each selected entry becomes one line holding its type label in brackets followed by
           // its name, so a type 2 entry named X gives the theme label in brackets, then X.
           ls.forEach {
               sb.append("[")
               when(it.t2){
                   1->{
                       sb.append(App.getString(R.string.轻站))
                   }

                   2->{
                       sb.append(App.getString(R.string.主题))
                   }

                   4->{
                       sb.append(App.getString(R.string.插件))
                   }
                   5->{
                       sb.append(App.getString(R.string.搜索引擎))
                   }
                   else->{
                       sb.append(App.getString(R.string.未知))
                   }
               }

               sb.append("]")
               sb.append(it.name)
               sb.append("\n")
           }
           // 0: share, 1: cancel, 2: save locally
           DiaUtils.showThreeButtonDialog(App.getString(R.string.打包分享),sb.toString(), App.getString(R.string.分享), App.getString(R.string.取消),"保存到本地",
               {
                   // Index 1 cancels. Choices 0 and 2 both pack the selected ids as Long, and the
                   // flag is true only for the share button.
                   if(it != 1) {
                       ExtendUtils.shareExtensions(ArrayList(ls.map { x -> x.id.toLong() }), it == 0)
                   }
               }
           )
       }
    }

}
