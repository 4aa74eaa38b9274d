/*
 * Runs one of three WebKt steps on the stored WebKt as a zero-argument action: mode 0 applyUpdate,
 * mode 1 applyReset, and any other value applyRefresh.
 */
package cn.wellalix.page.web;

import kotlin.jvm.functions.Function0;

public final class WebKtLoadAction implements Function0 {
    public final int mode;
    public final WebKt web;

    public WebKtLoadAction(WebKt webKt, int mode) {
        this.mode = mode;
        this.web = webKt;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return WebKt.applyUpdate(this.web);
            case 1:
                return WebKt.applyReset(this.web);
            default:
                return WebKt.applyRefresh(this.web);
        }
    }
}
