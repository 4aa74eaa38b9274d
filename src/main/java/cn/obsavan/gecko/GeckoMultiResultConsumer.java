package cn.obsavan.gecko;

import cn.obsavan.page.web.gecko.火狐桥接;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.WebExtensionController;

/**
 * The field names fit only non-zero kinds, where $url is a String, $runtime a GeckoRuntime and
 * $settled a WebExtensionController. For kind 0 the same slots hold an AtomicInteger, an
 * AtomicBoolean and an kotlin.jvm.functions.Function0, and the result is a Throwable.
 */
public final class GeckoMultiResultConsumer implements GeckoResult.Consumer {
    public final Object $runtime;
    public final Object $settled;
    public final Serializable $url;
    public final int $kind;

    public GeckoMultiResultConsumer(Serializable serializable, Object obj, Object obj2, int i) {
        this.$kind = i;
        this.$url = serializable;
        this.$runtime = obj;
        this.$settled = obj2;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐运行时.onStepError((AtomicInteger) this.$url, (AtomicBoolean) this.$runtime, (kotlin.jvm.functions.Function0) this.$settled, (Throwable) obj);
                break;
            default:
                火狐桥接.reconcileBridgeExtension((String) this.$url, (GeckoRuntime) this.$runtime, (WebExtensionController) this.$settled, (List) obj);
                break;
        }
    }
}
