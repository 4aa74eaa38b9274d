/*
 * Converts between editor rows (EdListItem) and EONNode key/value trees, and provides related
 * helpers: random and extension keys, type-name-to-class lookup, schema nodes for those classes,
 * relative path resolution and reading files into EONNode. toNodeFromItems builds a node from rows
 * using each row's type and valueType codes. applyNodeToItems does the reverse: it looks each row
 * up by sign, writes the node's value back and resets valueType from the node's class.
 * parseVarNode reads a file and passes its "类型" entry through typeNameToClass and then
 * createLeiNode. The category name lists are resolved from string resources once, when the object
 * is first initialized.
 */
package app.action4

import app.action2.ScriptCache
import app.files.CommonUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk._ev.QvEv
import cn.obsavan.extend.studio.mk._function._bofangqi.QvBoFangQi
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.extend.studio.mk._function.h5reader.MkvH5Reader
import cn.obsavan.extend.studio.mk._layout.TabMainBan.QvTabLayout
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.extend.studio.mk._layout.biaoqianji.QvBiaoQianKuai
import cn.obsavan.extend.studio.mk._layout.drawer.MkvDrawer
import cn.obsavan.extend.studio.mk._layout.gundong.QvGunMianban
import cn.obsavan.extend.studio.mk._layout.sousuo.QvSouSuoMianBan
import cn.obsavan.extend.studio.mk._list.HuanDeng.MkvHuanDeng
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBeforeLast
import cn.obsavan.toolutils.utils.toDoubleValue
import cn.obsavan.toolutils.utils.toIntValue
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import jian.schema.NodeSchema
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.regex.Pattern
import com.blankj.utilcode.util.FileIOUtils

object EditorNodeUtils {

    /**
     * Backing field for the lazy factory property. It stays null until factory is read the first
     * time.
     */
    var factoryInstance: NodeSchema? = null

    @JvmField
    val mainCategoryNames: List<String> = listOf(
        App.getString2(R.string.自定义),
        App.getString2(R.string.布局),
        App.getString2(R.string.数据),
        App.getString2(R.string.其它),
        App.getString2(R.string.主题),
    )
    @JvmField
    val listCategoryNames: List<String> = listOf(
        App.getString2(R.string.列表),
        App.getString2(R.string.流标签),
        App.getString2(R.string.幻灯片),
        App.getString2(R.string.标签块),
    )
    /**
     * The literal "H5阅读框" here, like "抽屉布局" in layoutCategoryNames, is the same text that
     * typeNameToClass uses as a key.
     */
    @JvmField
    val viewerCategoryNames: List<String> = listOf(
        App.getString2(R.string.播放器),
        App.getString2(R.string.浏览框),
        "H5阅读框"
    )
    @JvmField
    val layoutCategoryNames: List<String> = listOf(
        App.getString2(R.string.线性面板),
        App.getString2(R.string.TAB面板),
        App.getString2(R.string.标签块),
        App.getString2(R.string.搜索面板),
        App.getString2(R.string.滚动面板),
        "抽屉布局",
    )
    @JvmField
    val navCategoryNames: List<String> = listOf(
        App.getString2(R.string.导航),
        App.getString2(R.string.菜单),
        App.getString2(R.string.手势导航)
    )

    /**
     * Hashes nanoTime together with a random color and a random int, so two calls made in quick
     * succession still hash different input strings.
     */
    @JvmStatic
    fun newRandomKey(): String {
        return CommonUtils.md5("abcd${System.nanoTime()}${CommonUtils.randomColor()}${CommonUtils.randomInt(56,99955634)}")
    }

    @JvmStatic
    val factory: NodeSchema
        get() {
            // Creates the schema on first access. Every later read returns the same instance.
            if (factoryInstance == null) {
                factoryInstance = NodeSchema()
            }
            return factoryInstance!!
        }

