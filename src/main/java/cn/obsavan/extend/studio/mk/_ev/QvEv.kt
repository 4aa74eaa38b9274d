/*
 * Acts as a FrameLayout that is also an MKV whose onLoad reports 50, then loads a single JianView
 * child through the MKV load. The callback holds that child and loads it before reporting 100.
 * Views given to onAddView become its children.
 */
package cn.obsavan.extend.studio.mk._ev

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

@SuppressLint("ViewConstructor")
class QvEv(context: Context, override val mkv: VarResolver): FrameLayout(context), MKV {
    override fun onLoad(onProgress: ((Int) -> Unit)?) {
        onProgress?.invoke(50)
        // With zero or several children, or a non-JianView child, view is null, nothing loads and
        // progress stays at 50.
        val view = (if(childCount==1){
            getChildAt(0)
        }else{
            null
        }) as? JianView

        // 加载
        if(view!=null){
            // The ref carries the child into the callback so it can be loaded once this view's
            // load finishes.
            load(ChildLoadCallback(onProgress,ref = Ref.ObjectRef<JianView>().apply {
                    element = view
                })
            )
        }
    }

    private class ChildLoadCallback(
        private val onProgress: ((Int) -> Unit)?,
        private val ref: Ref.ObjectRef<JianView>
    ): MKV.LoadCallback{
        override fun onLoaded(eon: EON, response: okhttp3.Headers?, item: NetItem?) {
            // The child loads first with the same progress callback, and 100 is reported only
            // after that call returns.
            ref.element?.onLoad(onProgress)
            onProgress?.invoke(100)
        }
    }

    override val typeName: String
        get() = "自定义视图"

    override var ev: JianViewObjectData = JianViewObjectData()

    override fun onAddView(v: View) {
        addView(v)
    }

}
