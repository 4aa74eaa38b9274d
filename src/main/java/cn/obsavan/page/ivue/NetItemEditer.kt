/*
 * A bottom sheet built on the f_lp_b layout, whose views are bound by ButterKnife annotations. It
 * holds a NetItem and a callback that accepts one, and its content is filled in by DispatchTask
 * after the view is created. Its dismiss callback does nothing.
 */
package cn.obsavan.page.ivue

import android.os.Bundle
import android.view.View
import app.action.DispatchTask
import android.widget.EditText
import butterknife.BindView
import cn.obsavan.extend.item.NetItem
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.sheet.BottomSheetFragment

class NetItemEditer(
    val netItem: NetItem,
    val callback: (NetItem) -> Unit
) : BottomSheetFragment() {
    override var layoutRes = R.layout.f_lp_b

    @BindView(R.id.framePn)
    lateinit var framePn: View

    @BindView(R.id.listView)
    lateinit var listView: EdListView

    @BindView(R.id.td_pn_start)
    lateinit var tdPnStart: EditText

    @BindView(R.id.td_pnraise)
    lateinit var tdPnraise: EditText

    init {
        dismissCallback={
        }
    }

    /** Builds the sheet's content (DispatchTask's NetItemEditer branch) once its view exists. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DispatchTask(this, 29)()
    }
}
