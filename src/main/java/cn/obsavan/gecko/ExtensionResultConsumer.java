/*
 * Routes one GeckoResult value by kind. Kind 0 passes the stored WebExtension and the returned
 * WebExtension to 火狐扩展动作.onUserScriptsGranted. Any other kind passes the stored b_2 and a
 * Throwable to 火狐桥接.invokeOnInstallError.
 */
package cn.obsavan.gecko;

import cn.obsavan.page.web.gecko.火狐桥接;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtension;

public final class ExtensionResultConsumer implements GeckoResult.Consumer {
    /**
     * Holds a WebExtension for kind 0 and a b_2 otherwise; a mismatch fails at the cast in accept.
     */
    public final Object $extension;
    public final int $kind;

    public ExtensionResultConsumer(Object obj, int i) {
        this.$kind = i;
        this.$extension = obj;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展动作.onUserScriptsGranted((WebExtension) this.$extension, (WebExtension) obj);
                break;
            default:
                火狐桥接.invokeOnInstallError((androidx.camera.camera2.adapter.b_2) this.$extension, (Throwable) obj);
                break;
        }
    }
}
