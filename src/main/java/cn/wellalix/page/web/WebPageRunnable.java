/*
 * A Runnable form of two deferred WebPage steps, so they can be posted to a thread or handler:
 * mode 0 runs runDeferredUpdate and any other mode runs runDeferredCheck.
 */
package cn.wellalix.page.web;

public final class WebPageRunnable implements Runnable {
    public final int mode;
    public final WebPage page;

    public WebPageRunnable(WebPage webPage, int mode) {
        this.mode = mode;
        this.page = webPage;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WebPage.runDeferredUpdate(this.page);
                return;
            default:
                WebPage.runDeferredCheck(this.page);
                return;
        }
    }
}
