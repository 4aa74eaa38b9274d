// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoSessionSettings: a session's private mode, user agent and script switch.
package org.mozilla.geckoview;

public final class GeckoSessionSettings {
    public static final int USER_AGENT_MODE_MOBILE = 0;
    public static final int USER_AGENT_MODE_DESKTOP = 1;

    private boolean usePrivateMode;
    private int userAgentMode = USER_AGENT_MODE_MOBILE;
    private String userAgentOverride;
    private boolean allowJavascript = true;

    public static final class Builder {
        private final GeckoSessionSettings settings = new GeckoSessionSettings();

        public Builder usePrivateMode(boolean flag) {
            settings.usePrivateMode = flag;
            return this;
        }

        public Builder userAgentMode(int mode) {
            settings.userAgentMode = mode;
            return this;
        }

        public Builder userAgentOverride(String ua) {
            settings.userAgentOverride = ua;
            return this;
        }

        public Builder allowJavascript(boolean flag) {
            settings.allowJavascript = flag;
            return this;
        }

        /**
         * build hands back the builder's own object, so later Builder calls still change settings
         * already built; GeckoView's build returns a copy instead.
         */
        public GeckoSessionSettings build() {
            return settings;
        }
    }

    public boolean getUsePrivateMode() {
        return usePrivateMode;
    }

    public int getUserAgentMode() {
        return userAgentMode;
    }

    public void setUserAgentMode(int mode) {
        userAgentMode = mode;
    }

    public String getUserAgentOverride() {
        return userAgentOverride;
    }

    public void setUserAgentOverride(String ua) {
        userAgentOverride = ua;
    }

    public boolean getAllowJavascript() {
        return allowJavascript;
    }

    public void setAllowJavascript(boolean flag) {
        allowJavascript = flag;
    }
}
