/*
 * Counts each QvTouchNav callback in the shared IntRef and, while the count stays below 16,
 * launches a TFpContentLayoutStep on the main dispatcher.
 */
package cn.obsavan.theme.fragment

import android.view.View

import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 每次回调计数加一，前 16 次在主线程继续执行布局
 */
class TouchLayoutCallback(
    val count: Ref.IntRef,
    val content: TFpContent
) : (QvTouchNav, View) -> Unit {

        override fun invoke(nav: QvTouchNav, it: View) {
            count.element += 1
            // Counting from 0, calls 1 to 15 launch a step, and the 16th and later calls do not.
            if(count.element < 16) {
                GlobalScope.launch(Dispatchers.Main, block = TFpContentLayoutStep(nav, content, count, it))
            }
        }
    }
