/*
 * Hosts a video player page. `create` puts name, url and notWebParser into an EON text, caches it
 * through `UrlRouter` and keeps only the returned key in the arguments. `onCreateView` builds a
 * new player, or with no arguments takes over the floating player view. `onStart` resolves the key
 * once and feeds a one-item play list, and back presses leave full screen first.
 */
package cn.obsavan.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.EON
import app.action2.UrlRouter
import app.util.NodeDraft

class VideoPage: Page() {

    var mRoot: VideoPlayerView? = null

    companion object {
        fun create(name: String, url: String,notWebParser: Boolean = true): VideoPage {
            val fragment = VideoPage()
            val qe4Json = EON()
            qe4Json.put("name",name)
            qe4Json.put("url",url)
            qe4Json.put("notWebParser",notWebParser)
            val tmp = UrlRouter.cacheText(qe4Json.toString())
            fragment.arguments = Bundle().apply{
                putString("tmp",tmp)
            }
            return fragment
        }
    }


    /**
     * True only in full screen, so back goes to `goBack` just then.
     */
    override fun canGoBack(): Boolean {
        mRoot?.dkPlayer?.let { d ->
            if(d.isFullScreen){
                return true
            }
        }
        return false
    }

    /**
     * Back is used up only when `toggleFullScreen` returns true.
     */
    override fun goBack(): Boolean {
        mRoot?.dkPlayer?.let { d ->
            if(d.toggleFullScreen()){
                return true
            }
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no arguments the floating player's view is reused with its title; if there is none
        // an error view is returned.
        if(arguments == null){
            FloatPlayerManager.floatVideoView?.let { v ->
                mRoot = v
                PAGE_NAME = "${v.ttTitle.text}"
                return mRoot
            }
            return (View.inflate(inflater.context,R.layout.f_error, null) as TextView).apply { text = "加载页面失效" }
        }
        mRoot = VideoPlayerImpl(inflater.context)
        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // `kill` also runs on a floating view reused here.
        mRoot?.kill()
    }

    override fun onPause() {
        super.onPause()
        mRoot?.pause()
    }

    override fun onResume() {
        super.onResume()
        mRoot?.resume()
    }

    override fun onStart() {
        super.onStart()
        // Loads only a new `VideoPlayerImpl`; isLoad becomes true whatever happens, so a failed
        // load is not retried.
        if(!isLoad && arguments != null && mRoot is VideoPlayerImpl){
            val impl = mRoot as VideoPlayerImpl
            // A missing key resolves "", and any failure ends in a message dialog.
            val key = requireArguments().getString("tmp") ?: ""
            try {
                val dat = EON(UrlRouter.resolveTempText(key))
                // When the data holds a "qm" object nothing else is set here; `create` never
                // writes one.
                impl.qm = dat.getEON("qm")
                if(impl.qm == null){
                    val url = dat.getStr("url") ?: ""
                    // The name falls back to the url.
                    val name = dat.getStr("name") ?: url

                    // notWebParser defaults to true and sets `config.enabled`.
                    impl.config.enabled = dat.getBoolean("notWebParser") ?: true

                    // For name "A" and url u this builds one list titled with the play-list string
                    // holding the single `OItem("A", u)`.
                    val list = ArrayList<OItems>()
                    list.add(OItems().apply {
                        this.name = App.getString2(R.string.播放列表)
                        this.items = ArrayList<OItem>().apply {
                            add(OItem(name,url))
                        }
                    })

                    impl.setPlayData(list)
                    impl.ttName.text = name
                }
            }catch (e: Exception){
                e.printStackTrace()
                DialogUtils2.showMessage("打开失败 $e")
            }
        }
        isLoad = true
    }

    /**
     * Video Player Impl
     *
     */
    class VideoPlayerImpl(context: Context): VideoPlayerView(context){

        /**
         * Exposed as `configs`, so changes to `config` reach the player.
         */
        val config: NodeDraft = NodeDraft()
        override val configs get() = config

        /**
         * Gives an empty source url and a recorded progress of 0; the play-item and progress
         * callbacks do nothing.
         */
        override val sourceAbsUrl: String get() {
            return ""
        }

        override fun onPlayItemChange(index: Int, sub: Int) {
        }

        override fun onProgressChange(time: Int) {

        }

        override val recordProgress: Int get() {
            return 0
        }

        var qm: EON? = null


        /**
         * Returns false for any url.
         */
        override fun onStartParserVideoUrl(url: String): Boolean {
            return false
        }


    }


}
