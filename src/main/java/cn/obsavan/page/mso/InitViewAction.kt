/*
 * Builds a WebFragment's view tree when invoked with an activity. It clears the root and installs
 * a listener that sends new links to Mg.openUrl and reports progress to the fragment. It then
 * creates one of two web cores, which must come after the listener because both constructors take
 * it. Finally it places the web view in a frame, wrapped in a swipe-refresh layout when that
 * setting is on.
 */
package cn.obsavan.page.mso

import android.view.View
import android.widget.FrameLayout
import cn.wellalix.page.web.XWebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.web.webview.MWebKt
import cn.obsavan.utils.AppUtils
import androidx.appcompat.app.AppCompatActivity
import webclient.WebClientListener

internal class InitViewAction(private val fragment: WebFragment) : (AppCompatActivity) -> Unit {

    override fun invoke(app: AppCompatActivity) {
        // Nothing is built if the fragment has no root yet.
        val root=fragment.mRoot?:return
        root.removeAllViews()

        fragment.listener= object : WebClientListener() {
            override fun onNewUrl(
                view: View?,
                url: String,
                referer: String
            ): Boolean{
                // Every new link goes to Mg.openUrl marked as coming from the web, and true is
                // returned.
                Mg.openUrl(url, referer, fromWeb = true)
                return true
            }

            override fun onInterceptAdSizeChange(adSize: Int) {
            }

            override fun onProgressChanged(view: View?, newProgress: Int) {
                App.runOnUi {
                    fragment.swipeRefresher?.let {
                        // The spinner shows until progress reaches 100. At 100 the finished
                        // callback runs, and the tick callback always gets progress plus 10, so 40
                        // becomes 50 and 100 becomes 110.
                        it.isRefreshing = newProgress < 100
                    }
                    if(newProgress==100)
                        fragment.onPageFinished?.invoke()
                    fragment.onProgressTick?.invoke(newProgress + 10)
                }

            }

            override fun onReceivedTitle(title: String, url: String?) {
            }

            override fun scroll(dx: Float, dy: Float) {
                // Any scroll turns swipe refresh off until scrollToTop turns it back on.
                fragment.swipeRefresher?.let {
                    it.isEnabled = false
                }
            }

            override fun scrollToTop() {
                fragment.swipeRefresher?.let {
                    it.isEnabled = true
                }
            }

            override fun openAdblockMode(open: Boolean) {
                App.toast("聚搜模式下不支持标记")
            }

            override fun openElementDebugMode(open: Boolean) {
                App.toast("聚搜模式下不支持")
            }

            override fun colorChanged(color: Int, time: Int) {

            }
        }

        // MWebKt is used only when both the fragment's core argument (default 0) and the app
        // setting are 0; otherwise XWebKt is used.
        fragment.web = if (fragment.arguments?.getInt("core", 0) == 0 && AppConfigUtils.webviewCore == 0)
            // each instance gets its own random key
            MWebKt(app, fragment.listener!!, AppUtils.getMD5("dfs" + AppUtils.getSeed() + System.nanoTime()))
        else XWebKt(app, fragment.listener!!)

        fragment.frame=FrameLayout(app).also { frame->
            frame.addView(fragment.web as View)

            (fragment.web as View).layoutParams=FrameLayout.LayoutParams(-1,-1)
            frame.id= R.id.frame
            // With refresh enabled, the frame sits inside the refresh layout, whose refresh
            // reloads the web view; in either case the outermost view fills the root.
            if (AppConfigUtils.enableDownRefresh) {
                fragment.swipeRefresher = MySwipeRefreshLayout(app).apply {
                    setOnRefreshListener {
                        fragment.web?.reload()
                    }
                    id = R.id.swipe
                    addView(frame)
                    isEnabled = true
                }

                root.addView(fragment.swipeRefresher,-1,-1)
            } else root.addView(frame,-1,-1)

        }

    }

}
