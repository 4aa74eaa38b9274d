/*
 * A view that builds a reference to a Jian code element one step at a time. The top row, listCur,
 * holds the path of picked items after a fixed root item. The tag list, listTag, offers what can
 * be picked under the last item in that path. setup resets the view and fills the list from the
 * class data. Each tag pick goes through onItemPicked, which adds the item to the path and then
 * either calls showItem to list its members or open an editor in framePar, or calls commit. commit
 * turns the path into one node, such as a dotted name, and passes it to listener.onSelected.
 */
package app.jian.dialog

import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.EonEditListView
import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.renroto.JianEval
import app.dispatch.ActionCallback
import app.fragment.ButtonDialogFragment
import app.action4.EditorNodeUtils
import app.jian.parse.Parser2
import app.list.DataItem
import app.ui.widget.LeiNodeView
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.EKEY
import cn.obsavan.extend.studio.coder.editor.token.JianChildFun
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ImageUtils
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeRevealCallback
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import java.util.Objects

/**
 * Several paths use listener!! and editorContext()!!, so the listener must be set before parameter
 * forms, EON editing, child functions, imports or type resolution are reached.
 */
class VarSelectDialog(context: Context) : FrameLayout(context) {
    /**
     * Receives the finished node through onSelected and closes the view through complete; it also
     * supplies the editor context that import lookups and editors need.
     */
    var listener: VarSelectListener? = null
    /**
     * Set by setup. fillList branches on values 0 to 6: 0, 1 and 2 add root keywords; 3, 4 and 5
     * filter members by whether their type resolves; 6 offers types to pick.
     */
    var contentType = 0
    /**
     * An editor sets this so the confirm button runs it instead of commit; a true result closes
     * the view. setup and showItem clear it.
     */
    var onClickContinue: (() -> Boolean)? = null
    /**
     * The class data given to setup. fillList lists it again when the path is cut back to the
     * root, and handleNode builds items against it; it stays null until setup runs.
     */
    var nJianData: LeiNode? = null

    /**
     * These values go only in the type field of the two fixed root entries that fillList adds; the
     * tag click listener uses them to route those entries away from onItemPicked.
     */
    val KEYTYPE_CODEFUN = -11
    val KEYTYPE_SELFILE = -12
    /**
     * Keywords that open an input editor or a symbol list. onItemPicked always goes on to showItem
     * for them, and fillList drops IMPORT nodes with these names.
     */
    val FUNKEYS: List<String> = listOf("符号", "文本", "简(E3)", "JS", "EON", "数值")

    lateinit var ttName: TextView
    lateinit var listCur: ListView
    lateinit var listTag: TagListView
    lateinit var ttNoData: TextView
    lateinit var framePar: FrameLayout
    lateinit var btnParContinue: TextView
    lateinit var btnOn: TextView

    init {
        // The layout must be inflated into this view first, because every findViewById below
        // searches it.
        View.inflate(context, R.layout.kr_jian_dialog_sel_var, this)

        ttName = findViewById(R.id.ttName)
        listCur = findViewById(R.id.listCur)
        listTag = findViewById(R.id.listTag)
        ttNoData = findViewById(R.id.ttNoData)
        framePar = findViewById(R.id.framePar)
        btnParContinue = findViewById(R.id.btnContinue)
        btnOn = findViewById(R.id.btnOn)

        //当前路径列表
        listCur.bindList(
            R.layout.kr_jian_tag_item_cur,
            1,
            true

        )
        //标签列表
        listTag.initStyle(R.layout.kr_jian_tag_item)

        // The parameter area, the extra button and the empty-list message stay hidden until
        // showItem, showInputEditor or fillList turn them on.
        btnParContinue.visibility = View.GONE
        ttNoData.visibility = View.GONE
        framePar.visibility = View.GONE

        // Tapping a path item cuts the path back to it. For example, with the path [类, a, b],
        // tapping position 1 removes b and shows a's members. Tapping position 0 shows the root
        // item, which has no node or type and so lists nothing; fillList then refills the root.
        listCur.nAdapter?.setOnItemClickListener { _, _, position ->
            // 点击路径中的节点，回退到该节点
            while (listCur.list.size > position + 1) listCur.list.removeAt(listCur.list.size - 1)
            listCur.nAdapter?.notifyDataSetChanged()
            showItem(position)
            if (position == 0) fillList(null, null, nJianData, false)
        }

        listTag.setOnItemClickListener { v, _, data ->
            // The fixed root entries carry no node: 核心库 opens the function list, 选择文件 the file picker.
            if (data.type == KEYTYPE_CODEFUN) {
                val help = HelpPanel(context)
                val sheet = ButtonDialogFragment.create(false)
                sheet.onCreateCompleteEvent = androidx.compose.foundation.text.input.internal.selection.f(sheet, 4, help, io.ktor.util.d(help, this@VarSelectDialog, 1))
                App.withActivity(ActionCallback(sheet, 11))
            } else if (data.type == KEYTYPE_SELFILE) {
                // The picked file path becomes a StrNode item built against an empty LeiNode.
                // Because it is neither continued nor typed, onItemPicked commits it at once and
                // sends the StrNode to the listener.
                listener?.editorContext()?.selectFile(DisplayUtils.getScreenX(v), DisplayUtils.getScreenY(v), "", true) { onItemPicked(buildItem(StrNode(it), LeiNode())) }
            } else onItemPicked(data as VarItem)
        }
        // If no editor has set onClickContinue, this falls back to commit. A false result, for
        // example when only the root is in the path, leaves the view open.
        btnOn.setOnClickListener {
            val action = onClickContinue
            val done = if (action != null) action() else commit()
            if (done) listener?.complete()
        }
        // Closes the view without sending any selection.
        findViewById<View>(R.id.btnUn).setOnClickListener {
            listener?.complete()
        }
    }

