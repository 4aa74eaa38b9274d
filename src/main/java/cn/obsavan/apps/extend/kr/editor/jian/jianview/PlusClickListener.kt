package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.view.View

/**
 * The "+" button under a statement list (action 0): opens the node picker at the button; the
 * picked node is added before the button (index -1, as addNode does).
 */
internal class PlusClickListener(private val view: JianERView, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> view.showSelectDialog(v, -1)
        }
    }
}
