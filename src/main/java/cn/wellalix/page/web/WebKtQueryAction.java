/*
 * A zero-argument wrapper over one WebKt call chosen by mode: 0 isSearchShown, 1 scanQrCode, 2
 * scanQrImage, and any other value scanQrText. The call's result is returned unchanged.
 */
package cn.wellalix.page.web;

import kotlin.jvm.functions.Function0;

public final class WebKtQueryAction implements Function0 {
    public final int mode;
    public final WebKt web;

    public WebKtQueryAction(WebKt webKt, int mode) {
        this.mode = mode;
        this.web = webKt;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return WebKt.isSearchShown(this.web);
            case 1:
                return WebKt.scanQrCode(this.web);
            case 2:
                return WebKt.scanQrImage(this.web);
            default:
                return WebKt.scanQrText(this.web);
        }
    }
}
