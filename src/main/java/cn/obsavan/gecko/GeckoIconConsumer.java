/*
 * Consumes a GeckoResult value by kind. Kind 0 expects a List and hands it to
 * 火狐扩展动作.rebindExtensions; any other kind expects a Bitmap and passes it to
 * InstallPromptDelegate.postIcon. No state is kept beyond the kind.
 */
package cn.obsavan.gecko;

import android.graphics.Bitmap;

import java.util.List;

import org.mozilla.geckoview.GeckoResult;

public final class GeckoIconConsumer implements GeckoResult.Consumer {
    public final int $kind;

    public GeckoIconConsumer(int i) {
        this.$kind = i;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展动作.rebindExtensions((List) obj);
                break;
            default:
                InstallPromptDelegate.postIcon((Bitmap) obj);
                break;
        }
    }
}
