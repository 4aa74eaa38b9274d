/*
 * Handles a failed GeckoResult by kind: kind 0 passes the Throwable to 火狐扩展动作.ignoreRebindError,
 * and any other kind passes it to InstallPromptDelegate.postClearIcon.
 */
package cn.obsavan.gecko;

import org.mozilla.geckoview.GeckoResult;

public final class ThrowableConsumer implements GeckoResult.Consumer {
    public final int $kind;

    public ThrowableConsumer(int i) {
        this.$kind = i;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展动作.ignoreRebindError((Throwable) obj);
                break;
            default:
                InstallPromptDelegate.postClearIcon((Throwable) obj);
                break;
        }
    }
}
