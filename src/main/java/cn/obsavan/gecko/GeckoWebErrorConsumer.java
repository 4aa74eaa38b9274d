package cn.obsavan.gecko;

import cn.obsavan.page.web.gecko.GeckoWebKt;

import org.mozilla.geckoview.GeckoResult;

/**
 * Routes a Throwable. Kind 0 needs an kotlin.jvm.functions.Function1 in $action. Any other kind needs the GeckoWebKt
 * instance that receives the error.
 */
public final class GeckoWebErrorConsumer implements GeckoResult.Consumer {
    public final Object $action;
    public final int $kind;

    public GeckoWebErrorConsumer(Object obj, int i) {
        this.$kind = i;
        this.$action = obj;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展动作.onPopupUrlError((kotlin.jvm.functions.Function1) this.$action, (Throwable) obj);
                break;
            default:
                GeckoWebKt.onGeckoError((GeckoWebKt) this.$action, (Throwable) obj);
                break;
        }
    }
}
