/*
 * Edits an extension's definition file through a scrollable form: a fixed configuration card plus
 * one type-specific panel beneath it. On construction the file is parsed off the UI thread, its
 * values are copied into the configuration items, and the type panel is chosen on the UI thread
 * from whichever top-level key the data contains. Changing the 类型 item, or loading, calls setType,
 * which replaces the panel inside vTypef and records curType. save() gathers the configuration
 * card and every panel in vTypef into one node, writes it back to fileData.path and mirrors
 * selected fields into the KuoZhanSql row identified by sqlId.
 */
package app.editor

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.view.plusAssign
import androidx.core.widget.NestedScrollView
import app.action4.EditorNodeUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import org.litepal.LitePal
import studio.lantafen.DataCardView
import com.blankj.utilcode.util.FileIOUtils

@SuppressLint("ViewConstructor")
class ExtendEditView(
    activity: AppCompatActivity,
    private val fileData: FileHost.FileData,
    val sqlId: Long
): NestedScrollView(activity),FileHost {
    override fun getFileData(): FileHost.FileData = fileData

    val TYPENAME_QM = "轻站"

    /**
     * Card holding the shared configuration items; assigned in init before any other code reads
     * it.
     */
    lateinit var vConf:DataCardView

    val TYPENAME_THEME = "主题"
    val TYPENAME_PLUGIN = "插件"
    val TYPENAME_SEARCHENGINE = "搜索引擎"
    val mRoot = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
    }
    lateinit var vTypef:LinearLayout
    init {
        // The order of these adds matters, because the next statements address items by position;
        // index 2 is the 标识 item.
        vConf = createGroup("配置", App.getString2(R.string.配置)).also {
            it.listView.add(EdListItem("类型", App.getString2(R.string.类型)))
            it.listView.add(EdListItem("名称", App.getString2(R.string.名称), 12))
            it.listView.add(EdListItem("标识", App.getString2(R.string.标识), 0))
            it.listView.getItemAt(2).value = EditorNodeUtils.newRandomKey()
            it.listView.add(EdListItem("图标", App.getString2(R.string.图标), 0))
            it.listView.add(EdListItem("作者", App.getString2(R.string.作者), 12))
            it.listView.add(EdListItem("简介", App.getString2(R.string.简介), 12))
            it.listView.add(EdListItem("版本", App.getString2(R.string.版本), "", 1, 3))
            it.listView.add(EdListItem("更新地址", App.getString2(R.string.更新地址), 12))
            // Editing the 类型 item's text switches the panel below, so typing a type name rebuilds
            // vTypef immediately.
            it.listView.nAdapter?.textCallback = { _, pos ->
                val item = it.listView.getItemAt(pos)
                if (item.sign == "类型") setType(item.value)
            }
            it.listView.nAdapter?.setOnItemClickListener { _, _, _ ->

            }
            it.btnHide.visibility = View.VISIBLE
        }
        mRoot += vConf
        vTypef = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        mRoot += vTypef
        // Inserted at index 0, so a 60dp blank spacer sits above the configuration card.
        mRoot.addView(View(activity), 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60)))
        addView(mRoot)

        // Parsing runs on a secondary thread; the view changes are posted back to the UI thread.
        // If the file yields no node, the form keeps its defaults, including the random 标识.
        App.runOnSecondaryThread {
            val node = EditorNodeUtils.toNodeFromFile(fileData.path,activity) ?: return@runOnSecondaryThread
            EditorNodeUtils.applyNodeToItems(vConf.listView.getList(), node)
            post {
            // The first matching key wins, so data containing both 轻站 and 主题 opens as 轻站. Script
            // data is recognised only by its 注入时机 or 注入脚本 keys.
            if(node.datas.containsKey("轻站")){
                setType(TYPENAME_QM)
            }else if(node.datas.containsKey("主题")){
                setType(TYPENAME_THEME)
            }else if(node.datas.containsKey("插件")){
                setType(TYPENAME_PLUGIN)
            }else if(node.datas.containsKey("搜索引擎")){
                setType(TYPENAME_SEARCHENGINE)
                // setType has just put a fresh SearchEngineView into vTypef, so this loop finds it
                // and fills it from the stored array.
                vTypef.children.forEach {
                    if(it is SearchEngineView){
                        it.doLoad(node.getArrayObj(TYPENAME_SEARCHENGINE))
                    }
                }

            }else if(node.datas.containsKey("注入时机")||node.datas.containsKey("注入脚本")){
                setType("网页脚本")
            }
            }
        }

    }
    /**
     * Name of the panel now shown; it starts empty so the first real type always builds a panel.
     */
    var curType = ""

    override fun save() {
        try {
            // Each DataCardView panel is stored as a child node under its sign, and a
            // SearchEngineView is stored under TYPENAME_SEARCHENGINE.
            val node = EditorNodeUtils.toNodeFromItems(vConf.listView.getList())
            vTypef.children.forEach {
                when(it){
                    is DataCardView->{
                        node.put(it.sign,
                            EditorNodeUtils.toNodeFromItems(it.listView.getList())
                        )
                    }
                    is SearchEngineView->{
                        node.put(TYPENAME_SEARCHENGINE,it.getObj())
                    }
                }
            }

            // With sqlId -1 the method returns here, before the file is written and before any
            // database update.
            if(sqlId == -1L) return
            val sql = LitePal.find(KuoZhanSql::class.java,sqlId)
            node.getStr("图标")?.apply {
                sql.img = this
            }
            // The current kernel version is stamped into the node on every save.
            node.put("内核", NumNode(ExtendUtils.kernelVersion))
            // A name in the form overrides the database row; otherwise the row's name is copied
            // into the node so the file always carries one.
            if(node.getStr("名称") != null){
                sql.name = node.getStr("名称")!!
            }else{
                node.put("名称", StrNode(sql.name))
            }
            sql.hasSearch = false
            val storedType = node.getStr("类型")
            var typeName = storedType ?: ""

            // Same label mapping as in setType: the localized 工具 label is saved as 轻站, and the
            // node is updated only when the stored text actually changed.
            if (typeName.equals(App.getString2(R.string.工具))) {
                typeName = TYPENAME_QM
            }
            if(typeName.isNotEmpty() && !typeName.equals(storedType)){
                node.put("类型", StrNode(typeName))
            }
            when {
                // Type codes: 轻站 1, 主题 2, 插件 4, 搜索引擎 5. Any other type, such as 网页脚本, leaves
                // sql.type unchanged. hasSearch stays false unless a 轻站 panel has a 搜索页 value.
                typeName.equals(TYPENAME_QM) -> {
                    sql.type = 1
                    sql.hasSearch = node.getEONObj("轻站")?.getStr("搜索页") != null
                }
                typeName.equals(TYPENAME_THEME) -> sql.type = 2
                typeName.equals(TYPENAME_PLUGIN) -> sql.type = 4
                typeName.equals(TYPENAME_SEARCHENGINE) -> sql.type = 5
            }
            // The file is written before the remaining row fields are set, but those fields are
            // read from the same node, so the file and the row agree.
            FileIOUtils.writeFileFromString(fileData.path, node.toString())
           sql.version = node.int_("版本",0)
            sql.upUrl = node.getStr("更新地址") ?: ""
            sql.author = node.getStr("作者") ?: ""
            sql.sign = node.getStr("标识") ?: ""
            sql.save()
        }catch (e:Exception){
            e.printStackTrace()
            App.toast("error")
        }
    }

    /**
     * Builds an empty card whose sign becomes the key that save() uses to store the card's items.
     */
    fun createGroup(sign: String, name: String) = DataCardView(context).apply {
        setName(name)
        updateAddButton(true)
        this.sign = sign

    }

    infix fun setType(typeName: String) {
        var typeName = typeName
        // the localized "工具" label is stored as the 轻站 type
        if (typeName.equals(App.getString2(R.string.工具))) {
            typeName = TYPENAME_QM
        }
        // Returning on an unchanged type keeps the panel already shown, so repeated text callbacks
        // don't wipe the user's edits. Switching to a different type discards the old panel's
        // values.
        if (curType == typeName) return
        vTypef.removeAllViews()
        var view: View? = null
        when {
            typeName == TYPENAME_THEME -> {
                 createGroup(typeName, App.getString2(R.string.主题)).also {
                    with(it.listView) {
                        add(EdListItem("顶栏", App.getString2(R.string.顶栏), 0))
                        add(EdListItem("底栏", App.getString2(R.string.底栏), 0))
                        add(EdListItem("搜索页", App.getString2(R.string.搜索页), 0))
                        add(EdListItem("菜单栏", App.getString2(R.string.菜单栏), 0))
                        // This item's default value is 顶栏.
                        add(EdListItem("进度条位置", App.getString2(R.string.进度条位置), "顶栏", 0))
                        add(EdListItem(2, "轻站页面不显示顶栏"))
                    }
                    it.listView.nAdapter?.setOnItemClickListener { _, _, _ ->

                    }
                    it.listView.nAdapter?.checkedCallback = { _, pos ->
                        val item = it.listView.getItemAt(pos)
                        if (item.sign.equals("轻站页面不显示顶栏")) {
                            item.value = item.value.equals("true").toString()
                        }
                    }
                    view = it
                }
            }
            typeName == TYPENAME_QM -> {
                 createGroup(TYPENAME_QM, App.getString2(R.string.工具)).also {
                    with(it.listView) {
                        add(EdListItem("主页", App.getString2(R.string.主页), 0))
                        add(EdListItem("搜索页", App.getString2(R.string.搜索页), 0))
                        add(EdListItem("设置页", App.getString2(R.string.设置页), 0))
                        // The first constructor argument is passed unchanged; the item's meaning
                        // depends on EdListItem.
                        add(EdListItem(15, ""))
                        add(EdListItem("常量", App.getString2(R.string.常量), 0).apply {
                            valueType = 7
                        })
                        add(EdListItem("地址补全", App.getString2(R.string.自动补全链接), 2))
                    }
                    it.listView.nAdapter?.setOnItemClickListener { _, _, _ ->

                    }
                    view = it
                }
            }
            typeName == "网页脚本" -> {
                 createGroup(typeName, App.getString2(R.string.脚本)).also {
                    with(it.listView) {
                        add(EdListItem("注入脚本", App.getString2(R.string.注入脚本), 0))
                        add(EdListItem("注入时机", App.getString2(R.string.注入时机), 0))
                        add(EdListItem("作用地址", App.getString2(R.string.作用地址), 12))
                    }
                    it.listView.nAdapter?.setOnItemClickListener { _, _, _ ->

                    }
                    // Fills a default only while the edited item is empty, e.g. an empty 注入时机
                    // becomes onLoad.
                    it.listView.nAdapter?.textCallback = curValue@{ _, pos ->
                        val item = it.listView.getItemAt(pos)
                        if (!item.value.isNullOrEmpty()) return@curValue
                        if (item.name == App.getString2(R.string.注入时机)) item.value = "onLoad"
                        if (item.name == App.getString2(R.string.注入脚本)) item.value = "document.ready(function(){\n\r\n})"
                    }
                    view = it
                }
            }
            typeName == TYPENAME_PLUGIN -> {
                 createGroup(typeName, App.getString2(R.string.插件)).also {
                    with(it.listView) {
                        add(EdListItem("后台常驻脚本", App.getString2(R.string.后台常驻脚本), 0))
                        add(EdListItem("设置页", App.getString2(R.string.设置页), 0))
                    }
                    it.listView.nAdapter?.setOnItemClickListener { _, _, _ ->

                    }
                    view = it
                }
            }
            // Search engines use their own view instead of a card; save() serialises it via
            // getObj().
            typeName == TYPENAME_SEARCHENGINE -> {
                view = SearchEngineView(context, fileData)
            }
        }

        // An unrecognised type name leaves view null, so vTypef stays empty while curType still
        // records the name.
        if (view != null) {
            if (view is DataCardView) {
                val cardList = view.listView
                // For any card panel, this replaces the checkedCallback set inside the branch. It
                // normalises the value so that "true" stays "true" and anything else becomes
                // "false".
                cardList.nAdapter?.checkedCallback = { _, pos ->
                    val it = cardList.getItemAt(pos)
                    when {
                        it.name == "轻站页面不显示顶栏" -> it.value = it.value.equals("true").toString()
                    }
                }
            }
            vTypef += view!!
        }
        curType = typeName
    }
}
