/*
 * A swipe-to-refresh layout whose two constructors both set a 300 pull distance to trigger a
 * refresh. Both also set the spinner's start and end offsets to 10 and 100, with scaling enabled.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MySwipeRefreshLayout : SwipeRefreshLayout{
    constructor(ac: AppCompatActivity) :super(ac){
        //下拉多远触发刷新
        setDistanceToTriggerSync(300)
        //下拉圆圈的起止位置
        setProgressViewOffset(true,10, 100)

    }
    constructor(context: Context,set:AttributeSet):super(context,set){
        //下拉多远触发刷新
        setDistanceToTriggerSync(300)
        //下拉圆圈的起止位置
        setProgressViewOffset(true,10, 100)
    }
}
