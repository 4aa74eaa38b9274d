// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoRuntime: holds the settings and the extension controller; no engine runs.
package org.mozilla.geckoview;

import android.content.Context;

public final class GeckoRuntime {
    private final Context context;
    private final GeckoRuntimeSettings settings;
    private final WebExtensionController controller = new WebExtensionController(this);

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public static GeckoRuntime create(Context context) {
        return create(context, new GeckoRuntimeSettings.Builder().build());
    }

    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        return new GeckoRuntime(context, settings);
    }

    public GeckoRuntimeSettings getSettings() {
        return settings;
    }

    public WebExtensionController getWebExtensionController() {
        return controller;
    }

    /** Nothing to warm up here. */
    public void warmUp() {
    }

    public void shutdown() {
    }
}
