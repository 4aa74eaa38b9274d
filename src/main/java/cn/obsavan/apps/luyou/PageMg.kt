/*
 * Singleton that drives the web page host through App helpers. It handles back navigation,
 * refreshing, page events, video fullscreen and one loading dialog. setFullScreen keeps its
 * listener and view in shared fields. closeFullScreen reads those fields back to undo fullscreen,
 * so it has no effect unless setFullScreen ran first. showLoadingDialog keeps its dialog in a
 * field until closeLoadingDialog dismisses it and clears the field.
 */
package cn.obsavan.apps.luyou

import app.action2.UrlRouter
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.wellalix.frame.view.WebwebVideoView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageEvent
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page

@SuppressLint("StaticFieldLeak")
object PageMg {
    /**
     * Kept between calls so that only one loading dialog exists at a time.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Video view now attached to the window decor view. When it is non-null, closeFullScreen
     * treats fullscreen as active.
     */
    var fullScreenView : View? =null
    /**
     * Called with true after entering fullscreen and with false on leaving, then cleared.
     */
    private var fullScreenListener: ((Boolean) -> Unit)? =null

    fun goBack() {
        App.runOnUi {
            App.instance.webPage?.onBack()
        }
    }
    fun refresh() {
        App.withWebPage {
            // Re-shows the current page, or returns without action when no page is set.
            this.showPage(this.currentPage ?: return@withWebPage)
        }
    }

    fun refreshPage(p: Page) {
        App.withWebPage {
            this.showPage(p)
        }
    }

    //运行页面消息
    fun runEvent(event : PageEvent) {
        App.withWebPage {
            val p = this.currentPage ?: return@withWebPage
            // Events whose page sign differs from the page now shown are ignored.
            if(p.PAGE_SIGN == event.page){
                if(event.funt.startsWith("page:")){
                    // Strips the 5-character "page:" prefix, so "page:reload" sends "reload" to
                    // the page; other strings go to UrlRouter.openLink.
                    p.sendSign(event.funt.substring(5))
                }else{
                    UrlRouter.openLink(event.funt, "", false, false, false, false, 0)
                }
            }
        }
    }

    //全屏操作
    fun setFullScreen(listener : (Boolean) -> Unit, view: WebwebVideoView){
        try {
            App.withActivity {
                fullScreenListener = listener
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                this.window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                // A view can have only one parent, so it is detached before being added to the
                // decor view. A parent that is not a ViewGroup ends the block before the view is
                // stored.
                if (view.parent != null) {
                    if (view.parent !is ViewGroup) return@withActivity
                    (view.parent as ViewGroup).removeView(view)
                }
                fullScreenView = view
                view.setBackgroundColor(Color.BLACK)
                val v = this.window.decorView as FrameLayout
                v.setBackgroundColor(Color.BLACK)
                // No layout params are passed, so FrameLayout's defaults (match parent in both
                // directions) make the video fill the window.
                v.addView(
                    view
                )

                fullScreenListener?.invoke(true)
            }
        } catch (e: java.lang.Exception) {
            // Failures are printed and shown to the user as a toast.
            e.printStackTrace()
            DiaUtils.showToast(e.toString())
        }
    }
    //关闭全屏操作
    fun closeFullScreen(){
        try {
            App.withActivity {
                // There is nothing to undo unless setFullScreen stored a view.
                if(fullScreenView==null)return@withActivity
                val activity = App.instance.activity ?:return@withActivity
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // SYSTEM_UI_FLAG_VISIBLE clears the immersive flags set by setFullScreen.
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                val v = App.instance.activity!!.window.decorView as FrameLayout
                fullScreenView?.let { it1 -> v.removeView(it1) }
                fullScreenListener?.invoke(false)
                // Once the video is removed, the current page is shown again. The shared fields
                // are cleared only after the listener and refresh have run.
                refresh()
                fullScreenListener = null
                fullScreenView = null
            }
        } catch (e: java.lang.Exception) {
            // Failures are only printed, so the fullscreen fields may stay set.
            e.printStackTrace()
        }
    }

    /**
     * 显示等待提示框
     */
    fun showLoadingDialog(vararg tips: String) {
        App.withActivity {
            // A second call while a dialog exists changes nothing, including its text.
            if (loadingDialog == null) {
                val builder = AlertDialog.Builder(this, R.style.Translucent_NoTitle)
                val view = View.inflate(this, R.layout.dialog_loading, null)
                builder.setView(view)
                    .setCancelable(false)
                loadingDialog = builder.create()
                loadingDialog?.show()
                // Only the first tip is used. With no tips, the layout's own text stays.
                if (tips.isNotEmpty()) {
                    val tv = view
                        .findViewById<TextView>(R.id.text)
                    tv.text = tips[0]
                }
                loadingDialog?.window?.setBackgroundDrawableResource(R.color.touming)
                val lp =
                    loadingDialog?.window!!.attributes
                // Alpha 0.8 together with the background resource makes the dialog partly
                // see-through.
                lp.alpha = 0.8f
                loadingDialog!!.window!!.attributes = lp
            }
        }

    }

    /**
     * 关闭等待弹窗
     */
    fun closeLoadingDialog() {
        App.withActivity {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
            // The field is cleared even if the dialog was not showing, so the next show builds a
            // new dialog.
            loadingDialog = null
        }
    }
}
