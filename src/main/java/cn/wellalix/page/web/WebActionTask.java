/*
 * A deferred web action selected by mode. Mode 0 starts a media download for a resource, mode 1
 * runs UI setup for a Gecko session through App.Companion.withActivity, and any other mode answers
 * a Gecko text prompt. The three Object fields change type with the mode and are cast in invoke,
 * so the caller must pass objects that match the chosen mode.
 */
package cn.wellalix.page.web;

import cn.wellalix.page.web.c.WebResItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.UiSetupCallback;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.gecko.GeckoWebKtBindDelegates4;

import java.util.Map;

import kotlin.jvm.functions.Function0;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class WebActionTask implements Function0 {
    public final int mode;
    public final Object primary;
    public final String label;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Always mode 1: primary is the session, secondary the Gecko web wrapper, and label and
     * tertiary are the two strings for the setup callback.
     */
    public WebActionTask(GeckoSession geckoSession, GeckoWebKt geckoWebKt, String str, String str2) {
        this.mode = 1;
        this.primary = geckoSession;
        this.secondary = geckoWebKt;
        this.label = str;
        this.tertiary = str2;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                {
                    // Mode 0 expects primary to be a WebResItem, secondary a request map and
                    // tertiary the WebKt; invoke returns whatever downloadMedia returns.
                    WebResItem response = (WebResItem) this.primary;
                    Map request = (Map) this.secondary;
                    WebKt webKt = (WebKt) this.tertiary;
                    return WebKt.downloadMedia(response, this.label, request, webKt);
                }
            case 1:
                {
                    GeckoSession session = (GeckoSession) this.primary;
                    GeckoWebKt geckoWeb = (GeckoWebKt) this.secondary;
                    String path = (String) this.tertiary;
                    // invoke returns Unit no matter when withActivity actually runs the setup
                    // callback.
                    App.Companion.withActivity(new UiSetupCallback(session, geckoWeb, this.label, path, 1));
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    GeckoWebKt geckoWeb = (GeckoWebKt) this.primary;
                    GeckoResult result = (GeckoResult) this.secondary;
                    GeckoSession.PromptDelegate.TextPrompt prompt = (GeckoSession.PromptDelegate.TextPrompt) this.tertiary;
                    // The result, the prompt and label go to confirmText, and its return value
                    // becomes invoke's.
                    return GeckoWebKtBindDelegates4.confirmText(result, prompt, this.label);
                }
        }
    }

    /**
     * General constructor; modes other than 1 can be set only through it.
     */
    public WebActionTask(int mode, Object primary, Object secondary, Object tertiary, String label) {
        this.mode = mode;
        this.primary = primary;
        this.label = label;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
}
