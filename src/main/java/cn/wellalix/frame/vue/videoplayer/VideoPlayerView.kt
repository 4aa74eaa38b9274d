package cn.wellalix.frame.vue.videoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.host.PlayerHost
import app.ui.DispatchListener
import app.player.PlayerView
import app.state.PlayerStateHolder
import app.util.NamedParams
import app.util.NodeDraft
import app.util.ParseRetryDialog
import app.util.VideoParseTask
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.item.OItems
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.VideoParserWebView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.videoplayer.playlist.PlayListView
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.wellalix.widget.listview.ListItem
import com.blankj.utilcode.util.ClipboardUtils
import kotlin.jvm.internal.Ref

/**
 * The video page's view: a PlayerView (dkPlayer) above the title, the play sources, the episodes
 * of the current source and the play codes (addresses) found for the episode being played.
 * An episode is identified by its sign "source-position". Subclasses say how an episode's address
 * is resolved (onStartParserVideoUrl / onE3PaserVideoUrl), where its progress is kept and what its
 * base url is; without either, the address is sniffed in a hidden VideoParserWebView when
 * configs.enabled is off, or played as it is.
 */
@SuppressLint("ViewConstructor")
abstract class VideoPlayerView(context: Context) : FrameLayout(context), PlayerHost {
    lateinit var frameDf: FrameLayout
    lateinit var frameInfo: ViewGroup
    lateinit var ttTitle: TextView
    lateinit var ttName: TextView
    lateinit var ttInfo: TextView
    lateinit var imgPic: ImageView
    lateinit var ttLink: TextView
    lateinit var btnBackTask: TextView
    lateinit var btnSpeed: TextView
    lateinit var ttBookmark: TextView
    lateinit var framePlayMode: RadioGroup
    lateinit var listPlaySource: ListView
    lateinit var listPlayList: PlayListView
    lateinit var listItemCode: ListView
    lateinit var ttCurPlayUrl: TextView
    lateinit var frameWebParser: FrameLayout
    lateinit var modeDefault: RadioButton
    lateinit var modeFloat: RadioButton
    lateinit var modeDlna: RadioButton
    lateinit var modeDownload: RadioButton
    lateinit var modeApp: RadioButton
    lateinit var modeMx: RadioButton
    lateinit var modeIdm: RadioButton

    var dkPlayer: PlayerView? = null
    var parserVue: VideoParserWebView? = null

    /** "source-position" of the episode being played; results for any other sign are dropped. */
    var playItemSign = ""
    @set:JvmName("setPlayDataField") // a function of the same JVM name sets it for Java callers
    var playData: List<OItems> = ArrayList()
    var nSource = 0
    var nPos = 0

    /** Play codes found for each sign, in the order they were found. */
    val parserResultList = HashMap<String, MutableList<NamedParams>>()

    /** Ends a web sniff after a delay and plays what it found; a new schedule replaces the last. */
    val nWebParserTimer = ParserTimer()

    @set:JvmName("setScreenModeField") // a function of the same JVM name sets it for Java callers
    var screenMode = 10
    @set:JvmName("setDraggableField") // a function of the same JVM name sets it for Java callers
    var draggable = true

    abstract val configs: NodeDraft

    abstract val sourceAbsUrl: String

    abstract fun onPlayItemChange(index: Int, sub: Int)

    abstract fun onProgressChange(time: Int)

    abstract val recordProgress: Int

    /** Returns true when the subclass resolves the address itself. */
    abstract fun onStartParserVideoUrl(url: String): Boolean

    /** Resolves the address of the episode sign through the configs' script node. */
    open fun onE3PaserVideoUrl(sign: String, url: String) {}

