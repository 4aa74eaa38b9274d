/*
 * A frame with a title bar and a content area whose header height switches between full-page and
 * dialog sizes; subclasses may swap the layout, which must contain ttName and frame, while the
 * header buttons, headView and statebar may be absent.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import app.settings.AppSettings

open class HeadDialogView(context: Context, attrs: AttributeSet?): LocalVueFrame(context, attrs) {
    lateinit var mName: TextView
    lateinit var mFrame: ViewGroup

    var btn1:View? = null
    var btn2:View? = null
    var btnFrame:View? = null

    init {
        // getLayout() runs during construction, so an override must not rely on the subclass's own
        // properties, which are not yet initialised.
        View.inflate(context, getLayout(), this)
        mName = findViewById(R.id.ttName)
        mFrame = findViewById(R.id.frame)

        btn1 = findViewById(R.id.headBtn1)
        btn2 = findViewById(R.id.headBtn2)
        btnFrame = findViewById(R.id.headBtnFrame)
    }

    open fun getLayout(): Int{
        return R.layout.f_lp_a
    }

    fun showBtnFrame(){
        btnFrame?.visibility = View.VISIBLE
    }

    override fun setIsDialog(v: Boolean) {
        super.setIsDialog(v)
        // Returns after the base call when the layout has no headView, so neither height nor
        // padding changes.
        val headView = findViewById<View>(R.id.headView) ?: return
        if(!v){
            headView.layoutParams.height = App.getDimensionPx(R.dimen.headHeight)

            // 底部留出导航栏高度
            if(AppSettings.navbarTransparentValue){
                // With a transparent navigation bar the content gets bottom padding of navHeight;
                // otherwise the padding is reset to zero.
                mFrame.setPadding(0, 0, 0, context.resources.getDimension(R.dimen.navHeight).toInt())
            }else{
                mFrame.setPadding(0, 0, 0, 0)
            }
        }else{
            headView.layoutParams.height = App.getDimensionPx(R.dimen.diaHead)
            val statebar = findViewById<View>(R.id.statebar)
            statebar?.visibility = View.GONE
        }
    }

    fun setName(name: String?){
        mName.text = name
    }

    fun setView(view: View) {
        // Clears earlier content so the frame holds only the given view, stretched to fill it.
        mFrame.removeAllViews()
        mFrame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

}
