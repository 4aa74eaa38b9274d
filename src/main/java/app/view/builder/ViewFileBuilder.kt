/*
 * Converts a stored view definition into a tree of script nodes and writes its text form to
 * "<pathPrefix>view/<sign>.mk". writeViewFile chooses a branch by item.type and fills an EONNode
 * root under keys such as 类型, 源, 属性, 事件, 界面操作 and 数据. Within those branches, buildHostNode turns
 * the item's host into a data-source node, and buildVarNodes splits item.vars into two groups by a
 * leading "@". parseValueNode turns each raw value into an expression, script or string node. Any
 * type without a branch returns before anything is written.
 */
package app.view.builder

import app.renroto.JianEval
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.AppUtils
import cn.obsavan.apps.utils.ItemLookup
import cn.obsavan.extend.studio.qm2.Q2List
import cn.obsavan.extend.studio.qm2.QmouItem
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NodeStr
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no state of its own; the only shared state it touches is JianEval.systemFunction, which
 * parseValueNode fills on first use.
 */
object ViewFileBuilder {

    /**
     * Picks the source node by the host's marker in item.a: "#爬虫" builds a fetch call from the
     * JSON in item.v, "#文本" returns item.v as a literal, and any other marker is returned
     * upper-cased. item.a must be at least one character long, because the last case calls
     * substring(1).
     */
    @JvmStatic
    fun buildHostNode(item: OItem): Node {
        return when {
            // An empty config gives an empty string node rather than a fetch call, so no JSON
            // parse is attempted.
            item.a == "#爬虫" -> {
                if (item.v.isEmpty()) return StrNode("")
                val node = EONNode()
                // Malformed JSON throws from the JSONObject constructor; nothing here catches it,
                // so the exception reaches writeViewFile's caller.
                val json = JSONObject(item.v)

                // A missing "mode" defaults to 1, which gives "OKHTTP"; 2 gives "WEB"; any other
                // number gives "JSOUP".
                val mode = when (AppUtils.getIntOr(json, "mode", 1)) {
                    1 -> "OKHTTP"
                    2 -> "WEB"
                    else -> "JSOUP"
                }
                node.put("模式", StrNode(mode))

                val url = AppUtils.getStringOr(json, "url", "")!!
                node.put("地址", StrNode(url))
                
                val ua = AppUtils.getStringOr(json, "ua", "")!!
                node.put("UA", StrNode(ua))

                val post = AppUtils.getStringOr(json, "post", "")!!
                node.put("POST", StrNode(post))
                
                val code = AppUtils.getStringOr(json, "code", "")!!
                node.put("编码", StrNode(code))
                
                val cookie = AppUtils.getStringOr(json, "cookie", "")!!
                node.put("COOKIE", StrNode(cookie))
                
                val head = AppUtils.getStringOr(json, "head", "")!!
                node.put("协议头", StrNode(head))

                // A missing pn_start or pn_raise is written as -1.
                val pnStart = AppUtils.getIntOr(json, "pn_start", -1)
                node.put("起始", NumNode(pnStart))

                val pnRaise = AppUtils.getIntOr(json, "pn_raise", -1)
                node.put("递增", NumNode(pnRaise))
                
                // The EONNode is interpolated through its toString into the call text, so the
                // result is expression source, not a nested node.
                E3Node("读源码($node)")
            }
            item.a == "#文本" -> {
                StrNode(item.v)
            }
            else -> {
                // For example, "#abc" becomes "#ABC"; upper-casing follows the device's default
                // locale.
                val key = "#${item.a.substring(1).uppercase(Locale.getDefault())}"
                StrNode(key)
            }
        }
    }

    /**
     * Keeps "#…" references unchanged and maps any other name to a file under view/, so "list1"
     * becomes "view/list1.mk". This matches the naming writeViewFile uses for its own output.
     */
    @JvmStatic
    fun toViewPath(path: String): String {
        if (path.startsWith("#")) return path
        return "view/${path}.mk"
    }

    /**
     * Only one leading "@" is removed. The checks then run in order: a chain of method-style calls
     * becomes an E2Node, "js=" followed by code becomes a JsNode of that code, an empty value
     * becomes E2Node(""), and anything else becomes a literal StrNode.
     */
    @JvmStatic
    fun parseValueNode(value: String): Node {
        var str = value
        if (str.startsWith("@")) str = str.substring(1)
        
        if (str.isNotEmpty()) {
            // the shared function object is created on first use
            var functions = JianEval.systemFunction
            if (functions == null) {
                functions = JianSystemFunctionObject()
                JianEval.systemFunction = functions
            }
            // chained calls such as .abc(...) are kept as expressions
            if (functions.正则比较(str, "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+$")) {
                return E2Node(str)
            }
        }
        
        if (str.startsWith("js=")) {
            return JsNode(str.substring(3))
        }
        
        // An empty value reaches this check whether or not it had a leading "@".
        if (str.isEmpty()) return E2Node("")
        return StrNode(str)
    }