    init {
        View.inflate(context, R.layout.video_player_view, this)
        VideoPlayerView_ViewBinding(this, this)
        dkPlayer = PlayerView(context, this).also { frameDf.addView(it) }
        listPlayList.nAdapter.setOnItemClickListener(DispatchListener(this, 27))
        listPlaySource.nAdapter?.setOnItemClickListener { _, _, position -> onPlaySourceMenuClick(this, 0, 0, position) }
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.ttInfo -> ttInfo.maxLines = if (ttInfo.maxLines == 3) Int.MAX_VALUE else 3
            R.id.btnInfo -> frameInfo.visibility = if (frameInfo.visibility == VISIBLE) GONE else VISIBLE
            R.id.btnBackTask -> App.withActivity { moveTaskToBack(true) }
            R.id.btnSpeed -> {
                val speeds = listOf("0.8", "1.0", "1.25", "1.5", "2.0", "3.0")
                val next = (speeds.indexOf(dkPlayer?.speed?.toString()) + 1) % speeds.size
                applySpeed(speeds, this, next)
            }
            R.id.ttPlayCodeUrl, R.id.imgPlayCodeIcon -> {
                if (listItemCode.list.isNotEmpty()) copyPlayUrl(listItemCode.curSelect, this)
            }
        }
    }

    fun setPlayData(list: List<OItems>) {
        playData = list
        listPlaySource.list.clear()
        for (items in list) listPlaySource.list.add(ListItem(items.name ?: ""))
        listPlaySource.re()
        ininPlayRecord()
    }

    /** Starts playback once the play data is set; subclasses start from their record. */
    open fun ininPlayRecord() {
        startPlay(0, 0)
    }

    fun setVideoInfo(text: String) {
        post { setVideoInfoText(this, text) }
    }

    fun hideHeadView() {
        frameInfo.visibility = GONE
    }

    /**
     * Plays episode pos of source; the address is resolved by the subclass, by its script node,
     * by a web sniff, or taken as it is, in that order.
     */
    fun startPlay(source: Int, pos: Int) {
        val item = playData.getOrNull(source)?.items?.getOrNull(pos) ?: return
        nSource = source
        nPos = pos
        playItemSign = "$source-$pos"
        ttName.text = item.a
        listPlayList.setList(playData[source].items.mapIndexed { i, it ->
            VideoPlayListItem(it.a, it.v).also { e -> e.isSelect = i == pos }
        })
        listItemCode.list.clear()
        listItemCode.re()
        onPlayItemChange(source, pos)
        val url = item.v
        if (onStartParserVideoUrl(url)) return
        val configs = this.configs
        when {
            configs.node != null -> {
                showParserTips(PageState.ing, item.a, url)
                onE3PaserVideoUrl(playItemSign, url)
            }
            !configs.enabled -> onParserWebView(playItemSign, url)
            else -> {
                parserResultList[playItemSign] = mutableListOf(NamedParams("", url, null))
                play(playItemSign)
            }
        }
    }

    /** Lists the play codes found for sign and plays the first, if sign is still current. */
    fun play(sign: String) {
        if (sign != playItemSign) return
        val results = parserResultList[sign] ?: return
        listItemCode.list.clear()
        for (r in results) {
            listItemCode.list.add(ListItem(r.key.ifEmpty { r.value }).also {
                it.url = r.value
                it.t = sign
            })
        }
        listItemCode.re()
        if (results.isEmpty()) {
            showParserTips(PageState.fail, App.getString2(R.string.读取地址失败))
            return
        }
        selectPlayCode(0, this, null)
    }

    /** Sniffs the address of sign in a hidden web view (the configs give the match rule, headers and script). */
    fun onParserWebView(sign: String, url: String) {
        if (sign != playItemSign) return
        onStartParser(url, ttName.text.toString())
    }

    fun onStartParser(url: String, title: String) {
        val sign = playItemSign
        parserVue?.kill()
        frameWebParser.removeAllViews()
        showParserTips(PageState.ing, title, url)
        val configs = this.configs
        val web = VideoParserWebView(context)
        parserVue = web
        web.eqVideoUrlRegex = configs.hint
        web.putJs = configs.title.ifEmpty { null }
        web.nParserEvent = object : VideoParserWebView.ParserEvent {
            override fun onVideoFound(url: String, type: String, hander: MutableMap<String, String>?) {
                val format = Ref.ObjectRef<String?>().also { it.element = type }
                Thread { VideoParseTask(this@VideoPlayerView, sign, format, url, hander ?: HashMap()).invoke() }.start()
            }

            override fun onResourceRequest(url: String) {}

            override fun release() {}

            override fun onError(msg: String) {
                App.withActivity { ParseRetryDialog(this@VideoPlayerView, sign, msg, ParseCallback { }, url).invoke(this) }
            }
        }
        frameWebParser.addView(web, LayoutParams(1, 1))
        web.inin()
        web.load(url, if (configs.description.isEmpty()) null else parseHeaders(configs.description))
    }

    private fun parseHeaders(text: String): MutableMap<String, String> {
        val map = HashMap<String, String>()
        for (line in text.lines()) {
            val i = line.indexOf(':')
            if (i > 0) map[line.substring(0, i).trim()] = line.substring(i + 1).trim()
        }
        return map
    }

    fun showParserTips(state: PageState, title: String, url: String) {
        showParserTips(state, "$title $url")
    }

    fun showParserTips(state: PageState, msg: String) {
        ttCurPlayUrl.text = when (state) {
            PageState.ing -> "解析中 $msg"
            else -> msg
        }
    }

    fun pause() {
        dkPlayer?.pause()
        parserVue?.onPause()
    }

    fun resume() {
        dkPlayer?.resume()
        parserVue?.onResume()
    }

    fun kill() {
        nWebParserTimer.cancel()
        parserVue?.kill()
        parserVue = null
        dkPlayer?.release()
    }

    override fun getDefaultWidth(): Int = resources.displayMetrics.widthPixels

    override fun getProgressListener(): PlayerStateHolder.ProgressListener =
        PlayerStateHolder.ProgressListener { onProgressChange(it) }

    override fun setScreenMode(mode: Int) {
        screenMode = mode
    }

    override fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
    }

    override fun onSpeedChanged(speed: Float) {
        btnSpeed.text = "${speed}x"
    }

    fun interface ParseCallback {
        fun onComplete()
    }

    inner class ParserTimer : Handler(Looper.getMainLooper()) {
        fun schedule(what: Int, delayMillis: Long) {
            removeCallbacksAndMessages(null)
            postDelayed({
                parserVue?.stop()
                play(playItemSign)
            }, delayMillis)
        }

        fun cancel() {
            removeCallbacksAndMessages(null)
        }
    }

    companion object {
        @JvmStatic
        fun setVideoInfoText(view: VideoPlayerView, text: String): Any {
            view.ttInfo.text = text
            return Unit
        }

        /** Plays play code index of the current episode, from the recorded progress. */
        @JvmStatic
        fun selectPlayCode(index: Int, view: VideoPlayerView, activity: AppCompatActivity?): Any {
            val item = view.listItemCode.list.getOrNull(index) ?: return Unit
            val code = view.parserResultList[item.t]?.firstOrNull { it.value == item.url }
            view.listItemCode.setSelected(index)
            view.ttCurPlayUrl.text = item.url
            view.dkPlayer?.nTitle = view.ttName.text.toString()
            view.dkPlayer?.playUrl(item.url, view.recordProgress.toLong(), code?.extras)
            return Unit
        }

        @JvmStatic
        fun startPlayAt(view: VideoPlayerView, index: Int, sub: Int): Any {
            view.startPlay(index, sub)
            return Unit
        }

        /** A click on an episode of the current source plays it. */
        @JvmStatic
        fun handleItemClick(view: VideoPlayerView, adapter: Any?, itemView: View?, position: Int) {
            view.startPlay(view.nSource, position)
        }

        @JvmStatic
        fun applySpeed(list: List<*>, view: VideoPlayerView, value: Int): Any {
            val speed = list[value].toString().toFloat()
            view.dkPlayer?.controller?.setSpeed(speed)
            return Unit
        }

        @JvmStatic
        fun copyPlayUrl(index: Int, view: VideoPlayerView): Any {
            val item = view.listItemCode.list.getOrNull(index) ?: return Unit
            ClipboardUtils.copyText(item.url)
            App.toast(item.url)
            return Unit
        }

        /** Menu of a play code: 0 plays it, 1 copies its address. */
        @JvmStatic
        fun onPlayCodeMenuClick(view: VideoPlayerView, position: Int, choice: Int): Any {
            when (choice) {
                0 -> selectPlayCode(position, view, null)
                1 -> copyPlayUrl(position, view)
            }
            return Unit
        }

        /** Puts the player back into the page after it was shown elsewhere (floating window). */
        @JvmStatic
        fun restorePlayerFrame(view: VideoPlayerView): Any {
            val player = view.dkPlayer ?: return Unit
            if (player.parent !== view.frameDf) {
                (player.parent as? ViewGroup)?.removeView(player)
                view.frameDf.addView(player)
            }
            return Unit
        }

        /** Plays url directly under the name title, without resolving it. */
        @JvmStatic
        fun loadVideo(view: VideoPlayerView, url: String, title: String): Any {
            view.ttName.text = title
            view.ttCurPlayUrl.text = url
            view.dkPlayer?.nTitle = title
            view.dkPlayer?.playUrl(url)
            return Unit
        }

        @JvmStatic
        fun showParserTipsAction(view: VideoPlayerView, state: PageState, title: String, url: String, activity: AppCompatActivity): Any {
            view.showParserTips(state, title, url)
            return Unit
        }

        /** Picks source arg from the sources menu and plays the same episode position in it. */
        @JvmStatic
        fun onPlaySourceMenuClick(view: VideoPlayerView, positionStart: Int, itemCount: Int, arg: Int?): Any {
            val source = arg ?: return Unit
            view.listPlaySource.setSelected(source)
            view.startPlay(source, view.nPos.coerceAtMost((view.playData.getOrNull(source)?.items?.size ?: 1) - 1))
            return Unit
        }
    }
}
