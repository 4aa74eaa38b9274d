/*
 * A zero-argument action on a WebPage: mode 0 runs checkSecureTips and any other mode runs
 * collectVideos, returning that call's result.
 */
package cn.wellalix.page.web;

import kotlin.jvm.functions.Function0;

public final class WebPageAction implements Function0 {
    public final int mode;
    public final WebPage page;

    public WebPageAction(WebPage webPage, int mode) {
        this.mode = mode;
        this.page = webPage;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return WebPage.checkSecureTips(this.page);
            default:
                return WebPage.collectVideos(this.page);
        }
    }
}
