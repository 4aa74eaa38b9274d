/*
 * Turns script type names into LeiNode descriptions of their variables, functions and events, and
 * memoizes them per instance. resolveImport first reuses the node already attached to an IMPORT,
 * then asks findOrBuildNode. findOrBuildNode consults nodeCache, then builds the node in one of
 * three ways: parsing fixed declaration text for core types, reflecting over an annotated Java
 * class through fromClass, or reading source text from a file path. fromClass relies on typeOf to
 * turn Java classes into script type names. Built-in and reflected nodes are cached by the
 * requested name; file-based ones are rebuilt on every lookup.
 */
package jian.schema

import android.annotation.SuppressLint
import android.view.View
import app.jian.dialog.Completable
import cn.obsavan.extend.studio.coder.editor.nodedata.EPlugin
import cn.obsavan.extend.studio.coder.editor.nodedata.PageObject
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianCheckbox
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianFrameLayout
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianListView
import cn.nr19.jian_view.view.JianRadioButton
import cn.nr19.jian_view.view.JianRadioGroup
import cn.nr19.jian_view.view.JianRelativeLayout
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianSwitchView
import cn.nr19.jian_view.view.JianTextView

import com.blankj.utilcode.util.FileIOUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

class NodeSchema {
    /**
     * Keyed by the exact typePath string requested, so aliases such as "TextView" and "文本框" each
     * build and cache their own node. Only non-null nodes are ever stored.
     */
    val nodeCache = HashMap<String, LeiNode>()
    /**
     * These five shared instances are returned by baseTypes, and their names act as case labels in
     * findOrBuildNode.
     */
    val stringType = ParTypeNode("字符串")
    val numberType = ParTypeNode("数值")
    val boolType = ParTypeNode("逻辑")
    val viewType = ParTypeNode("视图")
    val pageType = ParTypeNode("页面")

    /**
     * The array and key-value types are created anew on each call, while the other five are the
     * shared fields. The order is bool, number, string, array, key-value, view, page.
     */
    fun baseTypes():List<ParTypeNode>{
        val arr = ParTypeNode("数组")
        val eon = ParTypeNode("键对值")
        return listOf(boolType, numberType, stringType, arr, eon, viewType, pageType)
    }

    /**
     * Returns a new mutable list of 17 entries: the seven base types followed by ten component
     * type names, in the order listed.
     */
    fun allTypes():ArrayList<ParTypeNode>{
        val list = ArrayList<ParTypeNode>().apply {
            addAll(baseTypes())
        }
        // Every name in this list has a matching branch in findOrBuildNode, so resolving one of
        // them yields a reflected view node.
        listOf(
            "线性面板",
            "滚动面板",
            "卡片面板",
            "编辑框",
            "文本框",
            "开关",
            "多选框",
            "图片框",
            "列表框",
            "按钮",
        ).map { ParTypeNode(it) }.forEach {
            list.add(it)
        }

        return list
    }


    /**
     * A null result is also stored on the import, and a null leinode is not treated as resolved. A
     * failed lookup is therefore attempted again on the next call.
     */
    fun resolveImport(importNode: IMPORT, completable: Completable): LeiNode? {
        importNode.leinode?.also {
            return it
        }

        // The completable document's file path is passed along only as the fallback source for
        // names that match no built-in branch.
        val node = findOrBuildNode(importNode.path, completable.document().filePath)
        importNode.leinode = node
        return node
    }

