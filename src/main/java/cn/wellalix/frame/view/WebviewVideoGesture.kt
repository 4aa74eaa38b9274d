/*
 * Turns touches on a fullscreen video overlay into player commands. A GestureDetector built in
 * init feeds this class's own listener callbacks. onDown saves the stream volume and window
 * brightness. The first onScroll of each press picks one mode: horizontal seek, brightness on the
 * left half or volume on the right half. Later scrolls in that press work out the new value from
 * the total finger travel since the press began, added to those saved values. A seek is only
 * previewed while dragging; onTouchEvent applies it on release, and stopSlide fades the overlay
 * and ends any long-press speed-up. Subclasses supply position, duration and the playback
 * commands, with times in milliseconds.
 */
package cn.wellalix.frame.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.mbrowser.R
import java.util.Locale
import kotlin.math.abs
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.ScreenUtils

abstract class WebviewVideoGesture(context: Context?) : RelativeLayout(context), GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    private val iconView: ImageView
    private val progressBar: ProgressBar
    private val percentText: TextView
    private val centerContainer:LinearLayout
    /**
     * Volume index and brightness read in onDown. Each scroll of the same press adds its offset to
     * these saved values, not to the live ones.
     */
    private var startVolume = 0
    private var startBrightness = 0f
    /**
     * Pending seek in milliseconds, or -1 when there is none. It is set while dragging sideways,
     * then used or dropped by onTouchEvent on UP or CANCEL.
     */
    private var seekTarget = -1

    /**
     * True from onDown until the first scroll of that press. That scroll decides which of the
     * three mode flags below is set for the rest of the press.
     */
    private var firstScroll = false
    private var horizontalSeek = false
    private var brightnessSlide = false
    private var volumeSlide = false

    /**
     * Lets stopSlide reset the playback rate only when a long press actually raised it.
     */
    private var longPressSpeed = false
    private var locked = false
    private var gestureEnabled = true
    /**
     * When false, a horizontal first scroll selects no mode at all, so that press changes nothing.
     */
    private var canChangePosition = true

    @Suppress("JoinDeclarationAndAssignment")
    private val longSpeedView:TextView

    companion object{
        private const val scrollEnabled = true
        private const val normalSpeed = "1.0"

        /**
         * Treats a touch within 40 dp of any screen side, in raw screen coordinates, as an edge
         * touch. Such presses skip the saving step in onDown and are ignored by onScroll.
         */
        fun isEdgeTouch(e: MotionEvent): Boolean {
            val edge = DisplayUtils.dpToPx(40)
            return e.rawX < edge || e.rawX > ScreenUtils.getScreenWidth() - edge || e.rawY < edge || e.rawY > ScreenUtils.getScreenHeight() - edge
        }

        /**
         * Splits milliseconds into clock parts and adds the hour field only when it is non-zero:
         * 3725000 gives 1:02:05 and 65000 gives 01:05.
         */
        fun formatTime(time: Int): String? {
            val seconds = time / 1000 % 60
            val minutes = time / 1000 / 60 % 60
            val hours = time / 1000 / 3600
            return if (hours > 0) {
                String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
            }
        }
    }


    var mGestureDetector: GestureDetector? = null
    /**
     * Shared by onDown and onScroll; both read and write only STREAM_MUSIC.
     */
    private val audioManager: AudioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Inflates the overlay into this layout before looking up its child views, then makes this
     * object the listener of its own detector.
     */
    init {
        inflate(context, R.layout.page_web_video_fullscreen_view, this)
        iconView = findViewById(R.id.iv_icon)
        progressBar = findViewById(R.id.pro_percent)
        percentText = findViewById(R.id.tv_percent)
        centerContainer = findViewById(R.id.center_container)

        longSpeedView = findViewById(R.id.viewLongSpeed)

        mGestureDetector = GestureDetector(context, this)
    }

    fun setEnableInNormal(enable: Boolean) {
        // Nothing to do
    }

    fun setPlayState(playState: Int) {
        // Nothing to do
    }

    fun setCanChangePosition(canChangePosition: Boolean) {
        this.canChangePosition = canChangePosition
    }

    fun setGestureEnabled(gestureEnabled: Boolean) {
        this.gestureEnabled = gestureEnabled
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /**
     * Either shows the speed label and sends the configured long-press rate, or hides the label
     * and restores normalSpeed. The flag is updated after the rate is sent.
     */
    private fun setLongClickSpped(m:Boolean){
        if(m){
            longSpeedView.visibility = View.VISIBLE
            longSpeedView.text = String.format(">> %s 倍加速中 >>",AppConfigUtils.videoLongSpeed)
            setPlaybackRate(AppConfigUtils.videoLongSpeed)
        }else{
            longSpeedView.visibility = View.GONE
            setPlaybackRate(normalSpeed)
        }
        longPressSpeed = m
    }

    /**
     * Called on release, on cancel and when a seek finds no duration. After the 300 ms fade the
     * container is hidden. While PageMg.fullScreenView is set, the activity window also gets its
     * immersive fullscreen flags again.
     */
    fun stopSlide() {
        if(longPressSpeed){
            setLongClickSpped(false)
        }
        centerContainer
            .animate()
            .alpha(0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    centerContainer.visibility = View.GONE
                    if( PageMg.fullScreenView!=null){
                        App.withActivity {  window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) }
                    }
                }
            })
            .start()
    }


    /**
     * Position and duration are in milliseconds, as formatTime and the seek arithmetic expect;
     * seekTo receives the same unit.
     */
    abstract val currentPosition: Int
    abstract val duration: Int
    abstract fun seekTo(i:Long)
    abstract fun setPlaybackRate(speed:String)
    abstract fun togglePlayState()

    /**
     * Starts each press that is not an edge touch. The mode flags are reset inside
     * App.withActivity along with the brightness read; a null attributes object gives 0. A stored
     * -1 brightness is kept here and replaced only in onScroll.
     */
    override fun onDown(e: MotionEvent): Boolean {
        if (gestureEnabled && !isEdgeTouch(e)) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            App.withActivity {
                val lp = window?.attributes
                startBrightness =  lp?.screenBrightness ?: 0f
                firstScroll = true // 每次按下的时候更新
                horizontalSeek = false
                brightnessSlide = false
                volumeSlide = false
            }
        }
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return true
    }

    /**
     * A double tap toggles play and pause unless the overlay is locked.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        if(!locked){
            togglePlayState()
        }
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    /**
     * A zero duration means the length is unknown, so the speed-up is refused with a toast.
     * Otherwise it stays on until stopSlide.
     */
    override fun onLongPress(e: MotionEvent) {
        if(duration == 0){
            App.toast("当前视频不支持长按倍速")
        }else{
            setLongClickSpped(true)
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (e1 == null) {
            return true
        }
        if (gestureEnabled && scrollEnabled && !locked) {
            if (isEdgeTouch(e1)) {
                return true
            }
            val mOldX = e1.x
            val mOldY = e1.y
            // Deltas are measured from the start of the press (e1). distanceX and distanceY only
            // cover the step since the last callback and are used just to pick the direction.
            val deltaX = mOldX - e2.x
            val deltaY = mOldY - e2.y
            if (firstScroll) {
                // A tie goes to seeking. A vertical start splits the view at half its measured
                // width: volume on the right, brightness on the left.
                horizontalSeek = abs(distanceX) >= abs(distanceY)
                if (!horizontalSeek) {
                    if (e2.x > measuredWidth / 2) {
                        volumeSlide = true
                    } else {
                        brightnessSlide = true
                    }
                }
                if (horizontalSeek){
                    horizontalSeek = canChangePosition
                }
                // The overlay is shown only if a mode was chosen; a horizontal start while seeking
                // is disallowed leaves it hidden.
                if (horizontalSeek || brightnessSlide || volumeSlide) {
                    centerContainer.visibility = VISIBLE
                    centerContainer.alpha = 1.0f
                }

                firstScroll = false
            }
            if (horizontalSeek) {
                val duration = this.duration
                val position = currentPosition
                val width = measuredWidth.toFloat()
                // A swipe across the full width seeks two minutes
                var toPosition = (-deltaX / width * 120000 + position).toInt()
                if (toPosition > duration) {
                    toPosition = duration
                }
                if (toPosition < 0) {
                    toPosition = 0
                }
                // Only stored here; onTouchEvent performs the seek on ACTION_UP.
                seekTarget = toPosition
                // With zero duration there is no time to show, so the overlay is faded instead.
                if(this.duration == 0){
                    stopSlide()
                }else{
                    progressBar.visibility = GONE
                    if (toPosition > position) {
                        iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_forward)
                    } else {
                        iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind)
                    }
                    percentText.text = String.format("%s/%s", formatTime(toPosition), formatTime(duration))
                }
            } else if (brightnessSlide) {
                App.withActivity {
                    val lp = window.attributes
                    // Moving up gives a positive deltaY, and a drag over half the view height
                    // changes brightness by 1.0.
                    val percent = deltaY * 2 / measuredHeight
                    // -1 is the window's use-system-default brightness, so the slide starts from
                    // the middle instead.
                    if (startBrightness == -1f){
                        startBrightness = 0.5f
                    }
                    // Example: start 0.3, drag up a quarter of the height, percent 0.5, brightness
                    // 0.8, shown as 80%.
                    var brightness =
                        percent * 1.0f + startBrightness
                    if (brightness < 0f){
                        brightness = 0f
                    }
                    val newBrightness = if (brightness > 1.0f) 1.0f else brightness
                    val progress = (newBrightness * 100).toInt()
                    // Assigning window.attributes again is what applies the change; editing lp
                    // alone has no visible effect.
                    lp.screenBrightness = newBrightness
                    window.attributes = lp
                    progressBar.visibility = VISIBLE
                    iconView.setImageResource(R.drawable.dkplayer_ic_action_brightness)
                    percentText.text = "$progress%"
                    progressBar.progress = progress
                }
            } else if (volumeSlide) {
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // Same scale as brightness: half the view height spans the whole volume range.
                // Example: max 15, start 6, drag up a quarter of the height gives 6 + 0.5 * 15 =
                // 13.5. toInt sets 13, and 90% is shown.
                val deltaV = deltaY * 2 / measuredHeight
                var index = startVolume + deltaV * maxVolume
                if (index > maxVolume) {
                    index = maxVolume.toFloat()
                }
                if (index < 0) {
                    index = 0f
                }
                val percent = (index / maxVolume * 100).toInt()
                // Flags of 0 leave out the system volume panel, since the overlay already shows
                // the level.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index.toInt(), 0)
                progressBar.visibility = VISIBLE
                if (percent <= 0) {
                    iconView.setImageResource(R.drawable.dkplayer_ic_action_volume_off)
                } else {
                    iconView.setImageResource(R.drawable.dkplayer_ic_action_volume_up)
                }
                percentText.text = "$percent%"
                progressBar.progress = percent
            }
        }
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * The detector runs first. Release and cancel are handled only when it returns false for them,
     * and onSingleTapUp, onFling and onDoubleTapEvent here all return false. UP ends the slide and
     * applies any pending seek once; CANCEL throws the pending seek away.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!mGestureDetector!!.onTouchEvent(event)) {
            when(event.action){
                MotionEvent.ACTION_UP->{
                    stopSlide()
                    if(seekTarget > -1){
                        seekTo(seekTarget.toLong())
                        seekTarget = -1
                    }
                }
                MotionEvent.ACTION_CANCEL->{
                    stopSlide()
                    seekTarget = -1
                }
            }
        }

        // Returns the layout's own result, not the detector's.
        return super.onTouchEvent(event)
    }
}
