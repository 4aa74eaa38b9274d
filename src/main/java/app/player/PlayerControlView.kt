/*
 * Builds the player's control overlay on top of the gesture controller base class: it looks up the
 * header, bottom bar, loading, lock, settings and playlist views from its layout, wires their
 * listeners, and adds three overlay components (completion, error and gesture feedback). The base
 * class drives it through onPlayStateChanged, onPlayerStateChanged, setProgress and
 * onVisibilityChanged, and each one toggles view visibility by the numeric state it gets.
 * Screen-mode changes, window-size requests and speed changes go out through callbackListener and
 * windowSizeChangeListener. The flags tinyScreen, singTiny, liveTV and stretching are shared
 * between those callbacks and decide which controls show. Playback speed is kept in the
 * "conf_player" preferences, so a long-press boost can be undone by reading the saved speed back.
 */
package app.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import cn.obsavan.dkplayer.view.PlayList
import cn.obsavan.dkplayer.view.SetupView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.AppContextHolder
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView
import app.browser.DispatchClickListener
import app.browser.ViewClickListener
import app.complete.CompleteView
import app.list.DataItem
import app.overlay.ErrorView
import app.overlay.GestureControlView
import app.state.PlayerStateHolder
import app.ui.ClickDispatcher
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.Utils
import xyz.doikki.videoplayer.controller.GestureVideoController
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.util.PlayerUtils

@SuppressLint("ViewConstructor")
class PlayerControlView(@JvmField val dkplayer: PlayerView, private val callbackListener: PlayerStateHolder, context: Context) : GestureVideoController(context) {

    /**
     * Created and registered once per attachment in onAttachedToWindow and cleared in
     * onDetachedFromWindow; the null check there keeps a second attach from registering twice.
     */
    private var batteryReceiver: BatteryTimeReceiver? = null
    lateinit var divHead: ViewGroup
    lateinit var btnExit: ImageView
    lateinit var ttName: TextView
    lateinit var divHeadRight: ViewGroup
    lateinit var btnTiny: ImageView
    /**
     * Turning this on also forces tinyScreen on, but turning it off leaves tinyScreen unchanged.
     * While it is true, setTinyScreenView and screen mode 11 both keep btnTiny hidden.
     */
    var singTiny: Boolean = false
        set(value) {
            field = value
            if (value) tinyScreen = true
        }
    /**
     * The UI update is posted through ThreadUtils.runOnUiThread, so this flag can be set from a
     * non-UI thread; when the caller is already on the main thread the task runs at once.
     */
    var tinyScreen: Boolean = false
        set(value) {
            field = value
            ThreadUtils.runOnUiThread(TinyTintUpdater(this, value))
        }
    lateinit var btnSetup: ImageView
    lateinit var divTime: ViewGroup
    lateinit var ttTime: TextView
    lateinit var imgBattery: ImageView
    lateinit var btnLaShen: ImageView
    lateinit var divBottom: ViewGroup
    lateinit var btnPlay: ImageView
    lateinit var btnNext: ImageView
    lateinit var btnPlayList: TextView
    lateinit var btnFullScreen: ImageView
    lateinit var divProgress: ViewGroup
    lateinit var ttCurPlayProgressTime: TextView
    lateinit var seekProgress: SeekBar
    lateinit var ttTotalProgressTime: TextView
    lateinit var divLoading: ViewGroup
    lateinit var ttLoading: TextView
    lateinit var ttSpeedIng: TextView
    lateinit var btnLock: ImageView
    lateinit var btnDirection: ImageView
    lateinit var setupView: SetupView
    lateinit var listPlayList: PlayList
    lateinit var progressBar: ProgressBar
    lateinit var exo_subtitles: SubtitleView
    var dX: Float = 0f
    var dY: Float = 0f
    var minWidth = 0
    /**
     * While true, setProgress returns before doing anything, so neither the bars, the time labels,
     * liveTV nor the progress callback are updated.
     */
    var stretching = false

