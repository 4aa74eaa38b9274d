// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. WebRequestError: a failed load's error code and category.
package org.mozilla.geckoview;

public class WebRequestError extends Exception {
    public final int code;
    public final int category;

    public WebRequestError(int code, int category) {
        super("WebRequestError " + code);
        this.code = code;
        this.category = category;
    }
}
