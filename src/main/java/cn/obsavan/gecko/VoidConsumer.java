package cn.obsavan.gecko;

import cn.obsavan.page.web.gecko.火狐桥接;

import org.mozilla.geckoview.GeckoResult;

/**
 * Kind 0 expects $callback to be an kotlin.jvm.functions.Function2 and the result a Throwable. Other kinds expect a b_2 and
 * a Void success.
 */
public final class VoidConsumer implements GeckoResult.Consumer {
    public final int $kind;
    public final kotlin.c_2 $callback;

    public VoidConsumer(kotlin.c_2 callback, int i) {
        this.$kind = i;
        this.$callback = callback;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展管理.notifyActionFailure((kotlin.jvm.functions.Function2) this.$callback, (Throwable) obj);
                break;
            default:
                火狐桥接.invokeOnInstallSuccess((androidx.camera.camera2.adapter.b_2) this.$callback, (Void) obj);
                break;
        }
    }
}
