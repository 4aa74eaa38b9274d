// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoView: the view that shows a session; here an empty FrameLayout.
package org.mozilla.geckoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GeckoView extends FrameLayout {
    private GeckoSession session;

    public GeckoView(Context context) {
        super(context);
    }

    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSession(GeckoSession session) {
        this.session = session;
    }

    public GeckoSession getSession() {
        return session;
    }

    /** SurfaceView (1) or TextureView (2) backend; the stand-in draws nothing and only keeps the choice. */
    private int viewBackend = 1;

    public void setViewBackend(int backend) {
        this.viewBackend = backend;
    }

    public GeckoSession releaseSession() {
        GeckoSession s = session;
        session = null;
        return s;
    }
}
