package cn.obsavan.extend.studio.mk._theme.nav;

import android.view.View;

import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav;

import kotlin.jvm.functions.Function2;

/**
 * Adapts a two-argument call into QvNav$onInit$2 with a QvTouchNav and a View.
 */
public final class NavInitFunction implements Function2 {
    @Override
    public final Object invoke(Object obj, Object object) {
        return QvNav$onInit$2.invoke((QvTouchNav) obj, (View) object);
    }
}
