/*
 * Builds an editor view for an extension: a configuration card of fixed rows, plus one
 * type-specific section under it that is swapped by setType. Row clicks go through
 * onListItemClick, which opens clipboard, icon, type or default editors and refreshes the list.
 * saveExtension gathers the config rows and every child of vTypef into one object, keyed by each
 * card's sign or by the search-engine type name. It then hands that object to i_2.k with filePath
 * and updates the matching KuoZhanSql record. The config card is built in init before the
 * file-content callback is posted, so that callback finds the rows already present.
 */
package cn.obsavan.apps.extend.kr

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import cn.wellalix.frame.vue.videoplayer.VueListItemHandler
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.CardView2
import cn.obsavan.apps.extend.utils.ExtendSigner
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import app.files.CommonUtils
import cn.nr19.u.view.list.list_ed.EdListItem

import com.blankj.utilcode.util.i_2

import org.litepal.LitePal

@SuppressLint("ViewConstructor")
class KrMain(
    context: Context,
    c: KR.FileData,
    d1: Long
) : NestedScrollView(context),KR {

    companion object{
        const val DEFAULT_POS = 0

        /**
         * Handles a click on row i of the config list, choosing the action by comparing the row's
         * name with localized strings. Menus open at the list's last touch coordinates.
         */
        @JvmStatic
        fun onListItemClick(main:KrMain, adapter: f4.d_2, view: View, i: Int){
            // Returns silently when row i has no item.
            val item = main.vConf.listView.items[i]?:return

            when(item.name){
                App.getString(R.string.标识)->{
                    // 0: copy the sign, 1: regenerate it after confirmation
                    DiaUtils.showMenu(main.vConf.listView.downX, main.vConf.listView.downY, { which: Int ->
                        when (which) {
                            0->{
                                CommonUtils.copyToClipboard(item.value)
                            }
                            1->{
                                DiaUtils.showConfirm(
                                    "标识是区分扩展的唯一标识，不建议修改。且是随机生成，更换后无法恢复。是否确定修改标识。",
                                    App.getString(R.string.修改),
                                    App.getString(R.string.取消),
                                    { _: Int ->
                                        item.value = ExtendSigner.newSign()
                                        main.vConf.listView.re()
                                    })
                            }
                        }
                    }, "复制", "重置")
                }

                App.getString(R.string.图标)->{
                    // The chosen icon replaces the row value, and only row i is redrawn rather
                    // than the whole list.
                    main.showIconInput(main.vConf.listView.downX,main.vConf.listView.downY,true, main.vConf.listView.items[i].value) {
                        item.value = it
                        main.vConf.listView.re(i)
                    }

                }

                App.getString(R.string.类型)->{
                    // Offers the four type constants in this order; the picked index is mapped
                    // back through the same list, so index 1 stores TYPENAME_THEME.
                    val types = listOf(main.TYPENAME_QM,main.TYPENAME_THEME,main.TYPENAME_PLUGIN,main.TYPENAME_SEARCHENGINE)
                    DiaUtils.showList(main.vConf.listView.downX, getY(view), types, { index: Int ->
                        item.value = types[index]
                        main.vConf.listView.re(i)

                    })
                }

                else->{
                    // Rows without a special case get the list's own click handling.
                    main.vConf.listView.clickItem(i)
                }
            }
        }
    }

    override var fileData = c
    override val filePath: String
        get() = fileData.path

    /**
     * A value of -1 makes saveExtension skip the database update and the i_2.k call.
     */
    val sqlId = d1
    /**
     * These four names are the values stored in the 类型 row and are matched again in setType and
     * saveExtension.
     */
    val TYPENAME_QM="轻站"
    val TYPENAME_THEME="主题"
    val TYPENAME_PLUGIN="插件"
    val TYPENAME_SEARCHENGINE="搜索引擎"

    val mRoot = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    lateinit var vConf:CardView2

    lateinit var vTypef:LinearLayout

    init {

        // Row order matters: getItem(2) below is the 标识 row only because it is the third row
        // added.
        vConf = createCard(
            "配置",
            App.getString(R.string.配置),
            true)
        vConf.listView.add(EdListItem("类型",App.getString(R.string.类型)))
        vConf.listView.add(EdListItem("名称",App.getString(R.string.名称),12))
        vConf.listView.add(EdListItem("标识",App.getString(R.string.标识),0))
        // Every new editor starts with a freshly generated sign in the 标识 row.
        vConf.listView.getItem(2).value = ExtendSigner.newSign()

        vConf.listView.add(EdListItem("图标",App.getString(R.string.图标),0))

        vConf.listView.add(EdListItem("作者",App.getString(R.string.作者),12))
        vConf.listView.add(EdListItem("简介",App.getString(R.string.简介),12))
        vConf.listView.add(EdListItem("版本",App.getString(R.string.版本),"",1,3))
        vConf.listView.add(EdListItem("更新地址",App.getString(R.string.更新地址),12))

        vConf.listView.nAdapter?.apply {
            // Writes typed text back into items[i], so the list data that saveExtension serializes
            // stays current.
            onValueChange = { str: String, i: Int ->
                vConf.listView.items[i].value = str
            }
        }
        vConf.listView.nAdapter?.i = VueListItemHandler(this,4)

        vConf.btnHide.visibility = View.VISIBLE

        mRoot.addView(vConf)

        vTypef = LinearLayout(context)
        vTypef.orientation = LinearLayout.VERTICAL
        mRoot.addView(vTypef)
        // Inserts a 60dp empty spacer at index 0, above the config card, after the other children
        // were added.
        mRoot.addView(View(context),0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(60)))


        this.addView(mRoot)

        // Posted to the UI thread only after all views exist and mRoot is attached.
        App.runOnUi(initFileContentCallback(this))

    }

    /**
     * Empty until setType first runs, so the first call with any non-empty name always builds a
     * section.
     */
    var curType = ""

    /**
     * Replaces the type-specific section; calling it again with the current name does nothing, so
     * the existing card and its edited rows are kept.
     */
    fun setType(tName:String){
        if(curType == tName)
            return
        curType = tName
        // Drops the previous card, so its unsaved rows are not included in the next saveExtension.
        vTypef.removeAllViews()

        var vv:View?= null
        if(tName == TYPENAME_THEME){
            vv = createCard(tName, App.getString(R.string.主题),true).apply {
                listView.add(EdListItem("顶栏", App.getString(R.string.顶栏),0))
                listView.add(EdListItem("底栏", App.getString(R.string.底栏),0))
                listView.add(EdListItem("搜索页", App.getString(R.string.搜索页),0))
                listView.add(EdListItem("菜单栏", App.getString(R.string.菜单栏),0))
                listView.add(EdListItem("进度条位置",App.getString(R.string.进度条位置),"顶栏",0))

                listView.add(EdListItem(2,"轻站页面不显示顶栏"))

                listView.nAdapter?.i = TypeItemListener(this,this@KrMain,0)

                listView.nAdapter?.onListChange = setTypeCallback2(this)
            }
        }else if(tName == TYPENAME_QM){
            vv = createCard(tName, App.getString(R.string.轻站),true).apply {
                listView.add(EdListItem("主页",App.getString(R.string.主页),0))
                listView.add(EdListItem("搜索页",App.getString(R.string.搜索页),0))
                listView.add(EdListItem("设置页",App.getString(R.string.设置页),0))
                listView.add(EdListItem(15,""))
                listView.add(EdListItem("常量", App.getString(R.string.常量),0).apply{ valueType=7 })
                listView.add(EdListItem("地址补全", App.getString(R.string.自动补全链接),2))
                listView.nAdapter?.i = SearchItemListener(this,this@KrMain,0)
            }
        }
        else if(tName == "网页脚本"){
            vv = createCard(tName,App.getString(R.string.脚本),true).apply {
                listView.add(EdListItem("注入脚本", App.getString(R.string.注入脚本),0))
                listView.add(EdListItem("注入时机",App.getString(R.string.注入时机),0))
                listView.add(EdListItem("作用地址",App.getString(R.string.作用地址),12))

                listView.nAdapter?.i = ScriptItemListener(this,this@KrMain,0)

                listView.nAdapter?.onValueChange = setTypeCallback5(this@apply)
            }
        }
        else if(tName == TYPENAME_PLUGIN){

            vv = createCard(tName,App.getString(R.string.插件),true).apply {
                listView.add(EdListItem("后台常驻脚本",App.getString(R.string.后台常驻脚本),0))
                listView.add(EdListItem("设置页",App.getString(R.string.设置页),0))
                listView.nAdapter?.i = PluginItemListener(this,this@KrMain,1)
            }
        }
        else if(tName == TYPENAME_SEARCHENGINE){
            // This section is not a CardView2; saveExtension stores its obj under
            // TYPENAME_SEARCHENGINE instead of a card sign.
            vv = KrMainSearchEngine(context,fileData)
        }

        // An unmatched name leaves vTypef empty.
        if(vv!=null){
            if(vv is CardView2 ){
                // Runs after the branches, so for any CardView2 this is the onListChange handler
                // that remains set.
                vv.listView.nAdapter?.onListChange = setTypeCallback7(){
                    vv
                }
            }
            vTypef.addView(vv)
        }
    }

    override fun resolveText(text: String): String {
        return super.resolveText(text)
    }

    /**
     * Serializes the config rows into ex, then adds each type section; the result is persisted
     * only when sqlId is not -1.
     */
    override fun saveExtension() {
        try {
            val ex = ExtendSigner.toObj(vConf.listView.list)
            vTypef.children.forEach {
                if(it is CardView2){
                    // The card's sign, set in createCard, becomes the key; a theme card is stored
                    // under 主题.
                    ex.put(it.sign, ExtendSigner.toObj(it.listView.list))
                }else if(it is KrMainSearchEngine){
                    ex.put(TYPENAME_SEARCHENGINE, it.obj)
                }

            }

            if(sqlId != -1L){
                val sql = LitePal.find(KuoZhanSql::class.java, sqlId)

                (ex.getStr("图标"))?.let {
                    sql.img = it
                }

                    // Sets 内核 to 7 in ex before it is handed to i_2.k.
                    ex.put("内核",7)
                    // If the name row yields null, the record's stored name is copied into ex
                    // instead, so ex always carries a name.
                    if(ex.getStr("名称") != null)
                        sql.name = ex.getStr("名称")!!
                    else
                        ex.put("名称",sql.name)

                // Called before the record fields are updated, so a failure in the lines below
                // still leaves this call already made while sql.save is skipped.
                i_2.k(filePath, ex.toString())

                // Missing values default to 0 or an empty string rather than keeping the record's
                // previous values.
                sql.version = ex.getInt("版本") ?: 0
                sql.upUrl = ex.getStr("更新地址") ?: ""
                sql.author = ex.getStr("作者") ?: ""
                sql.sign = ex.getStr("标识") ?: ""
                sql.hasSearch = false
                val type = ex.getStr("类型")
                // Maps type names to codes: 轻站→1, 主题→2, 插件→4, 搜索引擎→5; any other name leaves
                // sql.type unchanged.
                if(type == TYPENAME_QM){
                    sql.type = 1
                    // hasSearch becomes true only for 轻站 whose 轻站 object has a 搜索页 value; other
                    // types keep the false set above.
                    sql.hasSearch = (ex.getEONObj("轻站")?.getStr("搜索页")) != null
                }
                else if(type == TYPENAME_THEME)
                    sql.type = 2
                else if(type == TYPENAME_PLUGIN)
                    sql.type = 4
                else if(type == TYPENAME_SEARCHENGINE)
                    sql.type = 5
                sql.save()

            }

        } catch (e: Exception) {
            // Any exception during serialization or persistence is logged and reported with a
            // toast, not rethrown.
            e.printStackTrace()
            App.toast("error")
        }
    }

    override fun showInput(downX: Float, downY: Float, callback: (String) -> Unit) {
        super.showInput(downX, downY, callback)
    }

    /**
     * sign is the key saveExtension uses for this card's rows; name is passed to the card as its
     * name.
     */
    fun createCard(sign:String,name:String,isDrop: Boolean):CardView2{
        return CardView2(context).apply {
            this.name = name
            setDrop(isDrop)
            this.sign = sign
        }
    }
}