    /**
     * Only rows with a non-empty value produce an entry; an empty list gives an empty node. The
     * dispatch checks type first and valueType only after that, so type 1, 2, 18 and 15 rows
     * ignore their valueType for the choice of node.
     */
    @JvmStatic
    fun toNodeFromItems(items: MutableList<EdListItem>): EONNode {
        val data = EONNode()
        if (items.isNotEmpty()) {
            for (it in items) {
                if (it.value.isEmpty()) continue
                // The key source is decided by the first row alone. If items[0].sign is non-empty,
                // every row is keyed by its own sign, even a row whose sign is empty; otherwise
                // every row is keyed by name.
                val sign = if (items[0].sign.isNotEmpty()) {
                    it.sign
                } else {
                    it.name
                }
                when (it.type) {
                    1, 18 -> {
                        if (it.value.isEmpty()) {
                            continue
                        }
                        // valueType 3 or 4 forces int or double. Otherwise the text decides: "2.5"
                        // contains a dot and becomes a double NumNode, while "7" becomes an int
                        // NumNode.
                        if (it.valueType == 3) {
                            data.put(sign, NumNode(toIntValue(it.value)))
                        } else if (it.valueType == 4) {
                            data.put(sign, NumNode(it.value.toDoubleValue()))
                        } else if (it.value.contains(".")) {
                            data.put(sign, NumNode(it.value.toDoubleValue()))
                        } else {
                            data.put(sign, NumNode(toIntValue(it.value)))
                        }
                    }

                    2 -> {
                        // "false" is skipped, so a false flag is stored as an absent key rather
                        // than a false entry. Any other text except "true", such as "yes", is
                        // stored as BooleanNode(false).
                        if (it.value == "false") continue
                        data.put(sign, BooleanNode(it.value == "true"))
                    }

                    // Type 15 rows never produce an entry, whatever their value.
                    15 -> {}
                    else -> {
                        // valueType codes in this branch: 10 and 5 give E3Node, 7 parses the text
                        // as an EONNode, 8 gives NodeStr, 6 gives JsNode, 4 gives a float, 3 gives
                        // an int, 1 gives a flag, and any other code gives plain text.
                        when (it.valueType) {
                            10 -> {
                                val node = E3Node(it.value)
                                data.put( sign, node)
                            }

                            7 -> {
                                val node = EONNode(it.value)
                                data.put(sign, node)
                            }

                            8 -> {
                                data.put(sign, NodeStr(it.value))
                            }

                            5-> {
                                data.put(sign, E3Node(it.value))
                            }

                            6-> {
                                data.put(sign, JsNode(it.value))
                            }

                            // String.toFloat and String.toInt throw NumberFormatException on text
                            // that is not a number. Nothing here catches that, so the exception
                            // propagates to the caller.
                            4 -> {
                                data.put(sign, NumNode(it.value.toFloat()))
                            }

                            3 -> {
                                data.put(sign, NumNode(it.value.toInt()))
                            }

                            // In this branch a flag is true only when the text equals "是". A type
                            // 2 row, by contrast, is compared against "true".
                            1 -> {
                                data.put(sign, BooleanNode(it.value == "是"))
                            }

                            else -> {
                                val node = StrNode(it.value)
                                data.put(sign, node)
                            }
                        }
                    }
                }
            }
        }
        return data
    }


    /**
     * Deterministic: the same name, author and type always give the same key. The three fields are
     * joined with no separator before hashing.
     */
    @JvmStatic
    fun computeExtensionKey(it: KuoZhanSql): String {
        return CommonUtils.md5("${it.name}${it.author}${it.type}")
    }


    /**
     * Mutates the rows in place. A row whose sign has no entry in data keeps its value and
     * valueType, unless its valueType is 3 or 4, in which case the conversion still runs on the
     * missing value.
     */
    @JvmStatic
    fun applyNodeToItems(items: MutableList<EdListItem>, data: EONNode){
        for (it in items) {
            val value = data.get(it.sign)
            // valueType 3 and 4 rows keep their declared type. The value is converted to fit the
            // row, and the type is not inferred from the node.
            if(it.valueType==3){
                if(value is NumNode){
                    it.value = value.value.toString()
                }else{
                    it.value = toIntValue(value).toString()
                }
                continue
            }else if(it.valueType==4){
                it.value = value.toDoubleValue().toString()
                continue
            }

            if(value is EONNode){
                it.value = value.toString()
                it.valueType = 7
            } else if(value is E3Node){
                it.valueType = 5
                it.value = value.value
            }else if(value is JsNode){
                it.valueType = 6
                it.value = value.value
            }else if(value is NumNode){
                // An Int payload maps to 3. Any other numeric payload, such as the Double produced
                // from "2.5", maps to 4.
                it.valueType = if(value.value is Int) 3 else 4
                it.value = value.value.toString()
            }else if(value is BooleanNode){
                it.valueType = 1
                it.value = value.value.toString()
            }else if(value is StrNode){
                it.valueType = 0
                it.value = value.value
            }else if(value != null){
                it.valueType = 0
                it.value = value.toString()
            }

        }
    }
    /**
     * data is a file path, not file content. Any failure returns null: an unreadable file, a parse
     * error, or a reflective exception from createLeiNode.
     */
    @JvmStatic
    fun parseVarNode(qid: String, data: String): NVarNode? {
        try {
            val json = EONNode(FileIOUtils.readFile2String(data)!!)

            val ann = NVarNode().apply {
                name = qid
            }
            // Without a "类型" entry, the variable is returned with only its name set and no type.
            val typeName = json.getStr("类型")
            if (typeName != null){
                ann.type = ParTypeNode(typeName).apply {
                    val typeClass = typeNameToClass(typeName)
                    clazz = typeClass
                    classData = createLeiNode(typeClass)
                }
            }
            return ann
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("发生错误",e)
        }
        return null
    }

