/*
 * Forwards GeckoView's close request to the popup state given at construction by calling 关闭 with
 * false; the session argument is not used.
 */
package cn.obsavan.page.compose;

import org.mozilla.geckoview.GeckoSession;

public final class CloseRequestDelegate
        implements GeckoSession.ContentDelegate {
    public final ExtensionPopupState host;
    public CloseRequestDelegate(ExtensionPopupState extensionPopupState) {
        this.host = extensionPopupState;
    }
    public final void onCloseRequest(GeckoSession geckoSession) {
        this.host.关闭(false);
    }
}
