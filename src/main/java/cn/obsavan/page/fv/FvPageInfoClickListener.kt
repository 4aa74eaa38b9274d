/*
 * Copies the msg of the list row at the given position to the clipboard, but only when invoked
 * with 0.
 */
package cn.obsavan.page.fv

import app.files.CommonUtils

internal class FvPageInfoClickListener(private val info: FvPageInfo,private val position:Int): Function1<Int, Unit>{
    override fun invoke(i: Int) {
        if(i == 0){

            this.info.lv.getItem(position)!!.let {
                CommonUtils.copyToClipboard(it.msg)
            }
        }
    }
}
