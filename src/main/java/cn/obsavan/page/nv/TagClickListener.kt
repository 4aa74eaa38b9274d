package cn.obsavan.page.nv

import android.view.View
import android.view.ViewGroup
import app.jian.SetupItemBuilder
import app.ui.setup.SetupItemFactory
import cn.obsavan.mbrowser.R
import functions.BiFunction

/**
 * Click on one option tag of a SetupItemBuilder tag row: hands the tag view and its R.id.TAG index
 * to the listener, then highlights that option in the row.
 */
class TagClickListener(
    val listener: BiFunction<Any?, Any?, Any?>,
    val tag: View,
    val builder: SetupItemBuilder,
    val group: ViewGroup
) : View.OnClickListener {
    override fun onClick(v: View) {
        val index = tag.getTag(R.id.TAG) as Int
        listener.invoke(tag, index)
        SetupItemFactory.highlightTagSelection(group, index)
    }
}
