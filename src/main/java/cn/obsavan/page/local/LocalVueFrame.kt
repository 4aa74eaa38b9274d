package cn.obsavan.page.local

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.mbrowser.R
import cn.obsavan.page.dia.FvDiaMg

open class LocalVueFrame : FrameLayout {

    open fun canGoBack(): Boolean=false

    open fun onHistoryChanged(stack: ArrayList<*>?) {

    }

    open fun onResume() {

    }
    open fun onPause() {

    }

    open fun onStop() {

    }

    open fun onDestroy() {
        
    }


    var onOpenPageListener: (() -> Unit)? = null

    var dialog=false


    open fun setIsDialog(b:Boolean){
        dialog=b

        // The flag is stored before this check, so layouts without headView keep dialog mode but
        // get no header changes.
        val hv=findViewById<View>(R.id.headView)?:return
        if(b){

            hv.layoutParams.height=App.getDimensionPx(R.dimen.diaHead)
            findViewById<View>(R.id.statebar)?.setBackgroundColor(App.getColor(R.color.touming))
        }
        else{
            // Leaving dialog mode restores the header height but not the status bar colour.
            hv.layoutParams.height=App.getDimensionPx(R.dimen.headHeight)
        }
    }


    fun loadUrl(url: String) {
        Mg.open(url)
        // The listener fires after Mg.open returns.
        onOpenPageListener?.invoke()
    }

    fun openPage(pageUrl: String) {
        if(dialog){
            // In dialog mode the listener fires when the dialog is dismissed, not when it opens.
            App.runWithContext{ app->
                FvDiaMg.create(pageUrl,"").also {
                    it.show(app.ctx.n(), pageUrl)
                    it.onDismiss={
                        it.dismiss()
                        onOpenPageListener?.invoke()
                    }
                }
            }
        }

        else{
            var murl=pageUrl
            // Adds the m: prefix only once, e.g. "home" becomes "m:home". This branch never
            // invokes the listener.
            if(!pageUrl.startsWith("m:"))
                murl="m:$pageUrl"
            Mg.open(murl)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

}
