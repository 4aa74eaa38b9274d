// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. WebResponse: a response the engine hands to the app instead of showing it
// (a download): its address and headers.
package org.mozilla.geckoview;

import java.util.Map;

public class WebResponse {
    public final String uri;
    public final Map<String, String> headers;

    public WebResponse(String uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }
}
