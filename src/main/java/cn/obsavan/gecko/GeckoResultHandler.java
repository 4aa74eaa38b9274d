package cn.obsavan.gecko;

import android.graphics.Bitmap;

import cn.obsavan.page.web.gecko.火狐桥接;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.WebExtension;

/**
 * The meaning of $extension and the result depends on $kind: kind 0 takes a WebExtension with an
 * error, 1 takes an kotlin.jvm.functions.Function1 with a Bitmap, and any other kind takes a GeckoRuntime with an error.
 */
public final class GeckoResultHandler implements GeckoResult.Consumer {
    public final Object $extension;
    public final int $kind;

    public GeckoResultHandler(Object obj, int i) {
        this.$kind = i;
        this.$extension = obj;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展动作.onUserScriptsGrantError((WebExtension) this.$extension, (Throwable) obj);
                break;
            case 1:
                火狐扩展管理.deliverIcon((kotlin.jvm.functions.Function1) this.$extension, (Bitmap) obj);
                break;
            default:
                火狐桥接.recoverBridgeInstall((GeckoRuntime) this.$extension, (Throwable) obj);
                break;
        }
    }
}
