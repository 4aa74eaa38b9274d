/*
 * Builds a studio editor card for video parsing out of four sub-cards and saves them back into one
 * node. parseFuns creates, in order, a data-variable tree, a real-play-address card, a sniffing
 * settings list and a view-operations card. It then fills each sub-card from its key in the given
 * node when that key is present. toEonNode writes the same four sub-cards under the same keys, and
 * it needs parseFuns to have run first because the lateinit fields are assigned only there.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import app.action4.EditorNodeUtils
import app.editor.KrListener
import app.text.CompositeSource
import cn.obsavan.apps.utils.DiaUtils
import com.blankj.utilcode.util.ClipboardUtils
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import studio.lantafen.DataCardView

class VideoParseCard(listener: KrListener) : StudioCardBase(listener) {
    lateinit var mViewVar: KrCardData

    lateinit var mVar:KrCardData //数据管理
    lateinit var mFn1:DataCardView

    lateinit var mFn2:KrCardData
    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val list:ArrayList<Any> = ArrayList()

        // Items made with 2 receive children here, while items made with 1 stay leaves.
        val funPramTable=MkVarListItem(2,"表项")
        funPramTable.addChild(MkVarListItem(1,"标题"))
        funPramTable.addChild(MkVarListItem(1,"地址"))

        val funPramTableRs = MkVarListItem(2,"源项")
        funPramTableRs.addChild(MkVarListItem(1,"标题"))
        // Nesting the table group inside the source group gives the tree 源项 > 表项 > 标题/地址.
        funPramTableRs.addChild(funPramTable)


        mVar= KrCardData(context!!,CompositeSource(this))
        mVar.dataList.add(MkVarListItem(1,"源"))
        mVar.dataList.add(funPramTableRs)
        mVar.dataList.add(MkVarListItem(1,"简介"))
        mVar.reorderTree()
        list.add(mVar)

        mFn2= KrCardData(context!!,CompositeSource(this)).apply {
            setName(App.getString2(R.string.取真实播放地址))
            hideElementTools()
            dataList.add(MkVarListItem(1,"地址"))
            reorderTree()
        }
        list.add(mFn2)

        mFn1=createNamedItem(App.getString2(R.string.从页面获取视频),true)
        // The type-2 row holds its state as the text "false"; checkedCallback below swaps it
        // between "true" and "false".
        mFn1.listView.add(EdListItem("嗅探",App.getString2(R.string.从页面获取视频),"false",2))


        mFn1.listView.add(EdListItem("匹配规则",App.getString2(R.string.匹配文件正则),"",12))
        mFn1.listView.add(EdListItem("协议头",App.getString2(R.string.协议头),"",12))
        mFn1.listView.add(EdListItem("注入脚本",App.getString2(R.string.注入脚本),"",12))


        // A long press on any row parses the clipboard text as an EONNode, applies it to every
        // row, redraws the list and returns true.
        mFn1.listView.nAdapter?.setOnItemLongClickListener { _, _, _ ->
            ClipboardUtils.getText().let {
                EditorNodeUtils.applyNodeToItems(mFn1.listView.getList(), EONNode(it.toString()))
                mFn1.listView.re()
            }; true
        }

        // Only type-12 rows open the input dialog; the entered text replaces the row's value and
        // just that row is redrawn.
        mFn1.listView.nAdapter?.setOnItemClickListener { _, _, p -> mFn1.listView.getItemAt(p).takeIf { it.type == 12 }?.let { ite ->
            DiaUtils.showTextInputDialog(null, App.getString2(R.string.填写正则表达式), ite.value) {ite.value=it;mFn1.listView.re(p)}
        } }

        mFn1.listView.nAdapter?.checkedCallback = { _, p ->
            mFn1.listView.getItemAt(p).let { i->
                DiaUtils.showRadioStringDialog(mFn1.listView.downX, mFn1.listView.downY, { c -> when (c) {
                    // Choice 0 ("是") stores "true"; every other index stores "false".
                    0 -> { i.value="true";i.hint="测试模式消耗较少内存";mFn1.listView.re(p) }
                    else -> { i.value="false";i.hint="非测试模式正常提取视频";mFn1.listView.re(p) } }
                }, "是", "否")
            }
        }
        list.add(mFn1)

        mViewVar=KrCardData(context!!,CompositeSource(this))
        mViewVar.setName(App.getString2(R.string.界面操作))
        mViewVar.hideElementTools()
        list.add(mViewVar)

        // With a null node every sub-card keeps its defaults, and each missing key is skipped on
        // its own.
        node?.let{
            it.getEONObj("嗅探")?.let { o->
                EditorNodeUtils.applyNodeToItems(mFn1.listView.getList(),o)
                mFn1.listView.re()
            }
            it.getArrayObj("接口")?.let { o->
                mFn2.loadNodes(o)
            }
            it.getArrayObj("界面操作")?.let { o->
                mViewVar.loadNodes(o)
            }
            it.getArrayObj("数据")?.let { o->
                mVar.loadNodes(o)
            }
        }
        return list
    }


    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun toEonNode(): EONNode {

        val node= EONNode()
        // These keys match the ones parseFuns reads, so saved output loads back the same way; 嗅探
        // is stored as an object and the rest as arrays.
        node.put("嗅探", EditorNodeUtils.toNodeFromItems(mFn1.listView.getList()))
        node.put("接口", mFn2.toARRNode())
        node.put("数据", mVar.toARRNode())
        node.put("界面操作", mViewVar.toARRNode())

        return node
    }

}