    /**
     * Called from onPlayStateChanged with a width and a height that match the video's aspect
     * ratio. Assigning it also installs the touch listener on btnLaShen, so the stretch handle
     * only responds after a listener has been set.
     */
    var windowSizeChangeListener: ((Int, Int) -> Unit)? = null
        @SuppressLint("ClickableViewAccessibility")
        set(value) {
            field = value
            btnLaShen.setOnTouchListener(PlayerTouchListener(this, 0))
        }

    /**
     * 方向
     * 0代表自动横竖切换
     * 1代表只横屏
     * 2代表只竖屏
     */
    var screenDirection = 0
        set(direction) {
            field = direction
            val activity = context as Activity
            // A requested value of 0 is resolved against the activity's current orientation, which
            // makes it a toggle: portrait becomes 1 (sensor landscape), and anything else becomes
            // 2 (portrait).
            var dt = direction
            if (dt == 0) {
                dt = if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    1
                } else {
                    2
                }
            }
            when (dt) {
                1 -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else  -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // The resolved value is stored, so after assigning 0 the property reads back as 1 or
            // 2, never 0. Re-assigning the current value reapplies the orientation.
            field = dt
        }

    fun getCallbackListener(): PlayerStateHolder {
        return callbackListener
    }

    override fun getLayoutId(): Int {
        return R.layout.controller
    }

    /**
     * 当播放器播放状态发生变化时，该方法会被调用。主要在该方法中根据播放器的不同状态更新控制器的ui。
     */
    override fun onPlayStateChanged(playState: Int) {
        // The base class runs first, and then btnPlay's selected state is synced with isPlaying
        // for every state.
        super.onPlayStateChanged(playState)
        btnPlay.isSelected = mControlWrapper.isPlaying
        when (playState) {
            3 -> {
                // In state 3 the window is also resized to the video, but only once the video
                // width is known (non-zero).
                startProgress()
                if (mControlWrapper.videoSize[0] != 0) {
                    // Before layout, width is 0, so the holder's defaultWidth is used instead. If
                    // the view is taller than wide, the video is wider than tall and w is under
                    // 200dp, w is raised to 260dp.
                    var w = if (width == 0) this@PlayerControlView.callbackListener.defaultWidth else width
                    // 竖屏播放横向视频宽度控制
                    if (height > width && mControlWrapper.videoSize[0] > mControlWrapper.videoSize[1] && w < DisplayUtils.dpToPx(200))
                        w = DisplayUtils.dpToPx(260)
                    // 动态调节 window 大小
                    val maxWidth = w
                    // The height keeps the video aspect ratio. Example: w = 720 with a 1920x1080
                    // video gives 720 * 1080 / 1920 = 405, so the listener receives (720, 405).
                    val maxHeight: Int = (maxWidth * (mControlWrapper.videoSize[1]
                            .toDouble() / mControlWrapper.videoSize[0])).toInt()
                    windowSizeChangeListener?.invoke(maxWidth, maxHeight)
                }
            }
            // States 5 and -1 unlock the controller and mark it showing, then fade every
            // registered overlay component in over 300 ms so the completion or error view can
            // appear.
            5, -1 -> {
                if (mIsLocked) setLocked(false)
                mShowing = true
                // 遍历控制器中的所有Overlay，并将其显示
                for ((key, _) in mControlComponents) {
                    val animation: Animation = AlphaAnimation(0f, 1f)
                    animation.duration = 300
                    key.onVisibilityChanged(true, animation)
                }
            }
        }
        // Second pass over the same state, driving only the loading indicator. State 0 shows the
        // spinner with its text, states 1 and 6 show the spinner without text, and state 5
        // additionally hides and deselects the lock button.
        when (playState) {
            -1, 2, 3, 4, 7 -> {
                divLoading.visibility = GONE
            }
            0 -> {
                divLoading.visibility = VISIBLE
                ttLoading.visibility = VISIBLE
                ttLoading.text = "读取中.."
            }
            1, 6 -> {
                divLoading.visibility = VISIBLE
                ttLoading.visibility = GONE
            }
            5 -> {
                divLoading.visibility = GONE
                btnLock.visibility = GONE
                btnLock.isSelected = false
            }
            else -> divLoading.visibility = GONE
        }
        // 小窗口模式下重新更新控件
        if (dkplayer.isTinyScreen && tinyScreen) {
            // Tiny-window layout is reapplied after every state change, because the branches above
            // may have shown controls that do not fit a narrow window.
            setTinyScreenView(width)
        }
    }

