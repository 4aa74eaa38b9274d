/*
 * Hosts a web page that is loaded lazily. onCreateView returns only an empty FrameLayout. onLoad
 * inflates the swipe-refresh layout, takes the web view and video container from it, and attaches
 * a SearchModeWebEvent listener. It then loads the "url" argument, as a POST when a "post"
 * argument is given. The loaded flag keeps loading to once per view, and onDestroyView clears it
 * with the web view. onStart calls onLoad only when "isFirst" is set, so other instances load only
 * when onLoad is called directly.
 */
package cn.obsavan.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import app.ui.IndexedCallbackDispatcher
import app.action.DispatchTask

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.web.webview.MWebKt

class WebFragment : Fragment() {
    /**
     * Created in onCreateView; the inflated swipe layout is added to it in onLoad.
     */
    private lateinit var mRoot: FrameLayout

    @JvmField
    var swipeRefresh: MySwipeRefreshLayout?=null
    var webView: MWebKt?=null
    var videoContainer: FrameLayout?=null

    var holder: (() -> Any?)? =null
    var loader: ((Int) -> Any?)? =null
    /**
     * True once onLoad has loaded a page for the current view; reset in onDestroyView so a
     * recreated view loads again.
     */
    var loaded=false
    var listener: SearchModeWebEvent? =null

    /**
     * Set by onPause only when a web view exists, and cleared once resumeIfPaused resumes it.
     */
    var resumePending: Boolean = false

    fun canGoBack():Boolean{
        return webView?.canGoBack()==true
    }

    fun resumeIfPaused(){
        super.onResume()
        if(resumePending && webView!=null){
            webView?.onResume()
            resumePending=false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = FrameLayout(inflater.context)
        val url = requireArguments().getString("url")!!
        return mRoot
    }


    override fun onDestroyView() {
        mRoot.removeAllViews()
        videoContainer?.removeAllViews()
        webView?.onKill()
        webView = null
        loaded=false
        super.onDestroyView()
    }

    fun onLoad(){
        if(webView==null && webView==null) {
            App.runOnUi{
                swipeRefresh = View.inflate(requireContext(),R.layout.m_strens_web_layout,null ) as MySwipeRefreshLayout
                webView = swipeRefresh!!.findViewById(R.id.webView)
                webView!!.nEventListener = SearchModeWebEvent(this@WebFragment).also { listener = it }
                videoContainer = swipeRefresh!!.findViewById(R.id.videoContainer)
                mRoot.addView(swipeRefresh)
            }
        }
        // Guards the loading steps below so repeated onLoad calls do not reload the page.
        if(!loaded){
            loaded=true
        }else return

        val url = requireArguments().getString("url")!!
        val post = arguments?.getString("post") ?: ""

        webView!!.run {
            // The config is rebuilt for this url before the page is requested.
            ininConfig(config.reloadConfig(url))
            when {
                // An empty "post", which is also the value when the argument is absent, means a
                // plain load; otherwise the post body is sent with the url.
                post.isEmpty() -> loadUrl(url)
                else -> loadUrl(url,"", post)
            }
        }

        webView?.onResume()
    }

    override fun onPause() {
        webView?.let {
            resumePending=true
            it.onPause()
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()

        // Only the fragment flagged isFirst loads when it starts.
        if(requireArguments().getBoolean("isFirst")){
            onLoad()
        }
    }
}
