// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoRuntimeSettings: what the runtime was created with.
package org.mozilla.geckoview;

/**
 * The Builder fills one settings object that the getters read back; isolatedProcessEnabled and
 * appZygoteProcessEnabled ignore their flags here, unlike GeckoView, which records both.
 */
public final class GeckoRuntimeSettings {
    private boolean javaScriptEnabled = true;
    private String configFilePath;
    private boolean extensionsProcessEnabled;
    private boolean extensionsWebAPIEnabled;

    public static final class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder javaScriptEnabled(boolean flag) {
            settings.javaScriptEnabled = flag;
            return this;
        }

        public Builder isolatedProcessEnabled(boolean flag) {
            return this;
        }

        public Builder appZygoteProcessEnabled(boolean flag) {
            return this;
        }

        public Builder extensionsProcessEnabled(boolean flag) {
            settings.extensionsProcessEnabled = flag;
            return this;
        }

        public Builder extensionsWebAPIEnabled(boolean flag) {
            settings.extensionsWebAPIEnabled = flag;
            return this;
        }

        public Builder configFilePath(String path) {
            settings.configFilePath = path;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return settings;
        }
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public boolean getExtensionsProcessEnabled() {
        return extensionsProcessEnabled;
    }

    public boolean getExtensionsWebAPIEnabled() {
        return extensionsWebAPIEnabled;
    }
}
