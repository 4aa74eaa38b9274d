/*
 * A zero-argument wrapper that runs WebKt.runPrimaryAction for mode 0 and runSecondaryAction for
 * any other mode, returning that call's result.
 */
package cn.wellalix.page.web;

import kotlin.jvm.functions.Function0;

public final class WebKtOptionalAction implements Function0 {
    public final int mode;
    public final WebKt web;

    public WebKtOptionalAction(WebKt webKt, int mode) {
        this.mode = mode;
        this.web = webKt;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return WebKt.runPrimaryAction(this.web);
            default:
                return WebKt.runSecondaryAction(this.web);
        }
    }
}
