/*
 * A video view that plays a URL with optional headers through a DkController and its setup view,
 * starting from a given position. playUrl clears the view, builds a media source from the shared
 * e_2 helper and starts playback at the requested offset. On a playback error past the start,
 * onPlayError replays the same URL and headers from 1000 past the failing position, and
 * playErrorPosition stops a second retry at the same point. Track lists reported by the base view
 * go to the setup view, and picks made there reach selectTrack, which applies an ExoPlayer track
 * selection override. Orientation changes only when toggleOrientation is called.
 */
package cn.obsavan.dkplayer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import p1.d_2
import p1.e_2

@SuppressLint("ClickableViewAccessibility")
class DkPlayer(
    context: Context,
    val listener: DkPlayerListener
) : BaseVideoView(context) {
    /**
     * Last URL given to playUrl; while it is empty, onPlayError does not retry.
     */
    var nUrl = ""
    var nTitle = ""
    var controller = DkController(this,listener,context)
    /**
     * Position the last retry started from; a failure at exactly this position falls through to
     * the base error handling instead of retrying again.
     */
    var playErrorPosition = 0L

    init {
        setVideoController(controller)
        setPlayState(DEFAULT_STATE)
        val setupListener = ControllerSetupListener(controller)
        controller.setupView.setListener(setupListener)
        setCacheEnabled(true)
    }

    var parserIng = false
    fun playUrl(url: String, position: Long, h: Map<String,String>?) {
        reset()
        val setupView = controller.setupView
        // When playUrl runs off the main thread, this update happens later, after the media source
        // has been set.
        ThreadUtils.runOnUiThread {
            setupView.setUrl(url)
        }
        nUrl = url

        // Double-checked creation of the shared e_2 instance; the lock on the class lets only one
        // thread build it.
        if (e_2.e == null) {
            synchronized(e_2::class.java) {
                if (e_2.e == null) {
                    e_2.e = e_2(context, null)
                }
            }
        }
        val sourceHelper = e_2.e!!

        // A fresh map is assigned before copying, so when onPlayError passes the current headers
        // back in as h, the old map is still intact to copy from; a null h leaves headers empty.
        val map = HashMap<String,String>()
        headers = map
        if(h != null){
            map.putAll(h)
        }

        /**缓存
         * 是否启用代理服务器缓存
         * 对于m3u8文件,使用代理服务器缓存则只会缓存ts文件,不会缓存m3u8文件,如需缓存整个m3u8文件,则这里传false
         */
        val mediaSource = if(url.startsWith("http") && !url.contains("m3u8")){
            sourceHelper.b(url, headers, true)
        }else sourceHelper.b(url, headers, false)


        super.setMediaSource(mediaSource)

        // Set before start() so playback begins at position rather than at the beginning.
        mStartPos = position
        start()
    }

    override fun onPlayError() {
        // 播放失败，重试当前线路
        if((! controller.disableRetry && nUrl != "") && (currentPosition > 0 && playErrorPosition != currentPosition) ){
            val position = currentPosition
            if((position + 1000) < duration) {
                // The base error handling still runs before the replay, since playUrl then
                // replaces the source.
                super.onPlayError()
                playErrorPosition = (position + 1000)
                playUrl(nUrl,playErrorPosition,headers)
                return
            }
        }
        super.onPlayError()
    }

    fun selectTrack(trackType:Int, index:Int){
        val mediaPlayer = this.mMediaPlayer

        // Only a d_2 player is handled; for any other player type the selection is ignored.
        when(mediaPlayer){
            is d_2 -> {
                selectExoPlayerTrack(mediaPlayer,trackType,index)
            }
        }
    }

    private fun selectExoPlayerTrack(tc: d_2, trackType: Int, index: Int) {
        // Returns without change until the player and its mapped track info exist.
        if(tc.f == null || tc.r == null || tc.r!!.currentMappedTrackInfo == null) return

        val player = tc.f!!
        val trackSelector = player.trackSelector as DefaultTrackSelector

        val mappedTrackInfo = tc.r!!.currentMappedTrackInfo ?: return
        // Generate a new selection for the new tracks
        val rendererNum = mappedTrackInfo.rendererCount
        // Every renderer of the requested type gets the override, with index as the track group
        // and track 0 inside it.
        for(rendererIndex in 0 until rendererNum){
            if (mappedTrackInfo.getRendererType(rendererIndex) == trackType) {
                // 相应的轨道组数组
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                if (trackGroups.length > 0) {
                    // Build and selection override
                    val selectionOverride = DefaultTrackSelector.SelectionOverride(
                        index,
                        0
                    )

                    // Configure the track selector to use the override.
                    trackSelector
                        .parameters
                        .buildUpon()
                        .setSelectionOverride(rendererIndex, trackGroups, selectionOverride)
                        .setRendererDisabled(rendererIndex, false)
                        .build()
                        .let {
                            // The same parameters go to both the player and tc.r so the two stay
                            // in step.
                            player.trackSelectionParameters = it
                            tc.r!!.setParameters(it)
                        }
                }
            }
        }

    }


    override fun onAudios(name: MutableList<String>,index:Int) {
        // When an entry is picked in the setup view, its index is passed to selectTrack as an
        // audio selection.
        controller.setupView.setAudios(name,index){
            selectTrack( C.TRACK_TYPE_AUDIO , it )
        }
    }

    override fun onTexts(ch: MutableList<String>,index: Int) {
        controller.setupView.setTexts(ch,index){
            selectTrack(  C.TRACK_TYPE_TEXT  , it  )
        }
    }

    override fun onVideoInfo(mInfo: String?){
        controller.setupView.setVideoInfo(mInfo ?: "")
    }

    // 字幕交给控制器显示
    override fun onCues(cues: h6.c_2) {
        controller.setCues(cues)
    }

    /**
     * 重力感应是否可用
     */
    override fun isEnableOrientation(): Boolean {
        // Orientation is changed only through toggleOrientation.
        return false
    }

    /**
     * 切换横竖屏，c.g() 为 false 时不处理并返回 false
     */
    fun toggleOrientation(): Boolean {
        if (!controller.c.g()) return false
        val orientationHelper = controller.c
        val activity: Activity? = controller.d
        if (activity != null && !activity.isFinishing) {
            // Landscape switches to portrait, and any other orientation switches to landscape;
            // true is returned even when the activity is missing or finishing.
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                orientationHelper.c()
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                orientationHelper.n()
            }
        }
        return true
    }

    companion object {
        /**
         * Passed to setPlayState when the view is built.
         */
        const val DEFAULT_STATE = 0
    }
}
