/*
 * A move callback that reads the row's index from its R.id.POSITION tag, moves that item one place
 * earlier for 0 or later for 1, then refreshes outer.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.view.View

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.mbrowser.R

//左右移动
class QrTouchNavSetStyle1(private val view: View, private val outer: QrTouchNavData, private val btns: List<View>): (Int)-> Unit {
    override fun invoke(it: Int) {
        val pos = view.getTag(R.id.POSITION) as Int
        when(it){
            0->{
                // For example, pos 2 moves to 1, while the first item stays put.
                if(pos>0){
                    val item = outer.datas[pos] as EONObj
                    outer.datas.removeAt(pos)
                    outer.datas.add(pos-1,item)
                    outer.refresh()
                }
            }
            1->{
                // The last index is btns.size - 1, so with 3 buttons, pos 2 does not move.
                if(pos<btns.size -1){
                    val item = outer.datas[pos] as EONObj
                    outer.datas.removeAt(pos)
                    outer.datas.add(pos+1,item)
                    outer.refresh()
                }
            }
        }
    }
}
