/*
 * Routes a successful GeckoResult by kind. Kind 0 casts the stored object to String and the result
 * to Void and passes both, with the Function2, to 火狐扩展管理.onUninstallResult. Any other kind casts
 * them to a 火狐扩展管理 instance and a WebExtension and calls onEnableResult.
 */
package cn.obsavan.gecko;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtension;

public final class WebExtensionConsumer implements GeckoResult.Consumer {
    public final kotlin.jvm.functions.Function2 $action;
    public final Object $this_enable;
    public final int $kind;

    public WebExtensionConsumer(Object obj, kotlin.jvm.functions.Function2 action, int i) {
        this.$kind = i;
        this.$this_enable = obj;
        this.$action = action;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展管理.onUninstallResult((String) this.$this_enable, this.$action, (Void) obj);
                break;
            default:
                火狐扩展管理.onEnableResult((火狐扩展管理) this.$this_enable, this.$action, (WebExtension) obj);
                break;
        }
    }
}