    @JvmStatic
    fun buildVarNodes(vars: List<OItem>, isEv: Boolean): ARRNode {
        val arr = ARRNode()
        for (v in vars) {
            // The "@" test runs on the untrimmed value. A value such as " @x" therefore counts as
            // a plain var, even though trimming on the next line leaves an "@" for parseValueNode
            // to strip.
            if (isEv && !v.v.startsWith("@")) continue
            if (!isEv && v.v.startsWith("@")) continue

            val eon = EONJNode(v.a, parseValueNode(v.v.trim()))
            arr.put(eon)
        }
        return arr
    }

    @JvmStatic
    fun writeViewFile(pathPrefix: String, item: QmouItem) {
        var root: EONNode

        when {
            // The list view reads its layout from item.attr, adds an optional click event, and
            // builds a per-row loop from ins entries named "list".
            item.type == 1 -> { // 通用列表
                root = EONNode()
                root.put("类型", StrNode("通用列表"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val json = item.attr
                // Any parse failure gives a default Q2List, so a bad attr still produces a file.
                // When target comes back empty, the "itemtarget" key is read instead.
                val q2list: Q2List = try {
                    val list = Gson().fromJson(json, Q2List::class.java) as Q2List
                    if (list.target.isEmpty()) {
                        val j = JSONObject(json)
                        if (!j.isNull("itemtarget")) list.target = j.getString("itemtarget")
                    }
                    list
                } catch (e: Exception) {
                    Q2List()
                }

                val attrNode = EONNode()
                // Selects the style name by q2list.type, so 5 gives "上图下文" and 11 gives "上图下文2";
                // indexes 0 and 7 give an empty name.
                val typeStr = arrayOf("", "左图右文","左图右文B","左文右图","左文右图B","上图下文","上文下图","","单文","左图右文H","单图","上图下文2","上图下文3")[q2list.type]
                attrNode.put("样式", StrNode(typeStr))
                attrNode.put("列数", NumNode(q2list.row))
                attrNode.put("图片宽度", NumNode(q2list.imgWidth))
                attrNode.put("图片高度", NumNode(q2list.imgHeight))
                attrNode.put("图片圆角", NumNode(q2list.rd))
                
                val headMou = q2list.headMou
                if (headMou != null && headMou.length > 0) {
                    // Unlike toViewPath, this always adds the view/ prefix and .mk suffix, even to
                    // names beginning with "#".
                    val pth = "view/${headMou}.mk"
                    attrNode.put("头部视图", StrNode(pth))
                }
                
                attrNode.put("瀑布流", BooleanNode(q2list.flow))
                attrNode.put("数据倒序", BooleanNode(q2list.desc))
                attrNode.put("分页按钮模式", BooleanNode(q2list.btNext))
                attrNode.put("图片协议头", StrNode(q2list.imgHeader ?: ""))
                
                // Only ors entries whose key is "screen" are used; all others are ignored.
                item.ors?.let { ors ->
                    for (o in ors) {
                        if (o.a == "screen") attrNode.put("筛选", StrNode(o.v))
                    }
                }
                root.put("属性", attrNode)

                // The click event is added only when there is a target; it opens that target
                // through toViewPath.
                if (q2list.target.isNotEmpty()) {
                    val events = ARRNode()
                    val clickEv = EONNode()
                    clickEv.put("事件", StrNode("点击表项"))
                    val p = "打开(\"${toViewPath(q2list.target)}\")"
                    clickEv.put("操作", E3Node(p))
                    events.put(clickEv)
                    root.put("事件", events)
                }

                val evars = buildVarNodes(item.vars, true)
                // 界面操作 is added only when at least one "@" var exists, while 数据 is always written.
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                val vars = buildVarNodes(item.vars, false)
                
                // Every ins entry named "list" adds a FORX under 表项. The FORX's left side is the
                // list expression and its right side holds the per-item fields; keys that no case
                // matches are ignored.
                for (i in item.ins) {
                    if (i.name == "list") {
                        val forx = FORX()
                        vars.put(EONJNode("表项", forx))
                        for (it in i.items) {
                            val node = parseValueNode(it.v.trim())
                            when (it.a) {
                                "list" -> forx.left = node
                                "name" -> forx.right.add(EONJNode("标题", node))
                                "author" -> forx.right.add(EONJNode("作者", node))
                                "tx", "img" -> forx.right.add(EONJNode(if (it.a == "tx") "头像" else "图片", node))
                                "url" -> forx.right.add(EONJNode("地址", node))
                                "msg" -> forx.right.add(EONJNode("简介", node))
                                "msg2" -> {
                                    // This relies on 样式 having been put into attrNode earlier.
                                    // Type 5 ("上图下文") maps msg2 to 右上, type 11 ("上图下文2") maps it
                                    // to 图下, and any other style drops it.
                                    val style = attrNode.getStr("样式")
                                    if (style == "上图下文") forx.right.add(EONJNode("右上", node))
                                    else if (style == "上图下文2") forx.right.add(EONJNode("图下", node))
                                }
                                "next" -> vars.put(EONJNode("下页", node))
                                "prev" -> vars.put(EONJNode("上页", node))
                                "ys", "zs" -> forx.right.add(EONJNode("左上", node))
                            }
                        }
                    }
                }
                root.put("数据", vars)
            }
            
            // The tag block reads the child view name from item.attr and loops over ins entries
            // named "a". In that loop, sort gives the list expression and s_name gives the title.
            item.type == 5 -> { // 标签块
                root = EONNode()
                root.put("类型", StrNode("标签块"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val childMou = AppUtils.getJsonValueOr(item.attr, "childmou", "", 4)!!
                // 属性 is written only when a child view name is present.
                if (childMou.isNotEmpty()) {
                    val attrNode = EONNode()
                    attrNode.put("视图", StrNode("view/${childMou}.mk"))
                    root.put("属性", attrNode)
                }

                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                val vars = buildVarNodes(item.vars, false)
                for (i in item.ins) {
                    if (i.name == "a") {
                        val forx = FORX()
                        vars.put(EONJNode("表项", forx))
                        for (it in i.items) {
                            val node = parseValueNode(it.v.trim())
                            if (it.a == "sort") forx.left = node
                            else if (it.a == "s_name") forx.right.add(EONJNode("标题", node))
                        }
                    }
                }
                root.put("数据", vars)
            }

            // The flow-tag view reads target from the pretty-printed attr. Only the first ins
            // entry is used, whatever its name.
            item.type == 2 -> { // 流标签
                root = EONNode()
                root.put("类型", StrNode("流标签"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val json = item.attr
                val js = AppUtils.prettyPrintJson(json)
                val target = AppUtils.getJsonValueOr(js, "target", "", 4)!!
                if (target.isNotEmpty()) {
                    val events = ARRNode()
                    val clickEv = EONNode()
                    clickEv.put("事件", StrNode("点击表项"))
                    val p = "打开(\"${toViewPath(target)}\")"
                    clickEv.put("操作", E3Node(p))
                    events.put(clickEv)
                    root.put("事件", events)
                }

                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                val vars = buildVarNodes(item.vars, false)
                if (item.ins.size >= 1) {
                    val s_item = item.ins[0]
                    val forx = FORX()
                    vars.put(EONJNode("表项", forx))
                    for (it in s_item.items) {
                        val node = parseValueNode(it.v.trim())
                        when (it.a) {
                            "list" -> forx.left = node
                            "name" -> forx.right.add(EONJNode("标题", node))
                            "url" -> forx.right.add(EONJNode("地址", node))
                        }
                    }
                }
                root.put("数据", vars)
            }

            // The slideshow view writes 属性 on every path and takes its style and height from attr.
            item.type == 33 -> { // 幻灯片
                root = EONNode()
                root.put("类型", StrNode("幻灯片"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val attrNode = EONNode()
                val json = item.attr
                val js = AppUtils.prettyPrintJson(json)
                val target = AppUtils.getJsonValueOr(js, "target", "", 4)!!
                if (target.isNotEmpty()) {
                    val events = ARRNode()
                    val clickEv = EONNode()
                    clickEv.put("事件", StrNode("点击表项"))
                    val p = "打开(\"${toViewPath(target)}\")"
                    clickEv.put("操作", E3Node(p))
                    events.put(clickEv)
                    root.put("事件", events)
                }

                val styles = arrayOf("默认", "三图", "无指示", "无指示2")
                // A missing style defaults to 0, giving "默认", and 3 gives "无指示2".
                val styleVal = AppUtils.getJsonValueOr(js, "style", 0, 1)!!
                attrNode.put("样式", StrNode(styles[styleVal]))

                // A missing height is written as -1.
                val height = AppUtils.getJsonValueOr(js, "height", -1, 1)!!
                attrNode.put("高度", NumNode(height))

                root.put("属性", attrNode)

                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                val vars = buildVarNodes(item.vars, false)
                if (item.ins.size >= 1) {
                    val s_item = item.ins[0]
                    val forx = FORX()
                    vars.put(EONJNode("表项", forx))
                    for (it in s_item.items) {
                        val node = parseValueNode(it.v.trim())
                        when (it.a) {
                            "list" -> forx.left = node
                            "name" -> forx.right.add(EONJNode("标题", node))
                            "img" -> forx.right.add(EONJNode("图片", node))
                            "url" -> forx.right.add(EONJNode("地址", node))
                        }
                    }
                }
                root.put("数据", vars)
            }

            // Type 35 is the vertical form and type 8 the horizontal one. This branch writes
            // neither 界面操作 nor 数据.
            item.type == 8 || item.type == 35 -> { // TAB面板
                val isVertical = item.type == 35
                root = EONNode()
                root.put("类型", StrNode("TAB面板"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val attrNode = EONNode()
                attrNode.put("方向", StrNode(if (!isVertical) "水平" else "垂直"))
                root.put("属性", attrNode)

                // The tabs are read only when ors has exactly one entry, whose value is a JSON
                // array of strings; malformed JSON throws from JSONArray.
                item.ors?.let { ors ->
                    if (ors.size == 1) {
                        val ss = ARRNode()
                        val json = ors[0].v
                        val arr = JSONArray(json)
                        for (j in 0 until arr.length()) {
                            val txt = arr.getString(j)
                            val line = EONNode()
                            var newTxt = ""
                            // Each tab string is read line by line. A "mou" key sets the
                            // referenced view, a "var" key sets the variable name, and every other
                            // line is appended to the title text with a trailing newline. For
                            // example, "mou=a\nvar=b\nname=Home" gives 引用 "view/a.mk", 变量名 "b" and
                            // 标题 "name=Home\n".
                            for (s in txt.split("\n")) {
                                val key = s.substringBefore("=") ?: ""
                                val value = s.substringAfter("=") ?: ""
                                if (key.isNotEmpty()) {
                                    if (key == "mou") {
                                        line.put("引用", StrNode("view/${value}.mk"))
                                    } else if (key == "var") {
                                        line.put("变量名", StrNode(value))
                                    } else {
                                        newTxt += "${s}\n"
                                    }
                                } else {
                                    newTxt += "${s}\n"
                                }
                                line.put("标题", StrNode(newTxt))
                            }
                            
                            // A tab with no mou line has its collected keys cleared and the whole
                            // string used as the view name, so "tab1" becomes only 引用
                            // "view/tab1.mk".
                            if (line.getStr("引用") == null) {
                                line.datas.clear()
                                line.put("引用", StrNode("view/${txt}.mk"))
                            }
                            ss.put(line)
                        }
                        root.put("视图", ss)
                    }
                }
            }

            // The search panel writes both var groups, then builds inputs and buttons from ors
            // entries whose values are JSON lists of items.
            item.type == 34 -> { // 搜索面板
                root = EONNode()
                root.put("类型", StrNode("搜索面板"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                root.put("数据", buildVarNodes(item.vars, false))

                item.ors?.let { ors ->
                    for (o in ors) {
                        // The value is parsed for every ors entry, including entries whose key is
                        // neither "er" nor "btn" and is later ignored.
                        val items = GsonUtils.fromJson<List<OItem>>(o.v, GsonUtils.getListType(OItem::class.java))
                        if (o.a == "er") {
                            val a = ARRNode()
                            for (it in items) {
                                val node = EONNode()
                                node.put("标题", StrNode(it.a))
                                node.put("变量名", StrNode(it.v))
                                a.put(node)
                            }
                            root.put("输入框", a)
                        } else if (o.a == "btn") {
                            val a = ARRNode()
                            for (it in items) {
                                val node = EONNode()
                                node.put("标题", StrNode(it.a))
                                // A button with an empty value gets no 视图 key.
                                if (it.v.isNotEmpty()) node.put("视图", StrNode("view/${it.v}.mk"))
                                a.put(node)
                            }
                            root.put("按钮", a)
                        }
                    }
                }
            }

            // The player view collects sort loops into 数据, the settings under "con" into 嗅探 and
            // the address under "api" into 接口. 嗅探 and 接口 are written even when empty.
            item.type == 22 -> { // 播放器
                root = EONNode()
                root.put("类型", StrNode("播放器"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val attrNode = EONNode()
                
                val api = ARRNode()
                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                val vars = buildVarNodes(item.vars, false)
                
                for (i in item.ins) {
                    if (i.name == "sort") {
                        val forx = FORX()
                        // A missing key gives parseValueNode(""), which yields an empty E2Node.
                        // The outer loop iterates sort with s_name as its title, and the nested
                        // loop under 表项 iterates list with name and url.
                        forx.left = parseValueNode(ItemLookup.findValueByKey("sort", i.items) ?: "")
                        forx.right.add(EONJNode("标题", parseValueNode(ItemLookup.findValueByKey("s_name", i.items) ?: "")))
                        
                        val forx2 = FORX()
                        forx2.left = parseValueNode(ItemLookup.findValueByKey("list", i.items) ?: "")
                        forx2.right.add(EONJNode("标题", parseValueNode(ItemLookup.findValueByKey("name", i.items) ?: "")))
                        forx2.right.add(EONJNode("地址", parseValueNode(ItemLookup.findValueByKey("url", i.items) ?: "")))
                        
                        forx.right.add(EONJNode("表项", forx2))
                        vars.put(EONJNode("源项", forx))
                    } else if (i.name == "info") {
                        // info and api are used only when they hold exactly one item, and their
                        // values are parsed without trimming.
                        if (i.items.size == 1) {
                            vars.put(EONJNode("简介", parseValueNode(i.items[0].v)))
                        }
                    } else if (i.name == "api") {
                        if (i.items.size == 1) {
                            api.put(EONJNode("地址", parseValueNode(i.items[0].v)))
                        }
                    } else if (i.name == "con") {
                        for (it in i.items) {
                            // Entries with an empty value are skipped, so they never override or
                            // add a 嗅探 key.
                            if (it.v.isEmpty()) continue
                            when (it.a) {
                                "playurl_regex" -> attrNode.put("匹配规则", StrNode(it.v))
                                "header" -> attrNode.put("协议头", StrNode(it.v))
                                "putjs" -> attrNode.put("注入脚本", StrNode(it.v))
                            }
                        }
                    }
                }
                root.put("数据", vars)
                root.put("嗅探", attrNode)
                root.put("接口", api)
            }
            
            // The scroll panel is always vertical. Its 视图 list is built from a single ors entry
            // holding a JSON array of view names, each turned into "view/<name>.mk".
            item.type == 23 -> { // 滚动面板
                root = EONNode()
                root.put("类型", StrNode("滚动面板"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                
                val attrNode = EONNode()
                attrNode.put("方向", StrNode("垂直"))
                root.put("属性", attrNode)

                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                val vars = buildVarNodes(item.vars, false)
                root.put("数据", vars)

                item.ors?.let { ors ->
                    if (ors.size == 1) {
                        val ss = ARRNode()
                        val json = ors[0].v
                        val arr = JSONArray(json)
                        for (j in 0 until arr.length()) {
                            val txt = arr.getString(j)
                            ss.put(StrNode("view/${txt}.mk"))
                        }
                        root.put("视图", ss)
                    }
                }
            }

            // The linear panel passes item.attr as-is to NodeStr for 属性.
            item.type == 36 -> { // 线性面板
                root = EONNode()
                root.put("类型", StrNode("线性面板"))
                item.host?.let { root.put("源", buildHostNode(it)) }
                root.put("属性", NodeStr(item.attr))
                
                val evars = buildVarNodes(item.vars, true)
                if (evars.datas.isNotEmpty()) root.put("界面操作", evars)

                root.put("数据", buildVarNodes(item.vars, false))

                item.ors?.let { ors ->
                    if (ors.size == 1) {
                        val ss = ARRNode()
                        val json = ors[0].v
                        val arr = JSONArray(json)
                        // Empty strings are skipped. Each remaining string is parsed by the
                        // EONNode constructor, and a 引用 found in it is rewritten into a view path.
                        for (j in 0 until arr.length()) {
                            val text = arr.getString(j)
                            if (text.isNotEmpty()) {
                                val line = EONNode(text)
                                val ref = line.getStr("引用")
                                if (ref != null) line.put("引用", StrNode("view/${ref}.mk"))
                                ss.put(line)
                            }
                        }
                        root.put("视图", ss)
                    }
                }
            }

            else -> return
        }

        // pathPrefix is concatenated directly, so it must end with a separator. The directory is
        // created before writing.
        val fileDir = File("${pathPrefix}view/")
        if (!fileDir.exists()) fileDir.mkdirs()

        // The root's text form replaces any existing file of the same name.
        FileIOUtils.writeFileFromString("${pathPrefix}view/${item.sign}.mk", root.toString())
    }
}
