package cn.obsavan.extend.studio.mk._theme.nav;

import android.view.View;

import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav;

import kotlin.jvm.functions.Function2;

/**
 * The (QvTouchNav, View) handler that QvNav.onInit passes to inin.
 */
public final class NavInitFunction implements Function2 {
    @Override
    public final Object invoke(Object obj, Object object) {
        // Swipe-up views are discarded.
        return kotlin.Unit.INSTANCE;
    }
}
