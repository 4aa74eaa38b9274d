/*
 * Provides a scrollable editor for an extension's config file: a fixed config card plus one
 * type-specific card, loaded from fileData.path and written back by saveConfig. The constructor
 * builds the cards and then loads the file through App.runOnUi, which fills vConf and calls
 * setType. setType rebuilds vTypef so that it holds the card for the current type. saveConfig
 * merges the top-level items with each type card's section into one object, writes it to the file
 * and copies selected fields into the KuoZhanSql row identified by sqlId.
 */
package cn.obsavan.extend.studio.searchengine

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk.card.ConfCard
import app.action4.EditorNodeUtils
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem

import com.blankj.utilcode.util.FileIOUtils

import org.litepal.LitePal
import app.files.CommonUtils
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * When sqlId is -1, saveConfig returns before writing anything, so neither the file nor the
 * database is touched.
 */
@SuppressLint("ViewConstructor")
class KrMain(context: AppCompatActivity,
             override var fileData: EngineHost.FileData,
             val sqlId: Long
) : NestedScrollView(context), EngineHost {
    /**
     * These strings serve two purposes: they are the values of the "类型" item, and they are the
     * keys under which each type's section is stored, because setType passes the type name to the
     * card as its sign.
     */
    val TYPENAME_QM = "轻站"
    val TYPENAME_THEME = "主题"
    val TYPENAME_PLUGIN = "插件"
    val TYPENAME_SEARCHENGINE = "搜索引擎"

    /**
     * Final child order is a 60dp spacer at index 0, then vConf, then vTypef.
     */
    val mRoot = LinearLayout(context)

    lateinit var vConf: ConfCard
    /**
     * After setType, this holds at most one child: the ConfCard or KrMainSearchEngine for curType,
     * or nothing for an unknown type.
     */
    lateinit var vTypef: LinearLayout

    init {
        mRoot.orientation = LinearLayout.VERTICAL
        vConf = createCard("配置",App.getString(R.string.配置))
        vConf.listView.add(
            EdListItem("类型",App.getString(R.string.类型)),
        )
        vConf.listView.add(EdListItem("名称",App.getString(R.string.名称),12))
        vConf.listView.add(
            EdListItem("标识",App.getString(R.string.标识),0)
        )
        // Index 2 is the "标识" item, the third one added. It gets a fresh random key before the
        // file is loaded, so the key is kept only if setData leaves it unchanged.
        vConf.listView.getItemAt(2).value = EditorNodeUtils.newRandomKey()
        vConf.listView.add(EdListItem("图标",App.getString(R.string.图标),0))
        vConf.listView.add(EdListItem("作者",App.getString(R.string.作者),12))
        vConf.listView.add(EdListItem("简介",App.getString(R.string.简介),12))
        vConf.listView.add(EdListItem("版本",App.getString(R.string.版本),"",1,3))
        vConf.listView.add(EdListItem("更新地址",App.getString(R.string.更新地址),12))

        // Writes the edited value straight into the item at that position, so getList in
        // saveConfig sees it.
        vConf.listView.nAdapter?.onValueChange = { type, item ->
            vConf.listView.getItemAt(item).value = type
        }
        // Routes every row tap to onItemClick, which chooses a dialog by the item's name.
        vConf.listView.nAdapter?.i = { _, view, i ->
            onItemClick(view, i)
        }
        vConf.btnHide.visibility = VISIBLE

        mRoot.addView(vConf)

        vTypef = LinearLayout(context)
        vTypef.orientation = LinearLayout.VERTICAL

        mRoot.addView(vTypef)
        // Inserted at index 0, so the spacer sits above vConf even though it is added last.
        mRoot.addView(View(context),0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60)))
        addView(mRoot)

        // Loading runs through App.runOnUi rather than directly in the constructor. Any failure is
        // caught and printed inside ininFileContentAction.
        App.runOnUi{
            ininFileContentAction()
        }
    }

    /**
     * Starts empty, so the first setType call always builds a card.
     */
    var curType = ""

    private fun onItemClick(view: View, i: Int) {
        val item = vConf.listView.getItemAt(i)
        if (item != null) {
            when (item.name) {
                App.getString(R.string.标识) -> {
                    // Menu index 0 copies the key to the clipboard. Index 1 replaces the key only
                    // after the confirm dialog is accepted.
                    DiaUtils.showMenu(vConf.listView.downX, vConf.listView.downY, { index: Int ->
                        if (index == 0) {
                            CommonUtils.copyToClipboard(item.value)
                        } else if (index == 1) {
                            DiaUtils.showConfirm(
                                "标识是区分扩展的唯一标识，不建议修改。且是随机生成，更换后无法恢复。是否确定修改标识。",
                                App.getString(R.string.修改), App.getString(R.string.取消)
                            ) { _: Int ->
                                item.value = EditorNodeUtils.newRandomKey()
                                vConf.listView.re()
                            }
                        }
                    }, "复制", "重置")
                }
                App.getString(R.string.图标) -> {
                    // Passes the current icon value to pickIcon; the callback stores the chosen
                    // value and redraws only row i.
                    EngineHost.EngineHostUtils.pickIcon(
                        vConf.listView.downX, vConf.listView.downY, this,
                        vConf.listView.getItemAt(i).value, { value: String ->
                            item.value = value
                            vConf.listView.re(i)
                        }, true
                    )
                }
                App.getString(R.string.类型) -> {
                    val list = listOf(TYPENAME_QM, TYPENAME_THEME, TYPENAME_PLUGIN, TYPENAME_SEARCHENGINE)
                    // The chosen entry goes through typeSelectAction, which updates this item's
                    // value and rebuilds vTypef.
                    DiaUtils.showListMenu(vConf.listView.downX, view.y, list, typeSelectAction(item, list, this, i))
                }
                else -> vConf.listView.focusValueEditor(i)
            }
        }
    }

    /**
     * Trace: if the file has no "类型", _type becomes TYPENAME_SEARCHENGINE. setType then adds a
     * KrMainSearchEngine, and the loop passes it obj's TYPENAME_SEARCHENGINE section.
     */
    private fun ininFileContentAction(){
        try {
            val obj = EEO(eStr(fileData.path))
            val searchEngine = TYPENAME_SEARCHENGINE
            val _type = obj.getStr("类型") ?: TYPENAME_SEARCHENGINE
            vConf.setData(obj)

            // Must run before the loop, because the cards being filled are created here.
            setType(_type)
            for (i in 0 until vTypef.childCount){
                when(val card = vTypef.getChildAt(i)) {
                    is ConfCard -> {
                        // Each ConfCard reads the section whose key equals its sign, which is the
                        // type name.
                        val conf = obj.getEONObj(card.sign)
                        card.setData(conf)
                    }
                    is KrMainSearchEngine -> {
                        card.loadData(obj.getEONObj(searchEngine))
                    }
                }
            }


            vConf.listView.re()
            // Only theme cards get an extra redraw after their data has been set.
            if(_type == TYPENAME_THEME){
                for (i in 0 until vTypef.childCount){
                    val c = vTypef.getChildAt(i)
                    if(c is ConfCard) c.listView.re()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun saveConfig() {
        try {
            val card = vConf
            // The top-level items become the root object; each type card is then nested under its
            // own key.
            val obj = EditorNodeUtils.toNodeFromItems(card.listView.getList())

            val vTypef1 = vTypef
            val typeNameSearchEngine = TYPENAME_SEARCHENGINE
            for (i in 0 until vTypef1.childCount){
                val card  = vTypef1.getChildAt(i) ?: throw IndexOutOfBoundsException()
                if(card is ConfCard) {
                    obj.put(card.sign,EditorNodeUtils.toNodeFromItems(card.listView.getList()))
                }else if(card is KrMainSearchEngine){
                    obj.put(typeNameSearchEngine,card.getObj())
                }
            }

            // This early return comes before writeFileFromString, so with sqlId -1 even the file
            // stays unwritten.
            if(sqlId == -1L) return
            val sql =  LitePal.find(KuoZhanSql::class.java,sqlId)
            // The record's image is replaced only when the file has an icon; otherwise the old
            // value stays.
            val img = obj.getStr("图标")
            if(img != null) sql.img = img
            // Always overwrites "内核" with 8 before writing.
            obj.put("内核",NumNode(8))
            // If the name is missing, the record's existing name is copied into obj, so the
            // written file always contains "名称".
            if(obj.getStr("名称") != null) {
                val name = obj.getStr("名称")
                sql.name = name!!
            }else{
                obj.put("名称", StrNode(sql.name))
            }
            // Written after the "内核" and "名称" changes above, so those values are included in the
            // file.
            FileIOUtils.writeFileFromString(fileData.path,obj.toString())
            sql.version = obj.int_("版本", 0)
            sql.upUrl = obj.getStr("更新地址") ?: ""
            sql.author = obj.getStr("作者") ?: ""
            sql.sign = obj.getStr("标识") ?: ""
            // Reset first, so hasSearch is true only for the TYPENAME_QM branch below when that
            // section has "搜索页".
            sql.hasSearch = false
            // Mapping is QM→1, THEME→2, PLUGIN→4, SEARCHENGINE→5. Any other type, including
            // "网页脚本", keeps the record's previous type.
            val type = obj.getStr("类型")
            if(type == TYPENAME_QM){
                sql.type = 1
                val qm = obj.getEONObj(TYPENAME_QM)
                sql.hasSearch = qm?.getStr("搜索页") != null
            }else if(type == TYPENAME_THEME){
                sql.type = 2
            }else if(type == TYPENAME_PLUGIN){
                sql.type = 4
            }else if(type == TYPENAME_SEARCHENGINE){
                sql.type = 5
            }
            sql.save()
        }catch (e: Exception){
            // Any failure while building, writing or saving is printed and reported with a toast,
            // with no rollback. The file may already be written while the record is unsaved.
            e.printStackTrace()
            App.toast("error")
        }
    }

    override fun filePath(): String = fileData.path

    override fun showMenu(f1: Float, f2: Float, l_: (String) -> Unit) {
        // Both this and transform delegate to EngineHostUtils, passing this view as the host.
        EngineHost.EngineHostUtils.popMenu(f1,f2,this,l_)
    }

    override fun transform(s: String): String {
        return EngineHost.EngineHostUtils.applyTransform(this,s)
    }

    /**
     * Cards start expanded; sign becomes the key used for the card's section in load and save.
     */
    fun createCard(sign: String,s: String): ConfCard {
        val c = ConfCard(context)
        c.name = s
        c.setExpanded(true)
        c.sign = sign
        return c
    }

    private fun createTheme(tName: String): ConfCard {
        val card = createCard(tName, App.getString(R.string.主题))
        card.listView.add(EdListItem("顶栏", App.getString(R.string.顶栏), 0))
        card.listView.add(EdListItem("底栏", App.getString(R.string.底栏), 0))
        card.listView.add(EdListItem("搜索页", App.getString(R.string.搜索页), 0))
        card.listView.add(EdListItem("菜单栏", App.getString(R.string.菜单栏), 0))
        card.listView.add(EdListItem("进度条位置", App.getString(R.string.进度条位置), "顶栏", 0))
        // This item uses a different constructor from the name/label items above.
        card.listView.add(EdListItem(2, "轻站页面不显示顶栏"))
        card.listView.nAdapter?.i = { _, _, position ->
            card.listView.focusValueEditor(position)
        }
        // This handler is replaced by the identical one that setType attaches to every ConfCard.
        card.listView.nAdapter?.onItemChange = {
            card.listView.re()
        }
        return card
    }

    private fun createWebLoader(tName: String): ConfCard {
        val card = createCard(tName, App.getString(R.string.轻站))
        card.listView.add(EdListItem("主页", App.getString(R.string.主页), 0))
        card.listView.add(EdListItem("搜索页", App.getString(R.string.搜索页), 0))
        card.listView.add(EdListItem("设置页", App.getString(R.string.设置页), 0))
        card.listView.add(EdListItem(15, ""))
        val constItem = EdListItem("常量", App.getString(R.string.常量), 0)
        // Only the constant item gets this valueType; the others keep the constructor default.
        constItem.valueType = 7
        card.listView.add(constItem)
        card.listView.add(EdListItem("地址补全", App.getString(R.string.自动补全链接), 2))
        card.listView.nAdapter?.i = { _, _, position ->
            card.listView.focusValueEditor(position)
        }
        return card
    }

    private fun createScript(tName: String): ConfCard {
        val card = createCard(tName, App.getString(R.string.脚本))
        card.listView.add(EdListItem("注入脚本", App.getString(R.string.注入脚本), 0))
        card.listView.add(EdListItem("注入时机", App.getString(R.string.注入时机), 0))
        card.listView.add(EdListItem("作用地址", App.getString(R.string.作用地址), 12))
        card.listView.nAdapter?.i = { _, _, position ->
            card.listView.focusValueEditor(position)
        }
        // Unlike the other type cards, edits here are written back to the item through
        // onValueChange.
        card.listView.nAdapter?.onValueChange = { str, position ->
            card.listView.getItemAt(position).value = str
        }
        return card
    }

    private fun createPlugin(tName: String): ConfCard {
        val card = createCard(tName, App.getString(R.string.插件))
        card.listView.add(EdListItem("后台常驻脚本", App.getString(R.string.后台常驻脚本), 0))
        card.listView.add(EdListItem("设置页", App.getString(R.string.设置页), 0))
        card.listView.nAdapter?.i = { _, _, position ->
            card.listView.focusValueEditor(position)
        }
        return card
    }

    fun setType(tName: String){
        // Choosing the same type again keeps the existing card and its unsaved edits; a different
        // type discards them.
        if(curType == tName) return
        curType = tName
        vTypef.removeAllViews()

        val card : View? = when(tName){
            TYPENAME_THEME -> createTheme(tName)
            TYPENAME_QM -> createWebLoader(tName)
            "网页脚本" -> createScript(tName)
            TYPENAME_PLUGIN -> createPlugin(tName)
            // The search engine editor gets fileData directly instead of being built by a createX
            // helper.
            TYPENAME_SEARCHENGINE -> KrMainSearchEngine(context, fileData)
            else -> null
        }
        if(card != null){
            if(card is ConfCard){
                // Every ConfCard redraws its whole list when an item changes.
                card.listView.nAdapter?.onItemChange = {
                    card.listView.re()
                }
            }
            vTypef.addView(card)
        }

    }

}

/**
 * The stored value comes from data[index], while the rebuilt card comes from a2. The refresh
 * afterwards shows the new type value in vConf.
 */
private fun typeSelectAction(card: EdListItem, data: List<String>, that: KrMain, i: Int): (Int, String) -> Unit =
    { index, a2 ->
        card.value = data[index]
        that.setType(a2)
        that.vConf.listView.re()
    }
