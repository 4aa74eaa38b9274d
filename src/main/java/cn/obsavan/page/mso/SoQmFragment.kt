/*
 * Builds a page view from a file named in the fragment arguments and shows an error TextView when
 * the file can't be found or opened. The path is tried as given, then under the app's own
 * directory. A JianRunLei runner is then created with a KEY variable, and an empty FrameLayout is
 * returned at once. A background coroutine fills that layout on the main thread with the view from
 * PageViewFactory, or with a "404" TextView. The started flag lets onLoad run once, from whichever
 * of the coroutine or onStart sees both a view and a started lifecycle.
 */
package cn.obsavan.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import cn.obsavan.apps.AppData
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.mbrowser.R
import cn.nr19.jian_view.JianView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoQmFragment : Fragment() {
    /**
     * Gets load progress: 30 once the runner exists, then 100 from the finally block. On failure
     * 100 is sent from both catch and finally, so it arrives twice.
     */
    var loadCallback: ((progress: Int) -> Unit)? = null
    var jianView: JianView? = null
    /**
     * Cancelled in onDestroyView, so a page view that is built too late is killed instead of
     * attached.
     */
    private var loadJob: Job? = null

    /**
     * Set by the first caller that starts loading, so onLoad is never started twice for this
     * fragment.
     */
    var started = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(savedInstanceState!=null&&view!=null){
            return view
        }
        var filePath = requireArguments().getString("filePath") ?: return (View.inflate(inflater.context, R.layout.f_error,null) as TextView)
            .apply {
                text="打开文件失败"
            }

        // getLong gives 0 when no "id" argument was put.
        var appId = requireArguments().getLong("id")

        var key= requireArguments().getString("KEY") ?: ""

        // Not an existing path: resolve it against the app's own directory
        if(!(try { File(filePath).exists() } catch (e: Exception){ false })){
            filePath=AppData.extendsDirOf(appId)+filePath
        }

        // Second check after prefixing: for example "a/b.js", if missing as given, becomes
        // extendsDirOf(appId) + "a/b.js"; if that is also missing, the "not found" text is shown.
        if(!try { File(filePath).exists() } catch (e: Exception){ false }){
            return (View.inflate(inflater.context, R.layout.f_error,null) as TextView)
                .apply {
                    text="找不到对应的轻站"
                }
        }

        // Only errors thrown while the runner and container are created reach the catch below;
        // launch returns at once, so errors inside the coroutine do not.
        try {
            val lei = JianRunLei(appId,filePath,null)
            lei.createVar("KEY",key)
            loadCallback?.invoke(30)

            return FrameLayout(inflater.context).apply {
                loadJob = GlobalScope.launch {
                    jianView = PageViewFactory.getViewOrError(inflater.context,filePath,lei) as? JianView
                    // If the job was cancelled during the build, the new view is killed and never
                    // added.
                    if(!isActive){
                        jianView?.onKill()
                        return@launch
                    }
                    if(jianView is MKV){
                        (jianView as MKV).onInit(false)
                    }
                    withContext(Dispatchers.Main) {
                        if(jianView==null){
                            addView(
                                (View.inflate(inflater.context, R.layout.f_error,null) as TextView)
                                    .apply {
                                        text="404"
                                    }
                            )
                        }else {
                            addView(jianView as View)
                            // Loading starts here only if the fragment is already started;
                            // otherwise onStart starts it later.
                            if(!started && this@SoQmFragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                started = true
                                jianView?.onLoad {

                                }
                            }
                        }
                    }
                }
            }

        }catch (e: Exception){
            e.printStackTrace()
            loadCallback?.invoke(100)
            val msg = "打开文件失败 " + e + " \n" + filePath

            return (View.inflate(inflater.context, R.layout.f_error, null) as TextView)
                .apply {
                    text=msg
                }
        } finally {
            // Runs on every path out of the try, including the successful return of the container.
            loadCallback?.invoke(100)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Kills the page view again when the fragment itself is destroyed, not only its view.
        jianView?.onKill()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel()
        jianView?.onKill()
    }

    override fun onPause() {
        super.onPause()
        jianView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        jianView?.onResume()
    }

    override fun onStart() {
        // Covers the case where the view arrived before the fragment was started.
        if(!started && jianView != null) {
            started = true
            jianView?.onLoad {

            }
        }
        super.onStart()
    }
}
