/*
 * A zero-argument wrapper that returns one WebKt builder result chosen by mode: 0 buildValue, 1
 * buildState, 2 buildResult, and any other value buildStatus.
 */
package cn.wellalix.page.web;

import kotlin.jvm.functions.Function0;

public final class WebKtValueAction implements Function0 {
    public final int mode;
    public final WebKt web;

    public WebKtValueAction(WebKt webKt, int mode) {
        this.mode = mode;
        this.web = webKt;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return WebKt.buildValue(this.web);
            case 1:
                return WebKt.buildState(this.web);
            case 2:
                return WebKt.buildResult(this.web);
            default:
                return WebKt.buildStatus(this.web);
        }
    }
}
