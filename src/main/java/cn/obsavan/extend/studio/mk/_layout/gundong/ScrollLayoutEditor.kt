package cn.obsavan.extend.studio.mk._layout.gundong

import androidx.compose.foundation.layout.v_2
import androidx.compose.material3.q0
import callbacks.AttrItemClickCallback
import callbacks.CardDataCallback
import cards.EditCard
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.BaseEditor
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import handlers.ChildViewClickHandler
import host.EditorHost
import listeners.AddChildViewListener
import app.action4.EditorNodeUtils

/**
 * The cards are lateinit, so createCards must run before buildNode or getDataCard is used.
 */
class ScrollLayoutEditor(
    dataFun: EditorHost
) : BaseEditor(dataFun) {

    lateinit var mAttr: EditCard
    lateinit var mChildView: EditCard
    lateinit var mVar: KrCardData
    lateinit var mViewVar: KrCardData

    override fun getDataCard(): KrCardData? = mVar

    /**
     * Card order in the returned list is attributes, child views, view operations, then data.
     */
    override fun createCards(node: EONNode?): ArrayList<Any> {
        val ls = ArrayList<Any>()
        mAttr = kind(App.getString(R.string.属性), true)
        mAttr.apply {
            // A new layout starts with the first entry of ls_dir as its direction.
            listView.add(EdListItem("方向", App.getString(R.string.方向), ls_dir[0], 0))
            listView.add(EdListItem("内距", App.getString(R.string.内距), "0", 1, 3))
            listView.nAdapter?.f_2 = AttrItemClickCallback(this@ScrollLayoutEditor, 9)
            listView.nAdapter?.itemClickHandler = v_2(this@ScrollLayoutEditor, 5)
            listView.nAdapter?.itemLongClickHandler = q0(this@ScrollLayoutEditor, 6)
        }
        ls.add(mAttr)

        mChildView = kind("视图", false)
        mChildView.apply {
            btnAdd.setOnClickListener(AddChildViewListener(this@ScrollLayoutEditor, 3))
            listView.nAdapter?.f_2 = ChildViewClickHandler(this@ScrollLayoutEditor, 9)
            clear()
        }
        ls.add(mChildView)

        // context!! throws if cards are created before the editor has a context.
        mViewVar = KrCardData(context!!, CardDataCallback(this))
        mViewVar.apply {
            name = App.getString(R.string.界面操作)
            initView()
        }
        ls.add(mViewVar)

        mVar = KrCardData(context!!, CardDataCallback(this))
        mVar.apply {
            datas.add(MkVarListItem(1, "源"))
        }
        ls.add(mVar)


        // Saved values are applied after the default rows exist, so fillList overwrites the
        // defaults. A null node keeps the defaults and an empty child list.
        node?.run {
            getEONObj("属性")?.run {
                EditorNodeUtils.fillList(mAttr.listView.list, this)
                mAttr.listView.re()
            }
            getArrayObj("界面操作")?.run {
                mViewVar.load(this)
            }
            getArrayObj("数据")?.run {
                mVar.load(this)
            }
            getArrayObj("视图")?.run {
                // Only string entries become child rows; other node types in the array are
                // skipped.
                datas.forEach {
                    if (it is StrNode)
                        mChildView.listView.add(EdListItem(3, it.value))
                }
            }

        }

        return ls
    }

    override fun buildNode(): EONNode {

        val node = EONNode()

        node.put("属性", EditorNodeUtils.toNode(mAttr.listView.list))

        // The data key is written only when there are entries, while the other keys are always
        // written, even when they are empty.
        if (mVar.dataList.size != 0) node.put("数据", mVar.toArrNode())



        val view = ARRNode()
        // Child views are saved by name only, in list order, which is the order they are loaded
        // back in.
        mChildView.listView.list.forEach {
            view.put(StrNode(it.name))
        }
        node.put("视图", view)

        node.put("界面操作", mViewVar.toArrNode())



        return node
    }

    companion object {
        /** Direction options. */
        @JvmField
        val ls_dir: List<String> = listOf("水平", "垂直")
    }
}
