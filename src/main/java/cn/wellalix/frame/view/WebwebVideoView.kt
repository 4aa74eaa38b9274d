/*
 * Hosts a video view inside a frame, with a gesture overlay on top that controls a video element
 * in a web page. Each bind method replaces the children, registers a listener for the page's
 * reports and injects a script. That script picks the widest video element, reports its details
 * and then keeps sending its current time. The listener stores position and duration in seconds.
 * VideoGestureView scales them to milliseconds and sends seek, speed and play commands back as
 * scripts that use the videoObj global created by the bind script, so a bind must run before any
 * gesture command.
 */
package cn.wellalix.frame.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.X5PlayView
import org.json.JSONObject

@SuppressLint("ClickableViewAccessibility")
class WebwebVideoView(context: Context) : FrameLayout(context) {

    var mWeb: WebKt? = null
    var mWeb2:X5PlayView? = null

    var mVideoView: View? =  null
    /**
     * Both are whole seconds taken from the page's reports; a duration of 0 stands for no video or
     * an unknown length.
     */
    private var currentPosition = 0
    private var duration = 0

    private var gestureView:VideoGestureView? = null

    /**
     * The gesture view is added after the video view so it draws on top of it. A new one replaces
     * any view from an earlier bind.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindWebVideo(web: WebKt, videoView: View){
        this.mWeb = web
        this.mVideoView = videoView
        gestureView = VideoGestureView(context)
        removeAllViews()
        addView(videoView)
        addView(gestureView)
        // A null info carries a timeupdate progress value, and 'error' means the page had no video
        // element. Anything else is the script's JSON. Its duration is cut to whole seconds (125.7
        // becomes 125), and a missing or non-numeric value falls back to 0.
        web.webData?.mWebMx?.videoInfoListener = { info, progress ->
            if(info == null){
                currentPosition = progress
            }else if (info.equals("error", true)){
                duration = 0
            }else{
                val json = JSONObject(info)
                duration = json.optDouble("duration", 0.0).toInt()
                val videoSrc = json.getString("src")
            }
        }
        // The top-level var makes videoObj a page global that later commands can use. Among
        // several videos the widest clientWidth wins, and on equal widths the first one stays. The
        // timeupdate listener keeps reporting position after this call returns.
        web.evaluateJavascript("""var videoObj = null;
            |var videos = document.getElementsByTagName('video');
            |for(var i=0;i<videos.length;i++){
            |    var element = videos[i];
            |    if(videoObj === null) {videoObj = element}
            |    else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}
            |}
            |if(videoObj === null) {
            |    window.webmx.videoInfo('error');
            |}else{
            |    let json = {
            |        'width' : videoObj.clientWidth,
            |        'height' : videoObj.clientHeight,
            |        'src' : videoObj.currentSrc,
            |        'duration' : videoObj.duration,
            |        'playbackRate' : videoObj.playbackRate,
            |        'played' : videoObj.played
            |    }
            |    window.webmx.videoInfo(JSON.stringify(json));
            |    videoObj.addEventListener("timeupdate", function(){
            |        window.webmx.videoProgress(videoObj.currentTime);
            |    });
            |}
        """.trimMargin())
    }

    /**
     * Same wiring as bindWebVideo but for an X5PlayView, whose evaluateJavascript is given null as
     * the second argument.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindX5Video(x5PlayView: X5PlayView,videoView: View){
        this.mWeb2 = x5PlayView
        this.mVideoView = videoView
        gestureView = VideoGestureView(context)
        removeAllViews()
        addView(videoView)
        addView(gestureView)
        x5PlayView.videoInfoListener = { info, progress ->
            if(info == null){
                currentPosition = progress
            }else if (info.equals("error", true)){
                duration = 0
            }else{
                val json = JSONObject(info)
                duration = json.optDouble("duration", 0.0).toInt()
                val videoSrc = json.getString("src")
            }
        }
        x5PlayView.evaluateJavascript("""var videoObj = null;
            |var videos = document.getElementsByTagName('video');
            |for(var i=0;i<videos.length;i++){
            |    var element = videos[i];
            |    if(videoObj === null) {videoObj = element}
            |    else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}
            |}
            |if(videoObj === null) {
            |    window.webmx.videoInfo('error');
            |}else{
            |    let json = {
            |        'width' : videoObj.clientWidth,
            |        'height' : videoObj.clientHeight,
            |        'src' : videoObj.currentSrc,
            |        'duration' : videoObj.duration,
            |        'playbackRate' : videoObj.playbackRate,
            |        'played' : videoObj.played
            |    }
            |    window.webmx.videoInfo(JSON.stringify(json));
            |    videoObj.addEventListener("timeupdate", function(){
            |        window.webmx.videoProgress(videoObj.currentTime);
            |    });
            |}
        """.trimMargin(), null)
    }

    /**
     * Passes every event seen here straight to the gesture overlay, then keeps the default result,
     * so touches still reach the video view beneath.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        gestureView?.onTouchEvent(ev!!)
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Converts the base class's millisecond contract to the seconds stored in the outer view.
     */
    inner class VideoGestureView(context: Context):WebviewVideoGesture(context){
        override val currentPosition: Int
            get() = this@WebwebVideoView.currentPosition * 1000

        override val duration: Int
            get() = this@WebwebVideoView.duration * 1000

        /**
         * Integer division drops the sub-second part: 90500 ms seeks to 90 s.
         */
        override fun seekTo(i: Long) {
            evaluate("""if(videoObj != null) videoObj.currentTime = ${i / 1000}""")
        }

        override fun setPlaybackRate(speed: String) {
            // speed is inserted into the script as a JavaScript literal, such as 1.0 from
            // normalSpeed.
            evaluate("""if(videoObj != null) videoObj.playbackRate=$speed""")
        }

        override fun togglePlayState() {
            evaluate("""if(videoObj != null) { if(videoObj.paused) videoObj.play(); else videoObj.pause(); }""")
        }

        // Runs on whichever view was bound: the page's web view or the X5 player.
        private fun evaluate(script: String) {
            mWeb?.evaluateJavascript(script)
            mWeb2?.evaluateJavascript(script, null)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

    }
}