    /**
     * duration and position are in milliseconds, the same unit that stringForTime formats for the
     * two labels.
     */
    override fun setProgress(duration: Int, position: Int) {
        if (stretching) return
        // Any media shorter than 15 s (15,000 ms) is treated as live, which also disables the
        // long-press speed-up.
        liveTV = mControlWrapper.duration < 15_000L
        callbackListener.progressListener.onProgress(position)
        if (duration > 0) {
            seekProgress.isEnabled = true
            // The bar position scales to the bar's max. Example: with max 1000, position 30,000
            // and duration 120,000 give 250. A non-positive duration disables seeking and leaves
            // the previous position in place.
            val pos = (1.0 * position / duration * seekProgress.max).toInt()
            seekProgress.progress = pos
            progressBar.progress = pos
        } else {
            seekProgress.isEnabled = false
        }
        val percent = mControlWrapper.bufferedPercentage
        // From 95% buffered upward the secondary bar is filled completely. Below that, percent *
        // 10 is used, which matches the bar only when max is 1000 (for example, 40% gives 400).
        if (percent >= 95) {
            seekProgress.secondaryProgress = seekProgress.max
            progressBar.secondaryProgress = seekProgress.max
        } else {
            seekProgress.secondaryProgress = percent * 10
            progressBar.secondaryProgress = percent * 10
        }
        ttTotalProgressTime.text = PlayerUtils.stringForTime(duration)
        ttCurPlayProgressTime.text = PlayerUtils.stringForTime(position)
    }