    fun findOrBuildNode(typePath: String, path:String?): LeiNode? {
        // A hit always returns a non-null node, because the caching step below skips null.
        if (nodeCache.containsKey(typePath)) {
            return nodeCache[typePath]
        }
        var node: LeiNode? = null

        when (typePath) {
            boolType.name -> {
                // The logical and numeric types only gain a to-text function. The name is assigned
                // after parsing so the cached node carries the type name.
                node = LeiNode("功能 到文本() : 文本{}")
                node.name = "逻辑"
            }

            numberType.name -> {
                node = LeiNode("功能 到文本() : 文本{}")
                node.name = "数值"
            }
            // The functions here have empty bodies; the text serves only to declare their
            // signatures for the string type.
            stringType.name -> {
                node = LeiNode(
                    """变量 长度 : 数值 = 0
    功能 到数值() : 数值{}
    功能 到小数() : 数值{}
    功能 到大写() : 数值{}
    功能 到小写() : 数值{}
    功能 长度(文本数据:文本){}
    功能 取文本(起始位置 : 整数,结束位置 : 整数) : 文本{}
    功能 取左边(文本型:欲取其部分的文本，整数型:欲取出字符的数目):文本{}
    功能 取右边(文本型:欲取其部分的文本，整数型:欲取出字符的数目):文本{}
    功能 寻找文本(比较文本 : 文本,起始位置 : 整数,无视大小写 : 逻辑) : 整数{}
    功能 删首尾空():文本{}
    功能 删全部空():文本{}
    功能 替换文本(被替换文本:文本,替换文本:文本){}
    功能 分割文本(分割关键词:文本){}
    功能 比较(欲比较文本 : 文本，无视大小写 : 逻辑) : 逻辑{}"""
                )
                node.name = "字符串"
            }

            viewType.name,
            "视图"-> {
                // Besides layout and visibility variables, this declares the load-view and
                // click/long-press events available on every view.
                node = LeiNode(
                    """// 变量
变量 标识:文本 = ""
变量 面板重力:整数 = -1
变量 面板对齐:整数 = -1
变量 权重:整数 = 0
变量 左边:整数 = 0
变量 顶边:整数 = 0
变量 可视:逻辑 = 真
变量 透明度:整数 = 0
变量 宽度:整数 = 0
变量 高度:整数 = 0
变量 最大宽度:整数 = 0
变量 最大高度:整数 = 0
变量 最少高度:整数 = 0
变量 最少宽度:整数 = 0

变量 背景颜色:整数 = 0
// 变量 背景:整数 = 0
变量 内距:数组 = [0,0,0,0]
变量 内距:数组 = [0,0,0,0]

// 假功能哦
功能 取视图(a:整数,b:整数) : 视图{
    
}

// 要求返回视图
事件 加载视图() : 视图{返回 线性面板()}

// 事件
事件 点击(){}
事件 长按(){}"""
                )
                node.name = "视图"
            }

            pageType.name -> {
                // The page type declares only variables, no functions or events.
                node = LeiNode(
                  """变量 地址 : 文本 = ""
变量 标识 : 文本 = ""
变量 标题 : 文本 = ""
变量 进度 : 数值 = 0
变量 关键词 : 文本 = """""
                )
                node.name = "页面"
            }

            "数组" -> {
                // Array and key-value members come from annotations on ARR and EON rather than
                // from declaration text.
                node = fromClass(ARR::class.java)
            }
            "键对值" -> {
                node = fromClass(EON::class.java)
            }
            "功能类" -> {
                // This yields an empty node, which is still cached under its name.
                node = LeiNode()
            }
            "插件" -> {
                node = fromClass(EPlugin::class.java)
            }
            "图片框","ImageView" -> {
                node = fromClass(JianImageView::class.java)
            }
            "标签","文本框","TextView" -> {
                node = fromClass(JianTextView::class.java)
            }
            "按钮","MaterialButton","Button" -> {
                node = fromClass(JianButtonView::class.java)
            }
            "多选框","CheckBox","MaterialCheckBox" -> {
                node = fromClass(JianCheckbox::class.java)
            }
            "编辑框","EditText" -> {
                node = fromClass(JianEditView::class.java)
            }
            "编辑框2" -> {
                node = fromClass(JianEdit2View::class.java)
            }
            "线性面板","LinearLayout" -> {
                node = fromClass(JianLinearLayout::class.java)
            }
            "开关" -> {
                node = fromClass(JianSwitchView::class.java)
            }
            "列表框" -> {
                node = fromClass(JianListView::class.java)
            }
            "滚动面板" -> {
                node = fromClass(JianScrollView::class.java)
            }
            "CardView","卡片面板" -> {
                node = fromClass(JianCardView::class.java)
            }
            "FrameLayout" -> {
                node = fromClass(JianFrameLayout::class.java)
            }
            "RelativeLayout" -> {
                node = fromClass(JianRelativeLayout::class.java)
            }
            "RadioButton" -> {
                node = fromClass(JianRadioButton::class.java)
            }
            "RadioGroup" -> {
                node = fromClass(JianRadioGroup::class.java)
            }
            else -> {
                // When path is null, node stays null and nothing is cached. The name itself is
                // never used to locate the file; the whole file at path is parsed.
                // Objects.requireNonNull throws if the read returns null, and that case, like a
                // parse failure, is printed and ends in a null result.
                if (path != null) {
                    try {
                        val src = FileIOUtils.readFile2String(path)
                        // Nodes read from a file are not cached
                        return LeiNode(Objects.requireNonNull(src))
                    }catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Only reached by the built-in and reflected branches.
        node?.apply {
            nodeCache[typePath] = node!!
        }

        return node

    }

    companion object {
        /**
         * Method.getParameterCount and getParameters require Android API 26, which lint would
         * otherwise flag.
         */
        @SuppressLint("NewApi")
        @JvmStatic
        fun fromClass(c: Class<*>): LeiNode {
            return LeiNode().apply {
                // Class.getMethods includes inherited public methods. The annotation checks run in
                // the order function, event, variable, so a method carrying several annotations is
                // only registered as the first.
                c.methods.forEach { m->
                    // 对应功能
                    if (m.getAnnotation(JianFun::class.java) != null) {
                        val nf = NFunNode().apply {
                            name = m.name
                            // This is null whenever typeOf has no mapping, for example for a void
                            // return type.
                            type = typeOf(m.returnType)
                        }
                        // 检测参数
                        if (m.parameterCount > 0) {
                            m.parameters.forEach { p ->
                                nf.pars.add(ParNode().apply {
                                    // Without JianParName, reflected names are only meaningful if
                                    // the class was compiled with parameter metadata; otherwise
                                    // they look like arg0.
                                    name = p.getAnnotation(JianParName::class.java)?.name?:p.name
                                    val typ = typeOf(p.type)
                                    // Parameters whose Java type is unmapped fall back to the
                                    // generic "通用" type instead of null.
                                    type = typ?:ParTypeNode("通用")
                                })
                            }
                        }
                        addFun(nf)
                    }else if (m.getAnnotation(JianEvent::class.java)!=null) { // 对应事件
                        val ne = NEventNode().apply {
                            name = m.name
                            type = typeOf(m.returnType)
                        }
                        // 检测参数
                        if (m.parameterCount > 0) {
                            m.parameters.forEach { p ->
                                ne.pars.add(ParNode().apply {
                                    name = p.getAnnotation(JianParName::class.java)?.name?:p.name
                                    val typ = typeOf(p.type)
                                    type = typ?:ParTypeNode("通用")
                                })
                            }
                            m.parameters
                        }
                        addEvent(ne)
                    }else if (m.getAnnotation(JianVar::class.java)!=null) { // 对应变量
                        // Variables are declared through annotated methods: the method name
                        // becomes the variable name and its return type the variable's type.
                        val nv = NVarNode().apply {
                            name = m.name
                            type = typeOf(m.returnType)
                        }
                        addVar(nv)
                    }
                }
            }
        }

        @JvmStatic
        fun typeOf(c:Class<*>): ParTypeNode? {

            // Branch order matters. JianListView and PageObject are tested before JianView, so a
            // list view maps to "列表框" rather than "视图". Int, Double, Float and Boolean resolve to
            // primitive classes here, so boxed types such as java.lang.Integer match none of them
            // and yield null, while primitive int gives "数值".
            val typ:String? = when {
                Int::class.java.isAssignableFrom(c)||
                        Double::class.java.isAssignableFrom(c)||
                        Float::class.java.isAssignableFrom(c)              -> "数值"

                String::class.java.isAssignableFrom(c)          -> "文本"

                Boolean::class.java.isAssignableFrom(c)         -> "逻辑"

                JianListView::class.java.isAssignableFrom(c)    -> "列表框"

                PageObject::class.java.isAssignableFrom(c)      -> "页面"
                JianView::class.java.isAssignableFrom(c)||
                        View::class.java.isAssignableFrom(c)       -> "视图"

                EON::class.java.isAssignableFrom(c)    -> "键对值"
                ARR::class.java.isAssignableFrom(c)    -> "数组"
                // Enum::class.java is java.lang.Enum, so every enum type maps to "数值".
                Enum::class.java.isAssignableFrom(c) -> "数值"
                else -> null
            }

            // The Java class is kept in clazz on each new ParTypeNode. No mapping returns null,
            // and callers decide the fallback.
            return typ?.let {ParTypeNode(it).apply {
                clazz = c
                }}
        }


    }
}
