/*
 * A GeckoResult.Consumer for failure results. Each value is cast to Throwable and passed, with the
 * stored Function2, to 火狐扩展管理.notifyUninstallFailure for kind 0 or notifyEnableError for any other
 * kind. A non-Throwable value fails at the cast.
 */
package cn.obsavan.gecko;

import org.mozilla.geckoview.GeckoResult;

public final class ThrowableActionConsumer implements GeckoResult.Consumer {
    public final kotlin.jvm.functions.Function2 $action;
    public final int $kind;

    public ThrowableActionConsumer(int i, kotlin.jvm.functions.Function2 action) {
        this.$kind = i;
        this.$action = action;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展管理.notifyUninstallFailure(this.$action, (Throwable) obj);
                break;
            default:
                火狐扩展管理.notifyEnableError(this.$action, (Throwable) obj);
                break;
        }
    }
}
