/*
 * Builds a video player view on top of MediaPlayerView with a control overlay, and restores the
 * saved playback speed and picture scaling from the "conf_player" preferences. The constructor
 * fills the speed and scaling lists in the controller's setup panel and sends each saved value
 * through the SetupCallback listener. playUrl releases the current player, creates a media source
 * through the shared MediaSourceProvider and starts playback at a given position. onError uses the
 * stored nUrl and headers to restart once, a second past the failure point. Track and subtitle
 * lists are filled from outside, and selectTrack applies a track choice through the player's
 * DefaultTrackSelector.
 */
package app.player

import app.ui.SwitchConsumer
import app.browser.DialogAction
import app.host.PlayerHost
import app.list.DataItem

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.widget.FrameLayout

import cn.obsavan.apps.utils.SheetContentFunction
import cn.obsavan.apps.utils.ToggleCallback
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.AppContextHolder

import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.Util

import exo.media.MediaSourcePlayer
import exo.media.MediaSourceProvider
import xyz.doikki.videoplayer.player.VideoViewManager
import com.blankj.utilcode.util.Utils

@SuppressLint("ClickableViewAccessibility")
class PlayerView(context: Context, listener: PlayerHost) :
    MediaPlayerView(context, null, 0) {
    val listener: PlayerListener = listener
    var controller: PlayerControlView
    var nTitle: String = ""
    var nUrl: String = ""
    /**
     * Holds the position that the last error restart resumed at, so a second error at that same
     * spot is not retried.
     */
    var playErrorPosition: Long = 0
    var parserIng = false
    init {
        mVideoSize = intArrayOf(0, 0)
        mCurrentPlayState = 0
        mCurrentPlayerState = 10

        // Audio focus and the scale type get defaults here, before the styled attributes below can
        // override them.
        val config = VideoViewManager.getConfig()
        mEnableAudioFocus = true
        mRenderViewFactory = config.mRenderViewFactory
        mCurrentScreenScaleType = 0

        mPlayerFactory = config.mPlayerFactory
        // 获取自定义属性的值
        val typedArray = context.obtainStyledAttributes(null,
            xyz.doikki.videoplayer.R.styleable.BaseVideoView
        )
        // Attribute 0 falls back to the true set above, so audio focus stays on unless the
        // attribute turns it off.
        mEnableAudioFocus = typedArray.getBoolean(0, mEnableAudioFocus)
        mIsLooping = typedArray.getBoolean(1, false)
        mCurrentScreenScaleType = typedArray.getInt(3, mCurrentScreenScaleType)
        val backgroundColor = typedArray.getColor(
            2,
            Color.BLACK
        )
        typedArray.recycle()
        // BaseVideoView's constructor already added the player container; it takes the colour.
        mPlayerContainer.setBackgroundColor(backgroundColor)
        setPlayerFactory(PlayerFactory())

        // Double-checked locking means only one MediaSourceProvider is created, even if several
        // views are built at once; playUrl repeats the same guard.
        val ctx: Context = context
        if (MediaSourceProvider.instance == null) {
            synchronized(MediaSourceProvider::class.java) {
                if (MediaSourceProvider.instance == null) {
                    MediaSourceProvider.instance =
                        MediaSourceProvider(
                            ctx
                        )
                }
            }
        }

        nUrl = ""
        nTitle = ""
        // The controller must exist before the setup panel below is read, because the speed and
        // frame lists live in its setupView.
        controller = PlayerControlView(this, listener, context)
        setVideoController(controller)

        setPlayState(0)

        val setup = controller.setupView
        val setupCallback =
            SetupCallback(controller)
        val autoFrameLayout = setup.listFrameLayout
        setup.listenerChange = setupCallback
        //重载默认播放速度
        var speedStr: String? = "1.0"
        // If the stored value cannot be read as a string, the key is removed and the speed stays
        // at "1.0".
        try {
            val config: SharedPreferences
            config = AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE)
            speedStr = config.getString("倍速", "1.0")
        } catch (e: Exception) {
            AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("倍速").apply()
        }
        // A saved "1.5", for example, gives pSpeed 1.5f, so only the fourth speed item is marked
        // selected.
        val pSpeed = (speedStr ?: "1.0").toFloat()
        val adapterSpeed = setup.listSpeed
        adapterSpeed.bindList(R.layout.dkplayer_tag, 1, true)
        val speedList = listOf(0.8f, 1f, 1.25f, 1.5f, 2f, 3f, 4f)
        for (aFloat in speedList) {
            adapterSpeed.list.add(DataItem(aFloat.toString()).also { it.selected = aFloat == pSpeed })
        }

        adapterSpeed.setOnItemClickListener { _, _, position ->
            val data = adapterSpeed.list[position]
            if (data is DataItem) {
                setup.listenerChange?.onSpeedChanged(data.getName2().toFloat())
            }
        }

        adapterSpeed.re()
        // The saved speed is pushed through the same callback that a list click uses, so the
        // player and the list agree from the start.
        setup.listenerChange?.onSpeedChanged(pSpeed)

        autoFrameLayout.bindList(R.layout.dkplayer_tag, 1, true)


        // A read failure clears the stored key and falls back to 0, the first scaling option.
        val pFrame = try {
            val context = Utils.getApp()
            val config = context.getSharedPreferences("conf_player", Context.MODE_PRIVATE)
            config.getInt("画面", 0)
        } catch (e: Exception) {
            val context = Utils.getApp()
            context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("画面").apply()
            0
        }

        // Each title is paired by index with a scale value in 0, 4, 3, 5; a stored 3 therefore
        // selects the third entry.
        listOf("默认","自适应", "拉伸", "裁剪").forEachIndexed { index, title ->
            autoFrameLayout.list.add(DataItem(title).also {
                it.putValue("value", listOf(0, 4, 3, 5)[index])
                it.selected = pFrame == listOf(0, 4, 3, 5)[index]
            })
        }

        autoFrameLayout.re()
        autoFrameLayout.setOnItemClickListener { _, _, position ->
            val it = autoFrameLayout.list[position]
            if (it is DataItem) {
                setup.listenerChange?.onFrameChanged(it.values["value"].toString().toInt())
            }
        }
        // The frame choice is applied only after the list is filled, again through the click
        // callback.
        setup.listenerChange?.onFrameChanged(pFrame)

        setCacheEnabled(true)
    }

    override fun onError() {
        // Retry only for non-live content with a known URL, playback already past zero, a position
        // that differs from the last retry point, and a skip that stays before the end. Example:
        // an error at 5000 ms of 60000 ms resumes at 6000 ms; a further error at exactly 6000 ms
        // goes straight to the base handler.
        if(!controller.liveTV && nUrl != "" && currentPosition > 0 && playErrorPosition != currentPosition && currentPosition+1000 < duration) {
            playErrorPosition = currentPosition + 1000
            super.onError()
            playUrl(nUrl, playErrorPosition, mHeaders)
            return
        }
        super.onError()
    }

    fun populateTracks(tracks: ArrayList<String>, selectedIndex: Int) {
        val setup = controller.setupView
        val setupCallback = ToggleCallback(this, 1)

        val adapterSpeed = setup.listText
        adapterSpeed.list.clear()
        for (trackName in tracks) {
            // The list size before each add equals the index of the new item, so selectedIndex 2
            // marks the third name; an empty list leaves nothing selected.
            adapterSpeed.list.add(DataItem(trackName).also { it.selected = adapterSpeed.list.size == selectedIndex })
        }
        adapterSpeed.setOnItemClickListener(
            SheetContentFunction(setupCallback, setup, 2)::invoke
        )
        adapterSpeed.re()
    }

    fun showVideoInfo(text: String?) {
        controller.setupView.setVideoInfo(text ?: "")
    }

    fun populateSubtitles(tracks: ArrayList<String>, selectedIndex: Int) {
        val setup = controller.setupView
        val setupCallback = SwitchConsumer(this, 17)

        val adapterSpeed = setup.listAudio
        adapterSpeed.list.clear()
        for (trackName in tracks) {
            // This uses the same index-based selection as populateTracks, but writes to listAudio
            // and uses a different click handler.
            adapterSpeed.list.add(DataItem(trackName).also { it.selected = adapterSpeed.list.size == selectedIndex })
        }
        adapterSpeed.setOnItemClickListener(
            DialogAction(setupCallback, setup, 1)::invoke
        )
        adapterSpeed.re()
    }

    fun onCues(cues: CueGroup) {
        controller.setCues(cues)
    }

    fun isFullscreenSupported(): Boolean {
        return false
    }
    fun toggleFullScreen(): Boolean {
        val gh = this
        // When the view is not full screen, nothing changes and false is returned; otherwise the
        // result is true even if the activity is missing or finishing.
        return if (gh.isFullScreen) {
            val activity: Activity? = activity
            if (null != activity) {
                if (activity.isFinishing) return true
                if (gh.isFullScreen) {
                    // Portrait orientation is requested before leaving full screen, so the window
                    // turns back together with the view.
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    gh.stopFullScreen()
                } else {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    gh.startFullScreen()
                }
            }
            true
        } else {
            false
        }
    }

    fun selectTrack(rendererIndex: Int, groupIndex: Int) {
        val mediaPlayer = mMediaPlayer
        // The method returns without effect if the player is not a MediaSourcePlayer, has no
        // ExoPlayer, or has no mapped track info yet.
        if (mediaPlayer is MediaSourcePlayer) {
            val playerWrapper = mediaPlayer
            val exoPlayer = playerWrapper.exoPlayer ?: return

            val trackSelector = exoPlayer.trackSelector as? DefaultTrackSelector
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return

            val defaultTrackSelector = trackSelector
            val audioCount = mappedTrackInfo.rendererCount
            for (index in 0 until audioCount) {
                // Every renderer whose type equals rendererIndex and has at least one group gets
                // the same override.
                if (mappedTrackInfo.getRendererType(index) == rendererIndex) {
                    val rendererArray: TrackGroupArray = mappedTrackInfo.getTrackGroups(index)
                    if (0 < rendererArray.length) {
                        // 以当前参数为基础：启用该渲染器，并为该轨道组设置选择覆盖
                        val builder = defaultTrackSelector.parameters.buildUpon()
                        builder.setRendererDisabled(index, false)
                        // The override picks the first track (index 0) of the requested group.
                        val override = DefaultTrackSelector.SelectionOverride(groupIndex, 0)
                        builder.setSelectionOverride(index, rendererArray, override)
                        val params = builder.build()
                        // 同步到播放器并通知监听者
                        // Parameters are applied only when they differ from the current ones, so
                        // repeated selections raise no extra events.
                        if (!Util.areEqual(params, defaultTrackSelector.parameters)) {
                            exoPlayer.trackSelectionParameters = params
                        }
                        // The selector itself always receives the parameters, even when the
                        // player-level copy was already equal.
                        defaultTrackSelector.setParameters(params)
                    }
                }
            }
        }
    }

    // 初始化播放连接，不是解析
    fun playUrl(
        url: String,
        position: Long = 0L,
        headers: Map<String, String>? = null
    ) {
        // The previous player is released before any new state is set, so a restart from onError
        // begins from a clean player.
        release()

        val setup = controller.setupView
        // The info text is posted to the UI thread, so this step does not depend on which thread
        // calls playUrl.
        ThreadUtils.runOnUiThread {
            setup.setVideoInfo(url)
        }
        nUrl = url

        val ctx: Context = context
        if (MediaSourceProvider.instance == null) {
            synchronized(MediaSourceProvider::class.java) {
                if (MediaSourceProvider.instance == null) {
                    MediaSourceProvider.instance = MediaSourceProvider(ctx)
                }
            }
        }
        val sourceProvider = MediaSourceProvider.instance!!

        // A new map is assigned before copying. Because of this, onError can pass the old mHeaders
        // in as headers and its entries are still copied.
        this.mHeaders = HashMap()
        if (null != headers) {
            this.mHeaders.putAll(headers)
        }

        // The last argument is true only for URLs that start with "http", in any case.
        val source = sourceProvider.createMediaSource(url, this.mHeaders, url.startsWith("http", ignoreCase = true))
        setMediaSource(source)
        // The start position is stored before start() is called, so a retry or resume uses it when
        // playback begins.
        mCurrentPosition = position
        start()
    }
}
