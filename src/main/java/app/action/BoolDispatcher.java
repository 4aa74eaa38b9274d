/*
 * Wraps a target object and a boolean into a deferred Action. When invoked, it routes on kind: 0
 * goes to JianView.applyBooleanAttr, 1 goes to GeckoWebKt$bindDelegates$3.onFlagChanged, and any
 * other value goes to HomePage.applyFlag. invoke returns that call's result. The GeckoWebKt
 * constructor always sets kind to 1, and the other constructor takes kind from its caller.
 */
package app.action;

import cn.obsavan.page.HomePage;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.gecko.GeckoWebKt$bindDelegates$3;
import cn.nr19.jian.object.JianObject;
import cn.nr19.jian_view.JianView;

import functions.Action;

public final class BoolDispatcher implements Action {
    public final int kind;
    public final boolean flag;
    public final Object target;

    public BoolDispatcher(GeckoWebKt target, boolean flag) {
        this.kind = 1;
        this.flag = flag;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object target = this.target;
        boolean flag = this.flag;
        switch (kind) {
            case 0:
                return JianView.applyBooleanAttr((JianView) target, flag);
            case 1:
                return GeckoWebKt$bindDelegates$3.onFlagChanged((GeckoWebKt) target, flag);
            default:
                return HomePage.applyFlag((HomePage) target, flag);
        }
    }

    /**
     * The kind passed here decides the cast in invoke: 0 needs a JianView, 1 a GeckoWebKt, and
     * anything else a HomePage. A mismatch throws ClassCastException only when invoke runs.
     */
    public BoolDispatcher(JianObject target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }
}