    /**
     * 以类数据和内容类型初始化选择列表
     */
    @SuppressLint("SetTextI18n")
    fun setup(data: LeiNode, type: Int) {
        // Clears any editor left over from an earlier use, in the same way showItem does.
        framePar.removeAllViews()
        framePar.visibility = GONE
        onClickContinue = null
        btnParContinue.visibility = GONE

        ImageUtils.hideKeyboardFromView(this)
        // The title shows the content type number, posted to the UI thread.
        ThreadUtils.runOnUiThread { ttName.text = "$type" }

        contentType = type
        nJianData = data
        listCur.clearItems()
        // Index 0 of the path is always this root item. Real picks start at index 1, which is why
        // buildPath and commit skip index 0, and why fillList only adds root entries while the
        // size is 1.
        val root = VarItem()
        root.setName("类")
        listCur.addItem(root)
        // The path row stays hidden while it holds only the root; showItem shows it again once the
        // size is above 1.
        listCur.visibility = GONE
        fillList(null, null, data, false)
    }

    /**
     * 输入框输入 点击输入框的内容转换为token显示
     */
    fun parseInput(msg: String?) {
        // Empty input is ignored.
        if (msg.isNullOrEmpty()) return
        try {
            val eJ2 = Parser2.Compiler.parse(msg, false)
            //必须只有一行代码
            if (eJ2.nodes.size != 1) return
            val obj2Node = eJ2.nodes[0]
            handleNode(obj2Node)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 处理来自输入框的token
     */
    fun handleNode(node: Node) {
        // An Obj2Node is added to the path and its members are shown. If no class data is set, no
        // item is added and showItem shows the item that was already last.
        when (node) {
            is Obj2Node -> {
                val jianData = nJianData
                if (jianData != null) {
                    val a = buildItem(node, jianData)
                    listCur.addItem(a)
                }
                showItem(listCur.list.size - 1)
            }
            is SymbolNode -> {
                // A typed symbol is replaced by the 符号 keyword. Because 符号 is in FUNKEYS,
                // onItemPicked continues, and showItem lists the symbol choices.
                val a = VarItem()
                a.node = EKEY("符号")
                a.setName("符号")
                onItemPicked(a)
            }
            else -> {
                val jianData = nJianData
                if (jianData != null) {
                    val a = buildItem(node, jianData)
                    listCur.addItem(a)
                    showItem(listCur.list.size - 1)
                }
            }
        }
    }

    /**
     * 选择一个项目
     */
    fun onItemPicked(a: VarItem) {
        // Decides between listing a pick's members and committing it straight away. This rests on
        // the node kind and on whether its type resolves to a class.
        val d = a.node
        if (d is NFunNode) {
            //函数
            a.parentFun = d
            val g = GFunNode()
            g.name = d.name
            g.type = d.type
            a.node = g
            listCur.addItem(a)
            showItem(listCur.list.size - 1)
            return
        }
        // 有明确类型的变量或输入命令时继续展开，否则看类型能否解析
        var shouldContinue = false
        // The declared variable is swapped for a VarNode reference, and commit later renames it to
        // the full path. An untyped variable only continues if its parType, 通用 from createItem,
        // resolves.
        if (d is NVarNode) {
            //变量
            val e = VarNode(d.name, 0)
            e.type = (a.node as NVarNode).type
            a.node = e
            if (e.type != null) shouldContinue = true
        } else if (d is EKEY) {
            if (d.name in FUNKEYS) shouldContinue = true
        }

        listCur.addItem(a)
        // Example: picking BooleanNode(true) gives no parType, so it is committed at once and the
        // listener gets the boolean node with no parent.
        if (!shouldContinue && !isResolvable(a.parType)) {
            commit()
            listener?.complete()
            return
        }

        //显示子项目
        showItem(listCur.list.size - 1)
    }

    /**
     * 显示某一项目下属
     */
    fun showItem(index: Int) {
        //移除参数view
        framePar.removeAllViews()
        // Every call starts from an empty parameter area, so an editor from the previous item
        // never stays on screen.
        framePar.visibility = GONE
        onClickContinue = null
        btnParContinue.visibility = GONE

        ImageUtils.hideKeyboardFromView(this)

        val a = listCur.getItem(index) as VarItem
        listTag.clear()
        // The path row is shown only when there is something past the root.
        listCur.visibility = if (listCur.list.size > 1) VISIBLE else GONE

        val node = a.node
        var parType: ParTypeNode? = a.parType
        if (node is GFunNode) {
            // A call's own return type takes precedence over the type stored on the item.
            parType = node.type ?: a.parType
            val parentFun = a.parentFun
            if (parentFun is NFunNode) {
                if (parentFun.pars.size > 0) {
                    //有参数 function 获取function ，显示子view 选择子view启用 nodedataview
                    val listView = LeiNodeView(context, nJianData!!, listener!!.editorContext())
                    framePar.addView(listView)
                    framePar.visibility = VISIBLE

                    val nodeObj = a.node as GFunNode
                    listView.removeAllViews()
                    listView.nObj = nodeObj
                    // Copying the declared return type makes the return-type line below and later
                    // member lookups use the declaration's type.
                    nodeObj.type = parentFun.type
                    // 在这里进行一次 func 参数输入
                    // 增加返回类型
                    run {
                        // This return-type line is always the first child of listView, so
                        // parameter rows start at child index 1.
                        val returnTextView = TextView(listView.context)

                        returnTextView.minHeight = DisplayUtils.dpToPx(35)
                        returnTextView.setTextColor(JianViewUtils.msgColor)
                        returnTextView.setPadding(DisplayUtils.dpToPx(10), 0, 0, DisplayUtils.dpToPx(1))
                        returnTextView.textSize = 14f
                        returnTextView.gravity = Gravity.CENTER_VERTICAL

                        listView.addView(returnTextView)

                        val returnType = nodeObj.type

                        if (returnType != null) returnTextView.text = "返回：" + returnType.toStr(0)
                        else returnTextView.text = "无返回"
                    }

                    // Adds one row per declared parameter, each bound to a new empty ENodes.
                    for (par in parentFun.pars) {
                        val name = par.name

                        val view = View.inflate(listView.context, R.layout.kr_jian_openview_jiantagcontent, null)
                        val n = view.findViewById<TextView>(R.id.name)
                        val v = view.findViewById<JianNodeDataView>(R.id.value)

                        n.text = "$name："
                        n.setOnClickListener { }
                        v.resetLayoutSpacing()
                        val eNodes = ENodes()
                        v.bindData(eNodes, listView.listener, listView.jianData, { })

                        listView.addView(view)
                    }

                    // 填入已有的参数值
                    var i = 0
                    for (par in nodeObj.pars) {
                        i++
                        if (listView.childCount > i) {
                            val vv = listView.getChildAt(i).findViewById<View>(R.id.value)
                            if (vv is JianNodeDataView) {
                                if (par is ENodes) {
                                    vv.loadData(par)
                                } else {
                                    val eNodes = ENodes()
                                    eNodes.datas.add(par)
                                    vv.loadData(eNodes)
                                }
                            }
                        }
                    }

                    // Confirming the form commits the call as it stands in the path.
                    onClickContinue = {
                        // 参数输入完成后提交
                        commit()
                    }

                    // If the return type resolves to a class, 继续 lists that class's members under
                    // the call. It does this without adding a path item, so confirming still
                    // commits the call.
                    val classData = resolveClass(parentFun.type)
                    if (classData != null) {
                        btnParContinue.text = "继续"
                        btnParContinue.visibility = VISIBLE
                        btnParContinue.setOnClickListener {
                            fillList(node, null, classData, false)
                        }
                    } else {
                        btnParContinue.visibility = GONE
                    }
                    // Returning here skips the member listing at the end of the method.
                    return
                } else {
                    //无参数, 解析返回值。
                    parType = parentFun.type ?: parType
                }
            }
        } else if (node is EKEY) {
            // Keyword items are matched by their shown name.
            when (a.getName2()) {
                "简(E3)" -> {
                    // Both code kinds open a text editor for an empty ECode of that kind.
                    showInputEditor(ECode(ECode.TYPE_E3, ""))
                    return
                }
                "JS" -> {
                    showInputEditor(ECode(ECode.TYPE_JS, ""))
                    return
                }
                "EON" -> {
                    // EON opens a list editor of entries. Confirm goes through commit, which reads
                    // the editor back from framePar.
                    val e = EonEditListView(Objects.requireNonNull(context), null)
                    val list = e.list
                    e.initSingleColumn(EonEditListView.EonEditAdapter(R.layout.kr_jian_dialog_sel_var_eon_edit_item, list))
                    val adapter = e.nAdapter
                    if (adapter != null) {
                        adapter.setOnItemChildClickListener { _, view, position ->
                            // 上移、下移、删除
                            val items = e.list
                            when (view.id) {
                                R.id.btnDelete -> items.removeAt(position)
                                R.id.btnUp -> if (position > 0) {
                                    val item = items.removeAt(position)
                                    items.add(position - 1, item)
                                }
                                R.id.btnDown -> if (position < items.size - 1) {
                                    val item = items.removeAt(position)
                                    items.add(position + 1, item)
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                        adapter.childClickIds = intArrayOf(R.id.btnUp, R.id.btnDown, R.id.btnDelete, R.id.ttName, R.id.ttValue)
                    }

                    // Swiping a row reveals actions, using the widths 120 dp and 60 dp given here.
                    val touchCallback = SwipeRevealCallback(
                        e.nAdapter as EonEditListView.EonEditAdapter,
                        DisplayUtils.dpToPx(120),
                        DisplayUtils.dpToPx(60)
                    )
                    ItemTouchHelper(touchCallback).attachToRecyclerView(e)

                    framePar.visibility = VISIBLE
                    framePar.removeAllViews()
                    framePar.addView(e)

                    // The editor needs the listener's editor context, and both are dereferenced
                    // with !!.
                    e.jianContext = listener!!.editorContext()!!
                    e.re()

                    // The extra button is reused to add a row. onClickContinue stays null, so
                    // confirm runs commit.
                    btnParContinue.text = "添加"
                    btnParContinue.visibility = VISIBLE
                    btnParContinue.setOnClickListener {
                        e.addItem(DataItem())
                    }
                    (e.layoutParams as ViewGroup.MarginLayoutParams).run {
                        topMargin = DisplayUtils.dpToPx(10)
                        bottomMargin = DisplayUtils.dpToPx(10)
                    }

                    // The editor starts with one empty row.
                    e.addItem(DataItem())
                    return
                }
                "数字", "数值" -> {
                    showInputEditor(NumNode(0))
                    return
                }
                "文本" -> {
                    showInputEditor(StrNode(""))
                    return
                }
                "符号" -> {
                    // Symbols are offered as a list, with allowSymbol set so fillList keeps them.
                    // A picked symbol has no type, so onItemPicked commits it directly.
                    val nodes = J2Node()
                    val symbols = listOf<String>("=", "+", "-", "×", "÷", "%", "!", "<", ">", ".", "(", ")", "[", "]", "==", "<=", ">=")
                    for (s in symbols) nodes.nodes.add(SymbolNode(s))
                    fillList(node, nodes, null, true)
                }
            }
        } else if (node is ECode || node is NumNode || node is StrNode) {
            // A literal already in the path reopens the editor with its current value.
            showInputEditor(a.node!!)
            return
        } else if (node is JianChildFun) {
            // A child function gets a form with an editor for its parameters and one for its body,
            // both bound to the editor context's class data.
            val v = View.inflate(context, R.layout.kr_jian_objsel_childfun, null)

            val par = v.findViewById<View>(R.id.par) as JianNodeDataView
            val jv = v.findViewById<View>(R.id.jianView) as JianERView

            val ctx = listener!!.editorContext()!!

            val nodes = ENodes(node.pars)

            par.bindData(nodes, ctx, ctx.buildLeiNode(), { })

            jv.bindData(node.stat, ctx, ctx.buildLeiNode())

            framePar.visibility = VISIBLE
            framePar.removeAllViews()
            framePar.addView(v)

            jv.up = true
            // Confirming sends the child function node itself, with no parent.
            onClickContinue = {
                listener?.onSelected(node, null)
                true
            }
        } else if (node is VarNode) {
            parType = node.type ?: a.parType
        } else if (node is IMPORT) {
            // An import lists the members of the class it resolves to. If it does not resolve, the
            // list has nothing past the root entries.
            val factory = EditorNodeUtils.factory
            fillList(node, null, factory.resolveImport(node, listener!!), false)
        } else if (parType != null) {
            parType.name
        }

        // Any item whose type resolves to a class has that class's members listed. Otherwise
        // listTag stays cleared.
        if (parType != null) {
            val c = resolveClass(parType)
            if (c != null) {
                fillList(node, null, c, false)
            }
        }
    }

    /**
     * 填充列表
     */
    fun fillList(aNode: Any?, j2Node: J2Node?, leiNode: LeiNode?, allowSymbol: Boolean) {
        // 收集数据
        val datas = mutableListOf<Node>()

        // The root-only keywords depend on contentType: 1 adds 创建功能, 执行事件 and 引用类; 0 and 1 add
        // statement keywords, booleans and FUNKEYS; 2 adds booleans, FUNKEYS and a shorter keyword
        // set.
        if (listCur.list.size == 1) {
            if (contentType == 1) {
                for (v in listOf("创建功能", "执行事件", "引用类")) {
                    datas.add(EKEY(v))
                }
            }
            if (contentType == 1 || contentType == 0) {
                for (v in listOf("创建变量", "循环", "判断", "如果真", "返回", "跳出循环", "注释", "布局")) {
                    datas.add(EKEY(v))
                }
                datas.add(BooleanNode(true))
                datas.add(BooleanNode(false))

                //在顶级位置时显示输入命令方法
                for (v in FUNKEYS) {
                    datas.add(EKEY(v))
                }
            } else if (contentType == 2) {
                datas.add(BooleanNode(true))
                datas.add(BooleanNode(false))
                for (v in FUNKEYS) {
                    datas.add(EKEY(v))
                }
                for (v in listOf("循环", "判断", "如果真", "布局")) {
                    datas.add(EKEY(v))
                }
            }
        }

        // Types 0 to 2 list everything. Types 3 to 5 filter members by whether their type resolves
        // and order them differently. Type 6 lists only types.
        when (contentType) {
            0, 1, 2 -> {
                if (j2Node != null) {
                    for (node in j2Node.nodes) {
                        if (node is NVarNode) {
                            datas.add(node)
                        } else if (node is NFunNode) {
                            datas.add(node)
                        } else if (node is IMPORT) {
                            // Imports named by FUNKEYS, or 视图 or 页面, are left out because the
                            // keywords already cover them.
                            if (node.name in FUNKEYS) continue
                            if (node.name in listOf("视图", "页面")) continue
                            datas.add(node)
                        } else if (node is SymbolNode && allowSymbol) {
                            datas.add(node)
                        }
                    }
                }
                if (leiNode != null) {
                    for (node in leiNode.vars) {
                        datas.add(node)
                    }
                }
                if (leiNode != null) {
                    for (node in leiNode.funs) {
                        datas.add(node)
                    }
                }
                // aNode is null only when the class itself is listed, from setup or from tapping
                // the root. Only then are the editor's imports added, minus the names listed here.
                if (aNode == null) {
                    val imports = listener?.editorContext()?.buildLeiNode()?.imports
                    if (imports != null) {
                        for (node in imports) {
                            if (node.name in listOf("EON", "逻辑", "数值", "文本", "视图", "页面")) continue
                            else datas.add(node)
                        }
                    }
                }
            }
            3 -> {
                // Type 3 keeps every variable but only functions whose return type resolves, with
                // variables before functions.
                val vars = mutableListOf<Node>()
                val funs = mutableListOf<Node>()
                if (j2Node != null) {
                    for (node in j2Node.nodes) {
                        if (node is NVarNode) {
                            vars.add(node)
                        } else if (node is NFunNode && isResolvable(node.type)) {
                            funs.add(node)
                        }
                    }
                }
                if (leiNode != null) {
                    vars.addAll(leiNode.vars)
                }
                if (leiNode != null) {
                    for (node in leiNode.funs) {
                        if (isResolvable(node.type)) funs.add(node)
                    }
                }
                datas.addAll(vars)
                datas.addAll(funs)
            }
            4 -> {
                // Type 4 is the reverse: it keeps every function but only variables whose type
                // resolves, with functions first.
                val vars = mutableListOf<Node>()
                val funs = mutableListOf<Node>()
                if (j2Node != null) {
                    for (node in j2Node.nodes) {
                        if (node is NVarNode && isResolvable(node.type)) {
                            vars.add(node)
                        } else if (node is NFunNode) {
                            funs.add(node)
                        }
                    }
                }
                if (leiNode != null) {
                    for (node in leiNode.vars) {
                        if (isResolvable(node.type)) vars.add(node)
                    }
                }
                if (leiNode != null) {
                    funs.addAll(leiNode.funs)
                }
                datas.addAll(funs)
                datas.addAll(vars)
            }
            5 -> {
                // Type 5 keeps only resolvable variables and functions, and adds the class's
                // events. Order is events, then functions, then variables.
                val vars = mutableListOf<Node>()
                val funs = mutableListOf<Node>()
                if (j2Node != null) {
                    for (node in j2Node.nodes) {
                        if (node is NVarNode && isResolvable(node.type)) {
                            vars.add(node)
                        } else if (node is NFunNode && isResolvable(node.type)) {
                            funs.add(node)
                        }
                    }
                }
                if (leiNode != null) {
                    for (node in leiNode.vars) {
                        if (isResolvable(node.type)) vars.add(node)
                    }
                }
                if (leiNode != null) {
                    for (node in leiNode.funs) {
                        if (isResolvable(node.type)) funs.add(node)
                    }
                }
                if (leiNode != null) {
                    val events = leiNode.event
                    if (events != null) datas.addAll(events)
                }
                datas.addAll(funs)
                datas.addAll(vars)
            }
            6 -> {
                // Type 6 is a type picker: each editor import that resolves, plus the generic type
                // 通用.
                val imports = listener?.editorContext()?.buildLeiNode()?.imports
                if (imports != null) {
                    for (node in imports) {
                        val factory = EditorNodeUtils.factory
                        if (factory.resolveImport(node, listener!!) != null) {
                            datas.add(node)
                        }
                    }
                }
                val s = ParTypeNode("通用")
                datas.add(s)
            }
        }

        // 转 item
        val items = ArrayList<DataItem>()
        // For types 0, 1, 2 and 4 at the root, the two fixed entries come before everything else.
        // Their red names set them apart from the others.
        if (listCur.list.size == 1) {
            if (contentType == 4
                || contentType == 1
                || contentType == 0
                || contentType == 2
            ) {
                val names = listOf("核心库", "选择文件")
                val types = listOf(KEYTYPE_CODEFUN, KEYTYPE_SELFILE)
                for (i in names.indices) {
                    val a = VarItem()
                    a.setName(names[i])
                    a.type = types[i]
                    a.putValue("nameColor", ColorUtils.getColor(R.color.red))
                    items.add(a)
                }
            }
        }
        // Nodes that createItem cannot show, such as unresolved imports or unhandled node kinds,
        // are dropped.
        for (data in datas) {
            val item = createItem(data, leiNode)
            if (item != null) items.add(item)
        }
        // 绑定
        listTag.clear()
        listTag.addTags(items)
        // The empty message appears when nothing is left, including when not even fixed entries
        // were added.
        ttNoData.visibility = if (listTag.getList().isEmpty()) VISIBLE else GONE
    }

    /**
     * 创建一个 item
     */
    fun createItem(d: Node, leiNode: LeiNode?): VarItem? {
        // Turns one node into a tag item with a colour per kind. For variables, functions and some
        // imports it also sets the type that decides whether the item can be expanded.
        if (d is EKEY) {
            val a = VarItem()
            a.setName(d.name)
            a.putValue("nameColor", ColorUtils.getColor(R.color.name))
            a.node = d
            return a
        }
        if (d is NVarNode) {
            // 变量
            val a = VarItem()
            a.putValue("nameColor", ColorUtils.getColor(R.color.varName))
            a.setName(d.name)
            val type = d.type
            // An untyped variable, or one typed 通用, gets the type 通用. The new ParTypeNode carries
            // only the name, so resolveClass looks it up through the imports.
            if (type != null && type.name != "通用") {
                a.setParType(ParTypeNode(type.name))
            } else {
                a.setParType(ParTypeNode("通用"))
            }
            a.node = d
            return a
        } else if (d is ParTypeNode) {
            val a = VarItem()
            a.setName(d.name)
            a.putValue("nameColor", ColorUtils.getColor(R.color.parType))
            a.node = d
            return a
        } else if (d is IMPORT) {
            val a = VarItem()
            val factory = EditorNodeUtils.factory
            val funi = factory.resolveImport(d, listener!!)
            // An import that does not resolve shows a message and yields no item.
            if (funi == null) {
                DiaUtils.showText("echo:" + "未知引用类 ${d.name}")
                return null
            }
            // In the type picker, the ParTypeNode carries the resolved class in classData, so
            // resolveClass returns it without a second lookup. The name falls back to the data
            // type string when empty.
            if (contentType == 6) {
                val cn = d.name
                a.setName(cn.ifEmpty { funi.toDataTypeStr() })
                a.putValue("nameColor", ColorUtils.getColor(R.color.parType))
                val pt = ParTypeNode(d.name)
                pt.classData = funi
                a.node = pt
                return a
            }
            // 引用类作为构造函数显示
            val fn = NFunNode()
            fn.name = d.name
            fn.type = ParTypeNode(d.name)
            fn.pars.addAll(funi.pars)
            return createItem(fn, leiNode)
        } else if (d is NFunNode) {
            // 函数
            val a = VarItem()
            a.setName(nodeLabel(d, leiNode))
            a.putValue("nameColor", ColorUtils.getColor(R.color.funName))
            // The return type name is mapped through dataTypeForm when present. For example, if
            // dataTypeForm maps T to 文本, a function returning T gets the type 文本. An untyped
            // function gets an empty type name.
            var cc = d.type?.name ?: ""
            if (leiNode != null && leiNode.dataTypeForm.containsKey(cc)) {
                val nc = leiNode.dataTypeForm[cc]
                if (nc != null) cc = nc
            }
            a.setParType(ParTypeNode(cc))
            a.node = d
            return a
        } else if (d is NEventNode) {
            // 事件
            val a = VarItem()

            a.putValue("nameColor", ColorUtils.getColor(R.color.funName))
            a.setName(nodeLabel(d, null))
            a.node = d
            return a
        } else if (d is BooleanNode) {
            val a = VarItem()
            a.putValue("nameColor", JianViewUtils.keyColor)
            a.setName(d.toStr(0))
            a.node = d
            return a
        } else if (d is NumNode) {
            val a = VarItem()
            a.putValue("nameColor", ColorUtils.getColor(R.color.tNum))
            a.setName(d.toStr(0))
            a.node = d
            return a
        } else if (d is SymbolNode) {
            val a = VarItem()
            a.putValue("nameColor", JianViewUtils.keyColor)
            a.setName(d.toStr(0))
            a.node = d
            return a
        }
        // Any other node kind has no item and is dropped by fillList.
        return null
    }

    /**
     * 构造一个 VarItem，尝试绑定 parentFun / parType
     */
    fun buildItem(node: Node, leiNode: LeiNode): VarItem {
        // Builds a path item for a typed-in node. It links a variable or call to its declaration
        // so that showItem and commit can treat it like a picked one.
        val a = VarItem()
        a.setName(nodeLabel(node, leiNode))
        a.node = node
        if (node is VarNode) {
            // The first class variable with the same name supplies parentFun and the type; the
            // null check keeps later matches from replacing it.
            for (n in leiNode.vars) {
                if (n.name == node.name && a.parentFun == null) {
                    a.parentFun = n
                    a.setParType(n.type)
                }
            }
            // If no class variable matches, an editor import with the same name is used. Each
            // resolvable match overwrites the last one, so the last such import wins.
            if (a.parentFun == null) {
                val imports = listener?.editorContext()?.buildLeiNode()?.imports
                if (imports != null) {
                    for (tmp in imports) {
                        if (tmp.name == node.name) {
                            val factory = EditorNodeUtils.factory
                            val funi = factory.resolveImport(tmp, listener!!)
                            if (funi != null) {
                                a.parentFun = tmp
                                a.setParType(ParTypeNode(tmp.name))
                            }
                        }
                    }
                }
            }
        } else if (node is GFunNode) {
            var temp: NFunNode? = null
            // A declaration with the same parameter count sets parentFun and the type. continue
            // skips the fallback, and with no break a later exact match overrides an earlier one.
            for (node2 in leiNode.funs) {
                if (node2.name == node.name) {
                    if (node2.pars.size == node.pars.size) {
                        a.parentFun = node2
                        a.setParType(node2.type)
                        continue
                    }
                    // 参数数量不符时记下备用函数
                    if (node.pars.size == 0 || temp == null) temp = node2
                }
            }
            // The fallback sets only parentFun, not the type. Example: a call f() against f(a) and
            // then f(a,b) takes f(a,b), because a call with no arguments replaces the fallback on
            // every match. A call f(x) against f() and then f(x,y) keeps f(), the first mismatch.
            if (a.parentFun == null) {
                a.parentFun = temp
            }
        }

        return a
    }

    /**
     * 检查给定类型是否可以解析为可展开的类定义
     */
    fun isResolvable(pt: ParTypeNode?): Boolean = pt != null && resolveClass(pt) != null

    /**
     * 解析类定义
     */
    fun resolveClass(pt: ParTypeNode?): LeiNode? {
        // Finds the class a type refers to. Without a type, or without a listener and editor
        // context, the result is null.
        if (pt == null) return null
        // 1. 优先使用 ParTypeNode 携带的 classData
        if (pt.classData != null) return pt.classData
        // 2. 按导入列表查找
        val leiNode = listener?.editorContext()?.buildLeiNode() ?: return null
        if (pt.classData != null) return pt.classData
        // The first import whose name equals the type name decides the result, even when that
        // import does not resolve.
        for (imp in leiNode.imports) {
            if (imp.name == pt.name) {
                val factory = EditorNodeUtils.factory
                val funi = factory.resolveImport(imp, listener!!)
                if (funi != null) {
                    // 如果有数据类型信息，将其传播到LeiNode中
                    val dataTypePars = funi.dataTypePars
                    // When the type's generic arguments match the class's data type parameters in
                    // count, each one is applied by index to the resolved LeiNode. For example,
                    // fans [文本] against one parameter calls setDataType(0, "文本"). Each entry of
                    // fans is cast to String.
                    if (dataTypePars != null && pt.fans.size == dataTypePars.size) {
                        for (i in pt.fans.indices) {
                            funi.setDataType(i, pt.fans[i] as String)
                        }
                    }
                }
                return funi
            }
        }
        return null
    }

    /**
     * 构建当前路径字符串（如 a.b.c）
     */
    fun buildPath(): String {
        // Joins the shown names of the path items after the root with dots. For example, [类, a, b]
        // gives "a.b", and a path with only the root gives an empty string.
        val sb = StringBuilder()
        for (i in 1 until listCur.list.size) {
            val a = listCur.getItem(i) as VarItem
            sb.append(pathName(a)).append(".")
        }
        if (sb.endsWith(".")) sb.delete(sb.length - 1, sb.length)
        return sb.toString()
    }

    /** A called function is written as a call, f(a,b), without the return type its node carries. */
    fun pathName(a: VarItem): String { val n = a.node; return if (n is GFunNode) n.name + n.pars.joinToString(",", "(", ")") else a.getName2() }

    /**
     * 构建节点标签文本
     */
    fun nodeLabel(funNode: Node, leiNode: LeiNode?): String {
        // Builds an item's label. A function shows its parameter types, with untyped ones as 通用
        // and names mapped through dataTypeForm. For example, f with parameters x:文本 and an
        // untyped y is shown as "f(文本,通用)".
        if (funNode is NFunNode) {
            var s = ""
            for (par in funNode.pars) {
                var typeName = par.type?.name ?: "通用"
                if (leiNode != null && leiNode.dataTypeForm.containsKey(typeName)) {
                    val nc = leiNode.dataTypeForm[typeName]
                    if (nc != null) typeName = nc
                }
                s += typeName + ","
            }
            s = if (s.endsWith(",")) s.substring(0, s.length - 1) else s
            return funNode.name + "(" + s + ")"
        }
        if (funNode is GFunNode) {
            return funNode.toStr(0)
        }
        // An event shows each parameter's name and any type other than 通用. A parameter without a
        // name shows its type's toString instead. Example: e with a:数值 and an untyped b is shown
        // as "e{a:数值,b ->..}".
        if (funNode is NEventNode) {
            var s = ""
            for (par in funNode.pars) {
                s += par.name
                if (par.name.isEmpty()) {
                    s += par.type.toString()
                } else if (par.type != null && par.type!!.name != "通用") {
                    s += ":" + par.type?.name
                }
                s += ","
            }
            s = if (s.endsWith(",")) s.substring(0, s.length - 1) else s
            return funNode.name + "{" + s + " ->..}"
        }
        if (funNode is NVarNode) {
            return funNode.name
        }

        // Code blocks are labelled by their type string, and an unknown type reads 文本.
        if (funNode is ECode) {
            return when (funNode.type) {
                "'" -> "E3"
                "e2" -> "E2"
                "js" -> "JS"
                else -> "文本"
            }
        }
        if (funNode is StrNode) return "文本"
        if (funNode is NumNode) return "数值"

        // An unresolved import shows a message and falls back to its raw name. Otherwise the type
        // picker shows the data type string, and other lists show the constructor string.
        if (funNode is IMPORT) {
            val factory = EditorNodeUtils.factory
            val funi = factory.resolveImport(funNode, listener!!)
            if (funi == null) {
                DiaUtils.showText("echo:" + "数据类型无效 ${funNode.name}")
                return funNode.name
            }
            if (contentType == 6) {
                return funi.toDataTypeStr()
            }
            return funi.toNewStr()
        }
        if (funNode is ParTypeNode) {
            return funNode.toStr(0)
        }

        return funNode.toStr(0)
    }

    /**
     * 选择完成，提交结果
     */
    fun commit(): Boolean {
        // With only the root in the path there is nothing to send, so the result is false and the
        // view stays open.
        if (listCur.list.size == 1) {
            return false
        } else {
            val a = listCur.getItem(listCur.list.size - 1) as VarItem
            val d = a.node
            // A call is renamed in place with the names of the items between the root and itself.
            // For example, [类, obj, f(x)] sends a GFunNode named "obj.f". The declaration is
            // passed along as the parent.
            if (d is GFunNode && a.parentFun is NFunNode) {
                buildPath()
                val node = a.node as GFunNode
                val sb = StringBuilder()
                var i = 1
                while (i < listCur.list.size - 1) {
                    val aa = listCur.getItem(i) as VarItem
                    sb.append(pathName(aa)).append(".")
                    i++
                }
                node.name = sb.append(node.name).toString()

                val l = listener
                if (l != null) {
                    l.onSelected(node, a.parentFun as NFunNode)
                    return true
                }
            } else if (d is VarNode) {
                // A variable reference is renamed in place to the whole path, itself included. For
                // example, [类, a, b] sends a VarNode named "a.b".
                d.name = buildPath()
                val l = listener
                if (l != null) {
                    l.onSelected(d, null)
                    return true
                }
            } else if (d is NEventNode) {
                // An event is copied rather than renamed in place, and the copy gets the path
                // prefix.
                val e = NEventNode()
                e.name = "" + d.name
                e.pars.addAll(d.pars)
                e.type = d.type
                e.j2 = d.j2
                val sb = StringBuilder()
                var i = 1
                while (i < listCur.list.size - 1) {
                    val aa = listCur.getItem(i) as VarItem
                    sb.append(pathName(aa)).append(".")
                    i++
                }
                e.name = sb.append(e.name).toString()

                val l = listener
                if (l != null) {
                    l.onSelected(e, null)
                    return true
                }
            } else if (d is EKEY) {
                val l = listener
                if (l != null) {
                    val name = d.name
                    // EON sends the edited list's value only when framePar holds exactly the EON
                    // editor; otherwise it sends an empty EONNode. Other keywords are made into
                    // nodes by JianEval.createNode.
                    val k: Node = if (name == "EON") {
                        if (framePar.childCount == 1 && framePar.getChildAt(0) is EonEditListView) {
                            (framePar.getChildAt(0) as EonEditListView).get()
                        } else EONNode()
                    } else {
                        JianEval.createNode(name)
                    }
                    l.onSelected(k, null)
                    return true
                }
            } else {
                // An item without a node cannot be sent. Any other node, such as a literal,
                // boolean or symbol, is sent as it is with its parentFun.
                if (d == null) return false
                listener?.onSelected(d, a.parentFun)
            }
        }
        return true
    }

    /**
     * 显示输入框编辑器
     */
    @SuppressLint("NewApi")
    fun showInputEditor(node: Node) {
        // Opens a one-field editor for a literal or a code block, placed in framePar with margins
        // set after it is added, because layoutParams exist only then.
        val v = EditText(context)
        v.textSize = 15f
        v.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5))
        v.setBackgroundResource(R.drawable.bg_x_r5)
        v.minHeight = DisplayUtils.dpToPx(60)

        framePar.visibility = VISIBLE
        framePar.removeAllViews()
        framePar.addView(v)
        (v.layoutParams as FrameLayout.LayoutParams).marginStart = DisplayUtils.dpToPx(10)
        (v.layoutParams as FrameLayout.LayoutParams).marginEnd = DisplayUtils.dpToPx(10)

        // Fills the field from the node's current value. Numbers also get a signed decimal keypad.
        when (node) {
            is NumNode -> {
                v.setText(node.value.toString())
                v.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                v.setTextColor(ColorUtils.getColor(R.color.tNum))
            }
            is ECode -> {
                v.setText(node.value)
            }
            is StrNode -> {
                v.setText(node.value)
                //设置文本颜色
                v.setTextColor(JianViewUtils.tStrColor)
            }
        }
        // On confirm, the text is written back into the node passed in, which is then sent to the
        // listener. A true result lets the confirm button close the view.
        onClickContinue = {
            val text = v.text.toString()
            if (node is NumNode) {
                // Example: "12" stores Int 12, "1.5" stores Double 1.5, and text that is not a
                // number stores 0.
                node.value = text.toIntOrNull() ?: text.toDoubleOrNull() ?: 0
            } else if (node is ECode) {
                node.value = text
            } else if (node is StrNode) {
                node.value = text
            }

            listener?.onSelected(node, null)
            true
        }

        // The soft keyboard opens on the new field right away.
        KeyboardUtils.showSoftInput(v)
    }

    /**
     * 路径列表与标签列表中的数据项
     */
    inner class VarItem : DataItem() {
        /**
         * The element this item stands for. onItemPicked may swap it, a declaration for a GFunNode
         * call or a VarNode reference, and commit may rename it.
         */
        @JvmField
        var node: Node? = null

        /**
         * The declaration behind the item: the NFunNode of a call, or the matching variable or
         * IMPORT of a typed-in variable. commit passes it as the parent.
         */
        @JvmField
        var parentFun: Node? = null

        /**
         * The type whose resolved class showItem lists and isResolvable checks.
         */
        @JvmField
        var parType: ParTypeNode? = null

        fun setParType(pt: ParTypeNode?) {
            this.parType = pt
            // The type name is also stored as the item's "msg" value, or an empty string when
            // there is no type.
            this.putValue("msg", pt?.name ?: "")
        }
    }

}
