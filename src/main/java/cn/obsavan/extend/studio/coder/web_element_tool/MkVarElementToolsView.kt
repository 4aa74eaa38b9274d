/*
 * Hosts a web view in which the user picks page elements and turns the chosen element, or a node
 * of its HTML or JSON tree, into selector code stored on a variable item of a card. Construction
 * inflates the layout, binds the views, builds an MWebKt whose progress and title callbacks update
 * the header, and attaches an element tools listener that fills the four-slot selectors array.
 * Clicks are routed through onClick: ttItem picks the target variable by a dash-separated index
 * path into itemList, btnType switches the tree between raw text, HTML and JSON, and btnEdit opens
 * a dialog whose completed code is written into selectedItem as E2. The back button copies
 * itemList into the card's data list. The selectors array and currentSelector are shared between
 * the element listener, both dialogs and moveToParentFrame.
 */
package cn.obsavan.extend.studio.coder.web_element_tool

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.camera2.impl.j_2
import androidx.camera.core.z
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import card.CardHolder
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.cf.OnElementToolsListener
import cn.obsavan.page.web.webview.MWebKt
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.utils.touch.OnTouchType
import cn.nr19.jian.token.ENode
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import app.code.TreeHighlighter
import app.code.TreeItemDetail
import gesture.TouchDetector
import java.util.ArrayList
import java.util.Objects
import org.jsoup.Jsoup
import selector.SelectorEscaper
import app.files.CommonUtils
import app.files.ViewHelper

@SuppressLint("ClickableViewAccessibility")
class MkVarElementToolsView(context: Context): FrameLayout(context) {

    /**
     * These lateinit views are filled by ButterKnife.bind in init, so they can only be used after
     * the constructor has run the inflate and bind steps.
     */
    @BindView(R.id.ttTitle)
    lateinit var ttTitle:TextView

    @BindView(R.id.frameElement)
    lateinit var frameElement: LinearLayout
    @BindView(R.id.listSelectElement)
    lateinit var listSelectElement: CodeFormatListView
    @BindView(R.id.ttSelectCode)
    lateinit var ttSelectCode: TextView
    @BindView(R.id.progress)
    lateinit var mProgress:WebProgress
    @BindView(R.id.frameWebview)
    lateinit var frameWebview:FrameLayout
    @BindView(R.id.ttItem)
    lateinit var ttItemName: TextView
    @BindView(R.id.btnType)
    lateinit var btnType:TextView
    @BindView(R.id.btnSelect)
    lateinit var btnSelect:TextView

    /**
     * When set, back casts its card to KrCardData and replaces that card's dataList with itemList;
     * when null, back does nothing.
     */
    var cardHolder: CardHolder? = null

    lateinit var mWeb: MWebKt
    init {
        // The layout must be inflated before bind, and bind must run before any bound view is
        // touched below.
        View.inflate(context, R.layout.widget_element_tools, this)
        ButterKnife.bind(this,this)

        frameWebview.removeAllViews()
        // Progress and title updates are posted to their views, while error, debug-mode and
        // new-URL callbacks do no work here.
        mWeb = MWebKt(context,object : WebEvent() {
            override fun onProgressChanged(view: View?, progress: Int) {
                mProgress.post {
                    mProgress.setProgress(progress,true)
                }
            }

            override fun onReceivedError(
                view: View?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
            }

            override fun openElementDebugMode(open: Boolean) {
            }

            override fun onReceivedTitle(url: String, title: String?) {
                ttTitle.post {
                    ttTitle.text = title ?: ""
                }
            }

            // Returns true for every new URL without inspecting it.
            override fun onNewUrl(view: View?, url: String, title: String): Boolean {
                return true
            }
        },"")
        // loadMode is set before the config is passed to ininConfig; canJumpNewPage is changed
        // only after that call.
        mWeb.config.loadMode = 1
        mWeb.ininConfig(mWeb.config)
        mWeb.config.canJumpNewPage = false
        // Each reported value is stored at its index, so index must be 0 to 3 or the write throws;
        // slot 0 is later read as the current element selector and slot 3 as its parent.
        mWeb.elementToolsListener = object : OnElementToolsListener() {
            override fun selChange(index: Int, value: String) {
                selectors[index] = value
                App.withActivity {
                    ttTitle.text = selectors[index]
                }
            }
        }
        frameWebview.addView(mWeb)
        // Starts in H mode, which parses whatever text ttSelectCode holds as HTML and fills the
        // tree list.
        setType("H")

        // The long-click listener is attached only if the adapter already exists, because of the
        // safe call.
        listSelectElement.nAdapter?.setOnItemLongClickListener(z(this, context, 16))

        // The detector gets a listener with no overrides and touch type N before being set on
        // ttItemName.
        val listener = object : TouchDetector.Listener(){}
        val detector = TouchDetector()
        detector.listener = listener
        detector.touchType = OnTouchType.N
        ttItemName.setOnTouchListener(detector)
    }