    /**
     * Mode 10 is reported to the holder as 12 while tinyScreen is set, and otherwise as given.
     * Mode 11 is reported unchanged.
     */
    override fun onPlayerStateChanged(screenMode: Int) {
        super.onPlayerStateChanged(screenMode)
        when (screenMode) {
            10 -> {
                callbackListener.setScreenMode(if (tinyScreen) 12 else screenMode)
                if (tinyScreen) {
                    setTinyScreenView(width)
                    btnLaShen.visibility = VISIBLE
                } else {
                    btnLaShen.visibility = GONE
                    // Outside the tiny window, mode 10 shows only the name, play button,
                    // fullscreen button and progress row.
                    for (v in listOf(btnLock, btnDirection, divTime, btnNext, btnPlayList, btnSetup, btnTiny, btnExit))
                        v.visibility = GONE
                    for (v in listOf(ttName, btnPlay, btnFullScreen, divProgress))
                        v.visibility = VISIBLE
                }
            }
            11 -> {
                callbackListener.setScreenMode(screenMode)

                btnLaShen.visibility = GONE
                // Mode 11 shows the full header and bottom bar. The lock and direction buttons
                // follow the current mShowing state, so entering this mode while the controls are
                // hidden does not pop them up.
                for (v in listOf(divTime, btnExit, ttName, btnPlay, btnFullScreen, divProgress, btnTiny, btnSetup, btnPlayList, btnNext))
                    v.visibility = VISIBLE
                for (v in listOf(btnLock, btnDirection))
                    v.visibility = if (mShowing) VISIBLE else GONE

                // singTiny hides the tiny-window button here as well. The next steps show the
                // playlist button only for a non-empty list, and btnNext only when an item follows
                // the current one. Example: with 5 items, index 3 shows it (5 > 4) and index 4
                // hides it.
                if (singTiny) btnTiny.visibility = GONE

                // 设置播放列表
                btnPlayList.visibility = if (listPlayList.list.size > 0) VISIBLE else GONE
                // 有下一集
                btnNext.visibility = if (listPlayList.list.size > listPlayList.cutPlayItemPositoin + 1) VISIBLE else GONE
            }
        }
        // 处理异形屏
        val activity = mActivity
        // Margins are adjusted only with an attached activity on a screen with a cutout.
        if (activity == null || !hasCutout()) return
        val currentOrientation = activity!!.requestedOrientation
        // A 24dp margin converted to pixels with the current display density.
        val DEFAULT_MARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt()
        val cutoutHeight = getCutoutHeight()
        when (currentOrientation) {
            // Only landscape and sensor landscape add cutoutHeight on both sides. Portrait and reverse landscape
            // use the 24dp margin alone, and any other orientation leaves the margins untouched.
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> {
                (btnLock.layoutParams as RelativeLayout.LayoutParams).setMargins(DEFAULT_MARGIN + cutoutHeight, 0, DEFAULT_MARGIN + cutoutHeight, 0)
            }
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                (btnLock.layoutParams as RelativeLayout.LayoutParams).setMargins(DEFAULT_MARGIN, 0, DEFAULT_MARGIN, 0)
            }
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                (btnLock.layoutParams as RelativeLayout.LayoutParams).setMargins(DEFAULT_MARGIN, 0, DEFAULT_MARGIN, 0)
            }
        }
    }

    /**
     * Unlocking closes the settings panel before the controls are shown again, so the panel never
     * reappears with them.
     */
    override fun onLockStateChanged(locked: Boolean) {
        if (locked) {
            btnLock.isSelected = true
            hideControls()
            Toast.makeText(context, R.string.dkplayer_locked, Toast.LENGTH_SHORT).show()
        } else {
            setupViewHidden()
            showControls()
            btnLock.isSelected = false
            Toast.makeText(context, R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onVisibilityChanged(visible: Boolean, anim: Animation?) {
        // Controls are hidden when the view is made invisible, and also when it is made visible
        // while locked in fullscreen. Outside fullscreen the lock flag does not block them.
        if (visible && (!mControlWrapper.isFullScreen() || !mIsLocked)) {
            showControls()
        } else {
            hideControls()
        }

        // The lock button is only managed in fullscreen. Elsewhere its visibility is left to
        // showControls and hideControls.
        if (!mControlWrapper.isFullScreen()) return

        // 显示或隐藏锁屏按钮
        if (visible) {
            // The fade is only started when the button was hidden, so repeated show calls do not
            // replay the animation on a button that is already visible.
            if (btnLock.visibility == GONE) {
                btnLock.visibility = VISIBLE
                if (anim != null) btnLock.startAnimation(anim)
            }
        } else {
            btnLock.visibility = GONE
            if (anim != null) btnLock.startAnimation(anim)
        }
    }

    /**
     * One receiver serves both the battery-change and minute-tick broadcasts, so a single
     * unregister in onDetachedFromWindow removes both registrations.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (batteryReceiver == null) {
            batteryReceiver = BatteryTimeReceiver(imgBattery)
            val iif = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val itt = IntentFilter(Intent.ACTION_TIME_TICK)
            // From Android 13 a receiver registered for these broadcasts is given an explicit
            // not-exported flag. Older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(batteryReceiver, iif, Context.RECEIVER_NOT_EXPORTED)
                context.registerReceiver(batteryReceiver, itt, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(batteryReceiver, iif)
                context.registerReceiver(batteryReceiver, itt)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // In a tiny window the layout is rebuilt for the new width and the panel widths are left
        // as they are.
        if (dkplayer.getCurrentPlayerState() == 10 && tinyScreen) {
            setTinyScreenView(w)
            return
        }
        // 设置面板与播放列表宽度为控件宽度的 60%
        val panelWidth = (w * 0.6).toInt()
        // The settings panel and the playlist take 60% of the new width. Example: w = 1000 px
        // gives 600 px for each.
        setupView.layoutParams.width = panelWidth
        listPlayList.layoutParams.width = panelWidth
    }

    /**
     * 是否是直播
     */
    var liveTV = false
        set(value) {
            // setProgress assigns this on every tick, so the UI task is only posted when the value
            // actually flips.
            if (field != value) {
                field = value
                ThreadUtils.runOnUiThread(ProgressVisibilityTask(this, value))
            }
        }

    /**
     * A confirmed single tap toggles the controls. The base class only reports it once it is not
     * part of a double tap, and double tap is set to toggle playback in init.
     */
    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        if (mControlWrapper.isShowing) mControlWrapper.hide() else mControlWrapper.show()
        return true
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        // The first matching case wins, so one tap closes at most one thing, in this order: the
        // long-press speed label, then the settings panel, then the playlist.
        if (ttSpeedIng.visibility == VISIBLE) {
            ttSpeedIng.visibility = GONE
            var sp: String?
            try {
                // The saved speed written by setSpeed is restored, which ends a long-press boost.
                // If reading the key throws, the stored value is removed and 1.0 is used.
                sp = AppContextHolder.getApplication().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).getString("倍速", "1.0")
            }catch (e: Exception){
                AppContextHolder.getApplication().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).edit().remove("倍速").apply()
                sp = "1.0"
            }
            mControlWrapper.setSpeed((sp ?: "1.0").toFloat())
            setupViewHidden()
        } else if (setupView.visibility == VISIBLE) {
            setupView.visibility = GONE
        } else if (listPlayList.visibility == VISIBLE) {
            listPlayList.visibility = GONE
        }
        // Returning false leaves the tap unconsumed, so onSingleTapConfirmed can still toggle the
        // controls.
        return false
    }

    override fun onLongPress(event: MotionEvent) {
        // The speed-up only runs while playing and not live, so media under 15 s never gets it.
        if (mControlWrapper.isPlaying && !liveTV) {
            var lP = "3.0"
            try {
                // The long-press speed is stored as a string with a default of "3.0". If reading
                // it fails, the key is removed and 3.0 is kept.
                lP = AppContextHolder.getApplication().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).getString("长按倍速", "3.0")!!
            }catch (e: Exception) {
                AppContextHolder.getApplication().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).edit().remove("长按倍速").apply()
            }
            var longPressSpeed = lP.toFloat()
            // Speeds under 1 are raised to 1, so a stored "0.5" becomes a 1.0 boost. A value that
            // cannot be parsed as a float throws from toFloat.
            if (longPressSpeed < 1f) longPressSpeed = 1F
            mControlWrapper.setSpeed(longPressSpeed)
            ttSpeedIng.text = String.format(">> %s 倍加速中 >>", longPressSpeed.toString())
            ttSpeedIng.visibility = VISIBLE
            hideControlsForSpeed()
        }
    }

    init {
        // The gesture settings are applied before the views are looked up. Every lateinit view
        // field used by the callbacks is assigned in this block.
        setGestureEnabled(true)
        setCanChangePosition(true)
        setDoubleTapTogglePlayEnabled(true)

        divHead = findViewById(R.id.divHead)
        btnExit = findViewById(R.id.btnExit2)
        btnExit.setOnClickListener(NextEpisodeClickListener(this, 0))
        ttName = findViewById(R.id.ttName)
        divHeadRight = findViewById(R.id.divHeadRight)
        btnSetup = findViewById(R.id.btnSetup)
        btnSetup.setOnClickListener(FullscreenClickListener(this, 0))
        btnTiny = findViewById(R.id.btnTint)
        btnTiny.setOnClickListener(ToggleClickListener(this, 0))
        divTime = findViewById<ViewGroup>(R.id.divTime)
        ttTime = findViewById<TextView>(R.id.ttTime)
        // The clock shows the time at construction. Later updates come from the minute-tick
        // broadcast handled by BatteryTimeReceiver.
        ttTime.text = TimeUtils.millis2String(System.currentTimeMillis(), "HH:mm")
        imgBattery = findViewById<ImageView>(R.id.imgBattery)
        btnLaShen = findViewById<ImageView>(R.id.btnLashen)
        divBottom = findViewById<ViewGroup>(R.id.divBottom)
        btnPlay = findViewById<ImageView>(R.id.btnPlay)
        btnPlay.setOnClickListener(DispatchClickListener(this, 20))
        btnNext = findViewById<ImageView>(R.id.btnNext)
        btnNext.setOnClickListener(NextEpisodeClickListener(this, 1))
        btnNext.visibility = GONE
        btnPlayList = findViewById<TextView>(R.id.btnSelPlayList)
        btnPlayList.visibility = GONE
        btnPlayList.setOnClickListener(PlayerButtonClickListener(this, 1))
        btnFullScreen = findViewById<ImageView>(R.id.btnFullScreen)
        btnFullScreen.setOnClickListener(FullscreenClickListener(this, 1))
        divProgress = findViewById<ViewGroup>(R.id.divProgress)
        ttCurPlayProgressTime = findViewById<TextView>(R.id.ttCurPlayTime)
        seekProgress = findViewById<SeekBar>(R.id.seekProgress)
        ttTotalProgressTime = findViewById<TextView>(R.id.ttTotalPlayTime)
        seekProgress.setOnSeekBarChangeListener(SeekBarListener(this))
        divLoading = findViewById<ViewGroup>(R.id.divLoading)
        divLoading.visibility = GONE
        ttLoading = findViewById<TextView>(R.id.ttLoading)
        ttLoading.text = ""
        ttLoading.visibility = GONE
        ttSpeedIng = findViewById<TextView>(R.id.ttSpeedIng)
        ttSpeedIng.visibility = GONE
        progressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = GONE
        btnLock = findViewById<ImageView>(R.id.btnLock)
        btnLock.setOnClickListener(ToggleClickListener(this, 1))
        btnDirection = findViewById<ImageView>(R.id.btnDirection)
        btnDirection.setOnClickListener(PlayerButtonClickListener(this, 0))
        setupView = findViewById<SetupView>(R.id.setupView)
        setupView.visibility = GONE
        listPlayList = findViewById<PlayList>(R.id.listPlayList)
        listPlayList.visibility = GONE
        exo_subtitles = findViewById<SubtitleView>(R.id.exo_subtitles)

        // The text size is fixed at 18sp converted to pixels. System resources are used as a
        // fallback for the density.
        val fl = exo_subtitles.context?.resources ?: Resources.getSystem()
        val sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18F, fl.displayMetrics)
        exo_subtitles.setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, sp)
        // Embedded cue styling is ignored, so every subtitle uses the white-on-transparent style
        // set below with no edge effect.
        exo_subtitles.setApplyEmbeddedStyles(false)
        exo_subtitles.setBackgroundColor(Color.TRANSPARENT)
        exo_subtitles.setStyle(CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null))

        // The completion overlay inflates its own layout and starts hidden. Its buttons and its
        // click callback are wired with numeric codes.
        val completeView = CompleteView(context)
        View.inflate(completeView.getContext(), R.layout.vm_complete, completeView)
        completeView.findViewById<View>(R.id.btnCompleteExit).setOnClickListener(ClickDispatcher(completeView, 13))
        completeView.findViewById<View>(R.id.btnCompleteReplay).setOnClickListener(ViewClickListener(completeView, 19))
        completeView.setVisibility(GONE)
        completeView.setClickListener(app.ui.CallbackDispatcher(this, 27))

        val errorView = ErrorView(context, null)
        errorView.setVisibility(GONE)
        LayoutInflater.from(errorView.getContext()).inflate(R.layout.vm_error, errorView, true)
        errorView.findViewById<View>(R.id.btnReplay).setOnClickListener(ClickDispatcher(errorView, 9))
        errorView.findViewById<View>(R.id.btnExit).setOnClickListener(ViewClickListener(errorView, 10))
        errorView.isClickable = true
        errorView.setClickListener(CallbackDispatcher(this, 0))

        val gestureControlView = GestureControlView(context)
        gestureControlView.setVisibility(GONE)
        LayoutInflater.from(gestureControlView.getContext()).inflate(R.layout.dkplayer_layout_gesture_control_view, gestureControlView, true)
        gestureControlView.iconView = gestureControlView.findViewById<ImageView>(R.id.iv_icon)
        gestureControlView.percentProgress = gestureControlView.findViewById<ProgressBar>(R.id.pro_percent)
        gestureControlView.percentText = gestureControlView.findViewById<TextView>(R.id.tv_percent)
        gestureControlView.centerContainer = gestureControlView.findViewById<LinearLayout>(R.id.center_container)

        // Each overlay starts with false in overlays. mControlWrapper may still be null during
        // construction, in which case attaching is skipped.
        for (overlay in listOf<IControlComponent>(completeView, errorView, gestureControlView)) {
            // Registering each component in mControlComponents is what lets the fade-in loop in
            // onPlayStateChanged reach the overlays.
            mControlComponents[overlay] = false
            mControlWrapper?.let { overlay.attach(it) }
            val view: View? = overlay.view
            if (view != null) {
                // Index 0 places each overlay below the controller's own children, so the header,
                // bottom bar and lock button draw on top of it.
                addView(view, 0)
            }
        }

        // The controller starts with every control hidden.
        hideControls()
        minWidth = DisplayUtils.dpToPx(160)
    }

    /**
     * 设置播放列表
     */
    fun setPlayList(list: ArrayList<*>, cutPlayItemPositoin: Int, onItemClickListener: (Int) -> Unit) {
        // Elements of list must be Strings, because each one is cast before it is wrapped in a
        // DataItem.
        listPlayList.cutPlayItemPositoin = cutPlayItemPositoin
        listPlayList.onItemClickListener = onItemClickListener
        listPlayList.list.clear()
        for (i in 0 until list.size) {
            val item = DataItem(list[i] as String)
            // Only the item at cutPlayItemPositoin is marked selected. An index outside the list
            // selects nothing.
            item.selected = i == cutPlayItemPositoin
            listPlayList.list.add(item)
        }
        // The column count is computed from the playlist's current width, which is 0 if it has not
        // been laid out yet.
        listPlayList.updateColumnCount(listPlayList.width)
        listPlayList.re()
        // An empty list hides both the playlist and next buttons. A non-empty list leaves them as
        // they are until the next change to screen mode 11.
        if (list.size == 0) {
            btnPlayList.visibility = GONE
            btnNext.visibility = GONE
        }
    }

    fun setCues(cues: CueGroup) {
        exo_subtitles.setCues(cues.cues)
    }

    fun setSpeed(speed: Float) {
        // The speed is stored as its string form (for example 1.5f becomes "1.5"), which is the
        // form onSingleTapUp reads back and parses.
        val s = speed.toString()
        try {
            val editor: SharedPreferences.Editor = AppContextHolder.getApplication().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).edit()
            editor.putString("倍速", s)
            editor.apply()
        } catch (e: Exception) {
            // If saving fails, the key is removed so a later read falls back to 1.0. The speed is
            // still applied below.
            AppContextHolder.getApplication().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).edit().remove("倍速").apply()
        }
        // The new speed is applied in this order: to the player, to the holder's callback, and
        // then to the settings panel display.
        mControlWrapper.setSpeed(speed)
        callbackListener.onSpeedChanged(speed)
        setupView.setSpeed(speed)
    }

    inner class BatteryTimeReceiver(val batteryIcon: ImageView) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Intents without an action are ignored. Any action other than the two registered ones
            // falls through with no change.
            val action = intent.action ?: return
            when (action) {
                Intent.ACTION_TIME_TICK -> {
                    ttTime.text = TimeUtils.millis2String(System.currentTimeMillis(), "HH:mm")
                }
                Intent.ACTION_BATTERY_CHANGED -> {
                    val extras = intent.extras ?: return
                    val level = extras.getInt("level")
                    val scale = extras.getInt("scale")
                    // Battery percentage from the sticky extras. Example: level 45 with scale 50
                    // gives 45 * 100 / 50 = 90, which becomes the drawable's level.
                    val p = level * 100 / scale
                    // 修改电池图标
                    batteryIcon.drawable.level = p
                }
            }
        }
    }

    fun showControls(){
        for(v in listOf(divHead, divBottom)) v.visibility = VISIBLE
        // The lock and direction buttons only appear with the controls in player state 11. In
        // every other state they are kept hidden.
        if (dkplayer.getCurrentPlayerState() == 11)
            for (v in listOf(btnLock, btnDirection)) v.visibility = VISIBLE
        else
            for (v in listOf(btnLock, btnDirection)) v.visibility = GONE
        // The thin progress bar is hidden whenever the full controls are shown.
        progressBar.visibility = GONE
    }

    fun hideControls(){
        // The settings panel and playlist close together with the bars, so hiding the controls
        // also dismisses any open panel.
        for (v in listOf(btnLock, btnDirection, divHead, divBottom, setupView, listPlayList)) v.visibility = GONE
    }

    fun setupViewHidden() {
        setupView.visibility = GONE
    }

    /**
     * Hides the controls while a long-press speed-up runs, so only the speed label stays up.
     */
    fun hideControlsForSpeed() {
        // This delegates to the base class hide(). The speed label is a separate view and stays
        // visible.
        hide()
    }

    /**
     * 根据全屏状态调整屏幕方向与操作栏边距
     */
    fun adjustForOrientation(activity: Activity) {
        // Nothing happens for an activity that is finishing.
        if (activity.isFinishing) return
        if (mControlWrapper.isFullScreen()) {
            // 设置竖屏
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // In fullscreen, the given activity is set to portrait, and fullscreen is only stopped
            // when the controller's own activity exists and is not finishing.
            val baseActivity = this.mActivity
            if (baseActivity != null && !baseActivity.isFinishing) {
                baseActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mControlWrapper.stopFullScreen()
            }
        } else {
            // Fullscreen starts first and the orientation is chosen afterwards. An "自动方向"
            // preference that cannot be read is removed and treated as false.
            mControlWrapper.startFullScreen()
            var z = false
            try {
                z = Utils.getApp().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).getBoolean("自动方向", false)
            } catch (e: Exception){
                Utils.getApp().getSharedPreferences("conf_player", Activity.MODE_PRIVATE).edit().remove("自动方向").apply()
                z = false
            }
            // With that preference on, fullscreen is always landscape. Otherwise a direction of 0
            // is picked from the video size, and a saved direction is reapplied.
            if (z) {
                screenDirection = 1
            } else if (screenDirection == 0) {
                val curSize: IntArray = mControlWrapper.videoSize
                // A video taller than wide (for example 1080x1920) gives 2, and any other size
                // gives 1. If videoSize does not hold exactly two values, the direction stays 0.
                if (curSize.size == 2) {
                    if (curSize[1] > curSize[0]) {
                        //竖屏播放
                        screenDirection = 2
                    } else {
                        //横屏
                        screenDirection = 1
                    }
                }
            } else {
                // 重新应用原先的方向
                screenDirection = screenDirection
            }
        }
        // 导航栏做处理
        val pad = DisplayUtils.dpToPx(if (mControlWrapper.isFullScreen()) 38 else 1)
        // isFullScreen is read after the switch above, so the new mode decides the padding: 38dp
        // on both sides in fullscreen and 1dp otherwise.
        divBottom.setPadding(pad, 0, pad, 0)
        divHead.setPadding(pad, 0, pad, 0)
    }

    /**
     * 设置小窗口模式
     */
    fun setTinyScreenView(width: Int) {
        // The threshold is 200dp of the given pixel width. Below it, only the exit, play and
        // fullscreen buttons stay. At or above it, the name, progress row and tiny-window button
        // are added.
        if (DisplayUtils.pxToDp(width) < 200) { // 小窗口
            for (v in listOf(btnLock, ttName, btnDirection, divTime, btnNext, btnPlayList, divProgress, btnTiny, btnSetup)) {
                v.visibility = GONE
            }
            for (v in listOf(btnExit, btnPlay, btnFullScreen)) {
                v.visibility = VISIBLE
            }
        } else {
            for (v in listOf(btnLock, btnDirection, divTime, btnNext, btnPlayList, btnSetup)) {
                v.visibility = GONE
            }
            for (v in listOf(btnExit, ttName, btnPlay, btnFullScreen, divProgress, btnTiny)) {
                v.visibility = VISIBLE
            }
        }
        // singTiny overrides both branches, so btnTiny stays hidden even in the wider layout.
        if (singTiny) {
            btnTiny.visibility = GONE
        }
    }

    // 切换全屏
    public override fun toggleFullScreen() {
        // Leaving fullscreen goes through adjustForOrientation, which resets portrait, stops
        // fullscreen and restores the padding.
        if (mControlWrapper.isFullScreen()) {
            // 全屏切换到普通
            val activity: Activity? = PlayerUtils.scanForActivity(context)
            adjustForOrientation(activity!!)
        } else {
            // Outside fullscreen, the toggle only reports screen mode -1 to the holder while
            // tinyScreen is set. Otherwise it does nothing.
            if (tinyScreen) {
                callbackListener.setScreenMode(-1)
            }
        }
    }

}