    /**
     * Unknown names fall back to MKV. Some names share a class: "列表" and "通用列表" both give
     * QvPuTongLieBiao, and "流标签" and "流标签模块" both give QvLiuBiaoQian.
     */
    @JvmStatic
    fun typeNameToClass(typeName: String): Class<*> {
        return when (typeName) {
            "列表" -> QvPuTongLieBiao::class.java
            "导航" -> QvNav::class.java
            "菜单" -> QvMenu::class.java
            "幻灯片" -> MkvHuanDeng::class.java
            "播放器" -> QvBoFangQi::class.java
            "标签块" -> QvBiaoQianKuai::class.java
            "流标签" -> QvLiuBiaoQian::class.java
            "流标签模块" -> QvLiuBiaoQian::class.java
            "浏览框" -> QvLiuLanKuang::class.java
            "自定义" -> QvEv::class.java
            "TAB面板" -> QvTabLayout::class.java
            "H5阅读框" -> MkvH5Reader::class.java
            "手势导航" -> QvTouchNav::class.java
            "抽屉布局" -> MkvDrawer::class.java
            "搜索面板" -> QvSouSuoMianBan::class.java
            "滚动面板" -> QvGunMianban::class.java
            "线性面板" -> QvXianXingMianBan::class.java
            "通用列表" -> QvPuTongLieBiao::class.java
            else -> MKV::class.java
        }
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    @JvmStatic
    fun createLeiNode(clazz: Class<*>): LeiNode? {
        // one shared factory instance per class name, created reflectively on first use
        val cache = ScriptCache.cache
        val key = NodeSchema::class.java.canonicalName ?: NodeSchema::class.java.name
        // The schema comes from ScriptCache.cache, keyed by the NodeSchema class name, so
        // all callers reuse one instance. It is separate from factoryInstance.
        var factory: NodeSchema = if (cache.containsKey(key)) {
            cache[key] as NodeSchema
        } else {
            // This reflective no-arg construction is the source of the exceptions declared in
            // @Throws.
            val instance = NodeSchema::class.java.getDeclaredConstructor().newInstance()
            cache[key] = instance
            instance as NodeSchema
        }
        // The returned node depends only on clazz, via NodeSchema.fromClass.
        return NodeSchema.fromClass(clazz)

    }

    /**
     * Returns path unchanged when it already starts with extendsDir or has a short letters-only
     * scheme. Otherwise it returns dir joined with path when that file exists. If not, it returns
     * path rebased under dir's first segment after extendsDir when dir lies inside extendsDir, and
     * else the original path.
     */
    @JvmStatic
    fun resolveFilePath(path: String, dir: String): String {
        var path=path
        if (!path.startsWith(AppData.extendsDir)) {
            // a short letters-only prefix before ":" is a scheme, keep the path as it is
            val before: String? = path.substringBefore(":")
            if (before != null && before.length < 10) {
                val reg = "^[a-zA-Z]+$"
                val matched = if (before == reg) {
                    true
                } else {
                    try {
                        if (!before.isNullOrEmpty() && !reg.isNullOrEmpty()) {
                            Pattern.compile(reg, Pattern.CASE_INSENSITIVE).matcher(before).find()
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
                if (matched) {
                    return path
                }
            }
            val directory = File(dir)
            // When dir is not an existing directory, it is treated as a file path and its parent
            // is taken by cutting at the last "/".
            var absolutePath: String = if (directory.isDirectory) {
                directory.absolutePath ?: dir
            } else {
                dir.substringBeforeLast("/") ?: dir
            }
            if (!absolutePath.endsWith("/")) {
                absolutePath += "/"
            }
            val filePath = absolutePath + path
            if (File(filePath).exists()) {
                return filePath
            }
            // Example: if dir is extendsDir + "pack/sub/file", then dir2 is "pack" and the result
            // becomes extendsDir + "pack/" + path, whether or not that file exists.
            if (dir.startsWith(AppData.extendsDir) && dir.length > AppData.extendsDir.length) {
                val extendsDir = AppData.extendsDir
                val dir2 = dir.substring(extendsDir.length, dir.length).substringBefore("/")!!
                path = extendsDir + dir2 + "/" + path
            }
        }
        return path
    }

    /**
     * Reads the file at path as an EONNode. Returns null when it can't be read or parsed.
     */
    @JvmStatic
    fun toNodeFromFile(path: String, context: android.content.Context): EONNode? {
        try {
            return EONNode(FileIOUtils.readFile2String(path)!!)
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure is both printed and sent to App.log, as in parseVarNode.
            App.log("发生错误",e)
        }
        return null
    }
}
