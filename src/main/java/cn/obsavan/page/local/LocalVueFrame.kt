/*
 * Open base frame whose hooks do nothing unless overridden; the host drives them through lifecycle
 * calls, and onDestroy and onDismiss both detach listeners. The dialog flag set by setIsDialog
 * changes the header and decides whether openPage stacks another dialog or routes an m: address
 * through UrlRouter.
 */
package cn.obsavan.page.local

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.mbrowser.R
import cn.obsavan.page.dia.FvDiaMg
import cn.obsavan.apps.item.OItem
import functions.Action

open class LocalVueFrame : FrameLayout {

    open fun canGoBack(): Boolean=false

    open fun onHistoryChanged(stack: ArrayList<*>?) {

    }

    open fun onResume() {
        // Items are ensured first and the lists are refreshed after; both calls are no-ops in this
        // base class.
        ensureItemsLoaded()
        reloadLists()
    }
    open fun onPause() {

    }

    open fun onStop() {

    }

    open fun onDestroy() {
        detachListener()
    }


    var onOpenPageListener: Action<Unit>? = null

    // Run when a page shown in a dialog asks to be closed.
    var callback: Action<Unit>? = null

    // Parameters of the page's m: address (PageFactory.parseParams).
    open fun loadParams(list: ArrayList<OItem>?) {}

    open fun loadItems() {}

    open fun ensureItemsLoaded() {}

    /**
     * The default reload only re-runs loadItems and does not call reloadLists.
     */
    open fun reload() {
        loadItems()
    }

    open fun goBack(): Boolean = false

    open fun reloadLists() {}

    open fun detachListener() {}

    open fun requestRecompose() {}

    // The dialog that shows this page was dismissed.
    open fun onDismiss() {
        detachListener()
    }

    var dialog=false


    open fun setIsDialog(b:Boolean){
        dialog=b

        // If this layout has no headView, only the flag is recorded and the header is left as it
        // is.
        val hv=findViewById<View>(R.id.headView)?:return
        if(b){

            // Dialogs use the diaHead height and color the status bar with touming; the non-dialog
            // case restores headHeight and leaves the status bar alone.
            hv.layoutParams.height=App.getDimensionPx(R.dimen.diaHead)
            findViewById<View>(R.id.statebar)?.setBackgroundColor(App.getColor(R.color.touming))
        }
        else{
            hv.layoutParams.height=App.getDimensionPx(R.dimen.headHeight)
        }
    }


    fun loadUrl(url: String) {
        UrlRouter.openLink(url, "", false, false, false, false, 0)
        // The listener fires after UrlRouter.openLink returns.
        onOpenPageListener?.invoke()
    }

    fun openPage(pageUrl: String) {
        if(dialog){
            App.withActivity {
                // In dialog mode the page opens as a new dialog tagged with its address; when that
                // dialog asks to close, it is dismissed and onOpenPageListener fires.
                FvDiaMg.create(pageUrl,"").also {
                    it.show(supportFragmentManager, pageUrl)
                    it.dismissListener = Action {
                        it.dismiss()
                        onOpenPageListener?.invoke()
                    }
                }
            }
        }

        else{
            var murl=pageUrl
            // Outside dialogs the m: prefix is added only when it is missing, so settings becomes
            // m:settings and m:settings is left unchanged.
            if(!pageUrl.startsWith("m:"))
                murl="m:$pageUrl"
            UrlRouter.openLink(murl, "", false, false, false, false, 0)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

}
