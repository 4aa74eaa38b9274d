package cn.obsavan.theme.fragment

import android.view.View
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Coroutine body that TouchLayoutCallback launches: binds one touch nav to its trigger button
 * (TFpContent.bindTouchNav).
 */
class TFpContentLayoutStep(
    private val nav: QvTouchNav,
    private val content: TFpContent,
    private val count: Ref.IntRef,
    private val btn: View,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        content.bindTouchNav(nav, count, btn)
    }
}
