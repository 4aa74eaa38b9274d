/*
 * Keeps a list of card views that subclasses fill, and exports them two ways: as a LeiNode of
 * imports, data-card variable names and functions, or as an EONNode keyed per card. Helper
 * factories build the attribute card and named data items. They use a context taken from
 * App.instance.activity, which must be non-null when an instance is constructed. Subclasses also
 * supply parseFuns for reading functions back.
 */
package cn.obsavan.extend.studio.mk

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import studio.lantafen.CardItemView
import studio.lantafen.DataCardView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.LeiNode
import app.editor.KrListener
import app.ui.card.EventCardView
import app.action4.EditorNodeUtils
import jian.schema.NodeSchema
import app.ui.ClickActionListener

abstract class StudioCardBase(val host: KrListener) {
    /**
     * The activity is force-unwrapped here, so construction throws without one, and the creator
     * methods force-unwrap the context again.
     */
    val context: Context? = App.instance.activity!!.baseContext
    val views = ArrayList<View>()

    // 创建属性视图
    fun createAttrView(): CardItemView {
        val view = CardItemView(context!!, null)
        view.sign = ""
        View.inflate(context, R.layout.kz_r_main_card_attr, view)
        view.headView = view.findViewById(R.id.headView)
        view.ttName = view.findViewById(R.id.ttName)
        view.btnHide = view.findViewById(R.id.btnHide)
        view.frameAttr = view.findViewById<LinearLayout>(R.id.frameAttr)
        view.btnHide.visibility = View.VISIBLE
        view.btnHide.setOnClickListener(ClickActionListener(view, 16))
        // With KEY left empty, toEonNode stores this card under the empty key unless a caller sets
        // one.
        view.KEY = ""
        view.setName("属性")
        return view
    }

    // 创建命名项
    fun createNamedItem(name:String?, flagComp: Boolean): DataCardView {
        val dataItem = DataCardView(context!!)
        dataItem.setName(name)
        dataItem.updateAddButton(flagComp)
        return dataItem
    }

    // 查找数据卡片
    open fun findDataCard(): KrCardData? {
        // Returns the first matching card, so a later card with the same key is ignored.
        views.forEach {
            if(it is KrCardData && it.KEY=="数据"){
                return it
            }
        }
        return null
    }

    open fun buildLeiNode(): LeiNode = buildLeiNodeFor(null)

    fun buildLeiNodeFor(javaClass: Class<*>?): LeiNode {
        // A null class gives an empty LeiNode; otherwise the node starts from the class's schema.
        val leiNode = if(javaClass == null){
            LeiNode()
        }else{
            NodeSchema.fromClass(javaClass)
        }
        val factory = NodeSchema()

        // 添加所有import
        factory.allTypes().forEach {
            leiNode.addImport(IMPORT(it.name))
        }

        // 导出数据卡片中的变量
        findDataCard()?.let {
            leiNode.vars.addAll(it.varNames)
        }

        // 导出方法列表
        views.forEach {view ->
            if(view is EventCardView && view.key=="功能"){
                val eon = view.exportNodes()

                eon.datas.forEach {
                    if (it is EONNode) {
                        val spec = FunctionSpec.FunctionSpecParser.fromNode(it, false)
                        leiNode.funs.add(spec.toNode())
                    }
                }
            }
        }
        return leiNode
    }

    // ****************************
    // 转换为 EONNode
    // ****************************

    open fun toEonNode(): EONNode {
        val eon = EONNode()
        // The type checks run in order and the first match wins, so a view matching several types
        // is exported in one form only, and views of other types are left out.
        views.forEach {
            if(it is KrCardData){
                eon.put(it.KEY, it.toARRNode())
            }else if(it is CardItemView){
                eon.put(it.KEY, EONNode(it.eon))
            }else if(it is EventCardView){
                eon.put(it.key, it.exportNodes())
            }
        }
        return eon
    }

    // ****************************
    // 解析函数
    // ****************************

    abstract fun parseFuns(funs: EONNode?): ArrayList<*>
}
