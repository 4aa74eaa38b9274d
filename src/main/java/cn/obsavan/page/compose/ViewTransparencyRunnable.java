/*
 * Runnable with two jobs selected by id2: making a GeckoView's TextureView children non-opaque, or
 * running a WebActionTask. GeckoViewFactory posts kind 0 after creating its view.
 */
package cn.obsavan.page.compose;

import android.view.TextureView;
import android.view.View;

import cn.wellalix.page.web.WebActionTask;

import org.mozilla.geckoview.GeckoView;

public final class ViewTransparencyRunnable implements Runnable {
    public final int id2;
    public final Object payload;

    public ViewTransparencyRunnable(Object payload, int id) {
        this.id2 = id;
        this.payload = payload;
    }

    @Override
    public final void run() {
        GeckoView geckoView;
        int id = this.id2;
        Object payload = this.payload;
        switch (id) {
            case 0:
                // Lets the Gecko texture surfaces show the background through
                geckoView = (GeckoView) payload;
                int count = geckoView.getChildCount();
                // Only direct children are checked; views of other types are left as they are.
                for (int i10 = 0; i10 < count; i10++) {
                    View childAt = geckoView.getChildAt(i10);
                    if (childAt instanceof TextureView) {
                        ((TextureView) childAt).setOpaque(false);
                    }
                }
                return;
            default:
                WebActionTask webAction = (WebActionTask) payload;
                // The payload must be a WebActionTask, or the cast throws ClassCastException.
                webAction.invoke();
                return;
        }
    }
}