    /**
     * Target of every dialog's onComplete; while it is null, completed code is silently dropped by
     * the safe calls.
     */
    var selectedItem: MkVarListItem? = null

    /**
     * Tree of variable items that path tags from buildItemList index into.
     */
    var itemList = ArrayList<MkVarListItem>()
    @OnClick
    fun onClick(view: View){
        when(view.id) {
            R.id.btnBack-> {
                if (cardHolder != null) {
                    val list = itemList
                    val item = (cardHolder!!.card as KrCardData)
                    item.dataList.clear()
                    item.dataList.addAll(list)
                    // The tree is reordered only after the whole list has been replaced, so it
                    // sees the final contents.
                    item.reorderTree()
                    try {
                        App.withActivity(j_2(29))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // If element tools are off, the first press only turns selection on; later presses
            // move to the parent element.
            R.id.btnPatent -> {
                if (!mWeb.enableElementTools) {
                    setElementSelectState(true)
                    return
                }
                this@MkVarElementToolsView.moveToParentFrame()
            }
            R.id.btnEdit -> {
                val position = listSelectElement.curSelectPosition
                val detail = listSelectElement.getItemData(position)?.detail
                // The tree-node dialog is used only when the list is visible, a node is selected
                // and the mode is not T; otherwise the selector comes from selectors[0].
                if(listSelectElement.visibility == VISIBLE && detail != null && btnType.text.toString() != "T"){
                    prepareCodeDialog(detail, false)
                    return
                }

                val dialog = ElementToolDialog(Objects.requireNonNull(context))
                // An empty or null slot 0 yields an empty selector; for an escaped selector S and
                // an item name with no keyword, the dialog opens with .css(S).t().
                currentSelector = SelectorEscaper.escape(selectors[0] ?: "")
                val v = currentSelector
                dialog.listener = object : ElementToolDialog.ElementToolListener {
                    override fun onComplete(code: String) {
                        selectedItem?.vtype = ENode.c_e2
                        selectedItem?.value = code
                    }

                    override fun onAddParent() {
                        // Returns without change when there is no parent in slot 3; otherwise it
                        // prepends the escaped parent with a child combinator, so S becomes P > S.
                        val v = SelectorEscaper.escape(selectors[3] ?: return)
                        currentSelector = "$v > $currentSelector"
                        val newSe = buildSelector(currentSelector)
                        dialog.inputEdit?.setText(newSe)
                        moveToParentFrame()
                    }
                }

                dialog.show(buildSelector(v))
            }
            R.id.btnSelect->{
                setElementSelectState(!mWeb.enableElementTools)
            }
            // The three menu entries map by position to T, H and J through applyTypeChange.
            R.id.btnType -> {
                val scrX = ViewHelper.getScreenX(view).toFloat()
                val scrY = ViewHelper.getScreenY(view).toFloat()
                val handler: (Int) -> Unit = { index -> applyTypeChange(index, this) }
                var data = arrayOf("源代码", "HTML格式化", "JSON格式化")
                val list = ArrayList<ListItem>()
                data.forEach {
                    list.add(ListItem().apply { name = it })
                }

                App.withActivity(ListCardBuilder (list,0,scrX, scrY,handler))
            }
            R.id.ttTitle->{
                showUrlInput(mWeb.url)
            }
            // The six menu entries map by position to address, refresh, back, forward, copy and
            // user agent in handleNavigation.
            R.id.btnMore -> {
                val scrX = ViewHelper.getScreenX(view).toFloat()
                val scrY = ViewHelper.getScreenY(view).toFloat()
                val handler: (Int) -> Unit = { index -> handleNavigation(index, this@MkVarElementToolsView) }
                var data = arrayOf(
                    App.getString2(R.string.地址),
                    App.getString2(R.string.刷新),
                    App.getString2(R.string.后退),
                    App.getString2(R.string.前进),
                    App.getString2(R.string.复制),
                    " U A "
                )
                val list = ArrayList<ListItem>()
                data.forEach {
                    list.add(ListItem().apply { name = it })
                }
                App.withActivity(ListCardBuilder (list,0,scrX, scrY,handler))
            }
            R.id.ttItem -> {
                // Ignored while treeMode is true.
                if (!treeMode) {
                    val itemList = buildItemList(this.itemList, null)
                    // An empty list means no named item has type c_jian or c_e2, so the user is
                    // told to change the data type first.
                    if (itemList.size == 0) {
                        DialogUtils2.showMessage("只有变量类型为E3或E2的变量项目才能利用本工具生成代码，如需使用此工具生成参数，请回到模块编辑页中将需修改数据的数据类型改成E2。")
                        return
                    }

                    val scrX = ViewHelper.getScreenX(ttItemName).toFloat()
                    val scrY = ViewHelper.getScreenY(ttItemName).toFloat()
                    val handler: (Int) -> Unit = { position -> updateItemSelection(this@MkVarElementToolsView, itemList, position) }

                    App.withActivity(ListCardBuilder (itemList,0,scrX, scrY,handler))
                }
            }
        }
    }
    companion object {
        const val defaultIndex = 0
        /**
         * Index 1 also turns element selection off after reloading; an index outside 0 to 5 does
         * nothing.
         */
        fun handleNavigation(selectedIndex: Int, view: MkVarElementToolsView): Unit {
            when (selectedIndex) {
                0 -> {
                    view.showUrlInput(view.mWeb.url)
                }
                1 -> {
                    view.mWeb.reload()
                    view.setElementSelectState(false)
                }
                2 -> {
                    view.mWeb.goBack()
                }
                3 -> {
                    view.mWeb.goForward()
                }
                4 -> {
                    // A null or empty URL is rejected with a toast instead of copying.
                    if (isNullOrEmpty(view.mWeb.url)) {
                        App.toast("未打开网址")
                        return
                    }
                    CommonUtils.copyToClipboard(view.context, view.mWeb.url)
                }
                5 -> {
                    // The entered user agent replaces the config value, then the page reloads so
                    // it takes effect.
                    DialogUtils2.showInputDialog("UA", "UA ", "", 1) {
                        view.mWeb.config.userAgent = it as String?
                        view.mWeb.reload()
                    }
                }
            }
        }
        /**
         * Visibility is reset before setType, which may change it again; an index outside 0 to 2
         * changes visibility but leaves the type as it was.
         */
        fun applyTypeChange(selectedIndex: Int, view: MkVarElementToolsView) {
            val index = selectedIndex
            view.listSelectElement.visibility = View.VISIBLE
            view.ttSelectCode.visibility = View.GONE
            when(index) {
                0->{
                    view.setType("T")
                }
                1->{
                    view.setType("H")
                }

                2-> {
                    view.setType("J")
                }
            }
        }
        // tag 为以 "-" 分隔的各级下标路径
        fun findItemByPath(tag: String, list: List<MkVarListItem>): MkVarListItem {
            return if (!tag.contains("-")) {
                list[tag.toInt()]
            } else {
                val index = (tag.substringBefore("-") ?: "").toInt ()
                val subItem = list[index]
                findItemByPath(tag.substringAfter("-") ?: "", subItem.child!!) // 递归查找子项目
            }
        }
        // 构建列表项目，递归遍历子项目
        fun buildItemList(childList: List<MkVarListItem>, parentItem: ListItem?): ArrayList<ListItem> {
            val list = ArrayList<ListItem>()
            for (i in childList.indices) {
                val c = childList[i]
                if (c.name.length == 0) continue
                if(c.vtype == ENode.c_jian || c.vtype == ENode.c_e2) {
                    val newItem = ListItem()
                    newItem.name = if (parentItem == null) c.name else parentItem.name + "." + c.name
                    newItem.t = if (parentItem == null) "$i" else "${parentItem.t}-$i"
                    list.add(newItem)
                    if(c.hasChild()){
                        list.addAll(buildItemList(c.child!!, newItem))
                    }

                    // The mark is added only after the children are built, so child names carry
                    // the unmarked parent name.
                    if(c.value.isNotEmpty()){
                        newItem.name = "√" + newItem.name
                    }
                }
            }

            return list
        }

        /**
         * position indexes the flattened list, and its tag is resolved back into the real tree;
         * selection mode is switched on if it is off.
         */
        fun updateItemSelection(view: MkVarElementToolsView, itemList: ArrayList<ListItem>, position: Int) {
            view.selectedItem = findItemByPath(itemList[position].t, view.itemList)
            view.ttItemName.text = itemList[position].name
            if (!view.mWeb.enableElementTools) {
                view.setElementSelectState(true)
            }
        }

    }

    /**
     * When turning on, the state actually shown comes from openElementDebug's result, so the
     * button colour matches whether debug mode really opened.
     */
    private fun setElementSelectState(sel: Boolean) {
        var selected = sel
        if(sel.not()) {
            mWeb.closeElementHide()
        } else selected = mWeb.openElementDebug()
        if(selected){
            val color = App.getColor(R.color.select)
            ViewHelper.setTextColor2(btnSelect,color)
        }else{
            val color = App.getColor(R.color.text)
            ViewHelper.setTextColor2(btnSelect,color)
        }
    }

    /**
     * T shows the raw text as well as the list without refreshing the list; H parses the text as
     * an HTML body and J parses it as JSON-style text, each with its own code type.
     */
    private fun setType(s:String) : Unit {
        btnType.text = s
        when(s) {
            "T"->{
                ttSelectCode.visibility = VISIBLE
                listSelectElement.visibility = VISIBLE
            }
            "H"->{
                ttSelectCode.visibility = GONE
                listSelectElement.visibility = VISIBLE
                listSelectElement.setCodeType(2)
                val nodes = Jsoup.parse(ttSelectCode.text.toString()).body()
                listSelectElement.setData(TreeHighlighter.parseElements(nodes))
            }
            "J" -> {
                ttSelectCode.visibility = GONE
                listSelectElement.visibility = VISIBLE
                listSelectElement.setCodeType(1)
                val nodes = ttSelectCode.text.toString()
                listSelectElement.setData(TreeHighlighter.parseText(nodes))
            }
        }
    }

    /**
     * Four slots filled by the element tools listener; only slot 0 and slot 3 are read in this
     * class.
     */
    val selectors = arrayOfNulls<String>(4)
    var currentSelector = ""
    /**
     * The suffix is chosen by the selected item's name: a name containing 图片 gives .src(), 地址
     * gives .href(), 项 gives the bare .css(), and any other or missing name gives .t().
     */
    fun buildSelector(value: String): String {
        //根据变量项名称返回选择器
        val name = selectedItem?.name?: ""
        val selector = if(name.contains("图片")){
            ".css(${value}).src()"
        }else if(name.contains("地址")){
            ".css(${value}).href()"
        }else if(name.contains("项")){
            ".css(${value})"
        }else{
            ".css(${value}).t()"
        }
        return selector
    }

    /**
     * In J mode the code is a chain of .i and .json steps, in H mode it is a css selector, and in
     * T mode the method returns without showing the dialog.
     */
    fun prepareCodeDialog(detail: TreeItemDetail?, showAll: Boolean) {
        val dialog = ElementToolDialog(Objects.requireNonNull(context))
        var v: CharSequence? = if(btnType.text.toString() == "J"){
            dialog.listener = object : ElementToolDialog.ElementToolListener {
                override fun onComplete(code: String) {
                    selectedItem?.vtype = ENode.c_e2
                    selectedItem?.value = code
                }

                override fun onAddParent() {
                    // The segment form depends on the current node's key: a null key prepends .i
                    // with the parent's title, otherwise .json with the parent's key; the tag then
                    // moves up to the parent.
                    val detail = dialog.tag as TreeItemDetail? ?: return
                    val parent = detail.parent ?: return

                    dialog.tag = parent
                    if(detail.key == null){
                        val key = parent.title
                        val c = ".i($key)" + dialog.inputEdit!!.text
                        dialog.inputEdit?.setText(c)
                    }else{
                        val key = parent.key
                        val c = ".json($key)" + dialog.inputEdit!!.text
                        dialog.inputEdit?.setText(c)
                    }

                }
            }
            // Walks to the root, prepending each level: a node with key name under an unkeyed node
            // titled 0 under a node keyed list gives .json(list).i(0).json(name).
            if (showAll) {
                var td = detail
                var leveledSelector = StringBuilder()
                while(td != null) {
                    if(td.key == null) {
                        leveledSelector.insert(0,".i(${td.title})")
                    }else{
                        leveledSelector.insert(0,".json(${td.key})")
                    }
                    td = td.parent
                }
                leveledSelector
            } else {
                // A single-node selector; detail must be non-null when key is null, and the node
                // is kept in the tag so onAddParent can climb from it.
                val key = detail?.key
                (if (key == null) {
                    StringBuilder(".i(").append(detail!!.title).append(")")
                } else StringBuilder(".json(").append(key).append(")"))
                .also { dialog.tag  = detail }
            }
        }else if(btnType.text.toString() == "H"){
            dialog.listener = object : ElementToolDialog.ElementToolListener {
                override fun onComplete(code: String) {
                    selectedItem?.vtype = ENode.c_e2
                    selectedItem?.value = code
                }

                override fun onAddParent() {
                    // Climbs the tree while a parent node exists; once the tree root is reached,
                    // it asks the page for the parent frame instead.
                    val parent = (dialog.tag as TreeItemDetail?)?.parent
                    if (parent != null) {
                        dialog.tag = parent
                        currentSelector = "${SelectorEscaper.escape(parent.title.toString())} > $currentSelector"
                        val newSelector = buildSelector(currentSelector)
                        dialog.inputEdit!!.setText(newSelector)
                        return
                    }
                    moveToParentFrame()
                }
            }
            // Joins escaped titles from root to node, so span under div under body gives body >
            // div > span if escaping leaves them unchanged.
            if (showAll) {
                var td = detail
                currentSelector = ""
                val leveledSelector = StringBuilder()
                while(td != null) {
                    if(leveledSelector.isNotEmpty()){
                        leveledSelector.insert(0," > ")
                    }
                    val parentTitle = SelectorEscaper.escape(td.title.toString())
                    leveledSelector.insert(0,parentTitle)
                    td = td.parent
                }
                currentSelector = leveledSelector.toString()
            } else {
                // detail must be non-null when showAll is false.
                val title = detail!!.title.toString()
                currentSelector = SelectorEscaper.escape(title)
                // 检查title是否为空
                if (isNullOrEmpty(currentSelector)) {
                    // 尝试获取parent并使用其title
                    val parent = detail.parent
                    // An element whose escaped title is empty falls back to its parent; with no
                    // parent, the dialog is dismissed and nothing is shown.
                    dialog.tag = parent
                    if(parent == null) {
                        App.toast("当前元素无法标记")
                        dialog.dialog?.dismiss()
                        return
                    } else kotlin.run {
                        currentSelector = SelectorEscaper.escape(parent.title.toString())
                    }
                } else {
                    // 如果title存在，则继续使用当前元素
                    dialog.tag = detail
                }
            }
            StringBuilder(buildSelector(currentSelector))
        } else return

        dialog.show(v.toString())
    }

    fun moveToParentFrame() {
        // A null slot 3 means there is no parent left, so the user is told the body has been
        // reached.
        if(selectors[3] == null) {
            App.toast("已经是body")
            return
        }
        // The slot is cleared before the script runs, so a further move needs a newly reported
        // parent.
        selectors[3] = null
        mWeb.evaluateJavascript("m_to_parent()")
    }

    fun showUrlInput(url:String?) {
        DialogUtils2.showSingleLineInput(App.getString2(R.string.地址),App.getString2(R.string.地址), url ?: "") {
             setUrl(it as String?)
        }
    }

    /**
     * An empty or null entry reopens the input with an empty address instead of loading.
     */
    fun setUrl(url: String?) {
        if (url != null && url.length != 0) {
            mWeb.loadUrl(url)
            return
        }
        showUrlInput("")
    }

    var lastTime = 0L
    /**
     * When true, the ttItem click does nothing.
     */
    var treeMode = false
}
