/*
 * Moves one button's node in QrTouchNavData.datas, using the position tag on the view: 0 moves it
 * one slot earlier, 1 one slot later, and any other value does nothing. It then redraws all
 * buttons so their tags and icons follow the new order.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.view.View

import cn.obsavan.mbrowser.R

internal class NavMoveAction(
    private val view: View,
    private val data: QrTouchNavData,
    private val btns: List<View>
) : (Int) -> Unit {

    //0 前移，1 后移
    override fun invoke(it: Int) {
        fun getPosition():Int{
            return view.getTag(R.id.POSITION) as Int
        }

        val position = getPosition()

        when(it){
            0 -> {
                if(position<=0) return
                val node = data.datas[position]
                data.datas.removeAt(position)
                data.datas.add(position-1,node)
                data.refreshAllButtons()
            }
            1 -> {
                // The last button cannot move later. With 5 buttons, position 4 returns and
                // position 3 swaps with 4, so the padding node past the buttons is never pulled
                // in.
                if(position > btns.size-2) return
                val node = data.datas[position]
                data.datas.removeAt(position)
                data.datas.add(position+1,node)
                data.refreshAllButtons()
            }
        }
    }
}
