/*
 * Builds the layout node for a drawer component and the property editor views for it.
 * createLayoutNode starts from the base node and adds a variable "界面". The class data of that
 * variable holds up to two variables, "抽屉视图" and "主视图". Each one is created from the file named by
 * the same key in the root node's "属性" object, loaded relative to the project directory. getViews
 * sets up the "属性" card, where the user picks .mk files and stores each path under those same
 * keys. It then adds a "数据" card and two groups before building the views.
 */
package cn.obsavan.extend.studio.mk._layout.drawer

import android.view.View
import cn.obsavan.extend.studio.kr.KrContext
import cn.obsavan.extend.studio.mk.MKR
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.utils.NodeUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.ParTypeNode

class MkrDrawer(krContext: KrContext): MKR(krContext) {

    override fun createLayoutNode(): LeiNode{
        val nodeParent = createBaseNode(null)

        val nodeCls = NVarNode().apply {
            setName("界面")
            setType(
                ParTypeNode("界面").apply {
                    setClassData(
                        LeiNode().apply {
                            // Without a "属性" object the class gets no variables. Each key is read
                            // on its own, so either view can be present without the other. A
                            // variable is added only when createVarNode returns non-null.
                            getRootNode().getEONObj("属性")?.let {attr->
                                attr.getStr("抽屉视图")?.let { row->
                                    NodeUtils.loadFile(row,krContext.getProjectDir()).let {
                                        NodeUtils.createVarNode("抽屉视图",it)?.let { node -> addVar(node) }
                                    }
                                }

                                attr.getStr("主视图")?.let { row->
                                    NodeUtils.loadFile(row,krContext.getProjectDir()).let {
                                        NodeUtils.createVarNode("主视图",it)?.let { node -> addVar(node) }
                                    }
                                }
                            }
                        }
                    )
                }
            )
        }

        // The "界面" variable goes after whatever variables createBaseNode(null) already put on the
        // parent.
        nodeParent.getVars().add(nodeCls)

        return nodeParent
    }


    override fun getViews(nodeLayout: EONNode?): List<View> {

        // The card is added to cards before its listener and setup are attached, so it comes first
        // in the card order that buildViews receives.
        getCard("属性").run {
            cards.add(this)
            setListener(krContext)

            onSetup = { factory ->
                factory.addSelect("显示位置", "左", "左", "右")
                factory.addSlider("抽屉宽度", 0, 100, 45, "%")

                listOf("抽屉视图", "主视图").forEach { text ->
                    factory.addTextItem(text, "") { textview ->

                        // pick a .mk file next to the clicked text view
                        krContext.selectFile(DisplayUtils.getScreenX(textview), DisplayUtils.getScreenY(textview), ".mk", true) { file ->

                            textview.text = file
                            // The file path is stored under the label text, the same key the text
                            // view shows it for.
                            factory.setValue(text, file)
                        }
                    }
                }
            }
        }

        cards.add(KrCardData(ctx, getMkListener()).apply {
            setName("数据")
        })

        // Groups are added after both cards, so in the built views they follow the "属性" and "数据"
        // cards.
        addGroup("功能")
        addGroup("事件")

        return buildViews(nodeLayout)
    }

}
