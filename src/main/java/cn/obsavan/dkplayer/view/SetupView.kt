/*
 * Player settings panel built from the setup layout. It holds lists for speed, picture, audio and
 * subtitle choices and text views for the video info and URL. Audio and subtitle lists are bound
 * with one column each on creation. Every touch reaching the panel is reported to listenerChange
 * before normal filtering. setSpeed marks the matching speed entry selected and redraws the list.
 * setVideoInfo can be called from any thread because it posts the text update to the UI thread.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListView
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

class SetupView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    val listSpeed: ListView
    @JvmField
    var listenerChange: SetupListener? = null
    @JvmField
    val listFrameLayout: ListView //画面
    val listAudio:ListView
    val listText: ListView
    val ttVideoInfo: TextView
    val ttVideoUrl: TextView

    companion object {
        @JvmField
        val defaultValue = 0
    }

    init {
        View.inflate(context, R.layout.setup, this)
        listSpeed = findViewById(R.id.listSpeed)
        listFrameLayout = findViewById(R.id.listFrameLayout)
        listAudio = findViewById(R.id.listAudio)
        listText = findViewById(R.id.listWord)
        ttVideoInfo = findViewById(R.id.ttVideoInfo)
        ttVideoUrl = findViewById(R.id.ttVideoUrl)
        listAudio.bindList(R.layout.dkplayer_tag,1, true)
        listText.bindList(R.layout.dkplayer_tag,1, true)



    }

    /**
     * The touch is reported whether or not the superclass filter then lets the event through.
     */
    override fun onFilterTouchEventForSecurity(event: MotionEvent?): Boolean {
        listenerChange?.onTouch()
        return super.onFilterTouchEventForSecurity(event)
    }

    fun setSpeed(speed:Float){
        // Entries match by Float.toString, so 1.5f matches a name of "1.5", and 1.0f needs "1.0";
        // a name of "1" would not match.
        val sstring = speed.toString()
        listSpeed.list.forEach {
            // The comparison is case-sensitive, and an entry with no name is simply left
            // unselected.
            it.selected = it.getString("name").equals(sstring, false)
        }
        // Reading the "画面" preference as an int throws if it was stored as another type; the
        // stored value is then removed.
        try{
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getInt("画面", 0)
        }catch (e:Exception){
            Utils.getApp().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit()
                .remove("画面").apply()
        }
        listSpeed.re()
    }

    fun setVideoInfo(text:String){
        ThreadUtils.runOnUiThread {
            ttVideoInfo.text = text
        }

    }

    interface SetupListener{
        /**
         * 指定播放速度发生变化
         */
        fun onSpeedChanged(speed:Float)

        /**
         * 画面版本发生变化
         */
        fun onFrameChanged(index:Int)

        /**
         * 当触发触摸事件
         */
        fun onTouch()
    }
}
