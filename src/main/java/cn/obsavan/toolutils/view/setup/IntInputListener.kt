/*
 * Parses typed text to an int; a value within min..max is stored in ref and reported with the text
 * view, anything else only shows a toast naming the range.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.toolutils.utils.StringUtils
import com.blankj.utilcode.util.ToastUtils
import kotlin.jvm.internal.Ref

internal class IntInputListener(
    private val min:Int,
    private val max:Int,
    private val ref: Ref.IntRef,
    private val changeListener:(value:Int, td:TextView)->Unit,
    private val textView: TextView) : (String)->Unit{
    override fun invoke(num: String) {
        val value = StringUtils.toIntValue(num)
        // Both bounds are inclusive: with min 1 and max 10, both 1 and 10 are accepted.
        if(value in min..max) {
            ref.element = value
            changeListener(value, textView)
        } else{
            ToastUtils.showShort("输入值无效，请输入 $min - $max 之间的整数")
        }
    }
}
