/*
 * Deferred no-argument action that hands a stored int to a target chosen by kind. Kinds 0 and 1 go
 * to static helpers on a button or checkbox, kinds 2, 3 and 5 to progress handlers of web clients
 * and views, and kind 4 selects a tag list entry. Any other kind drives a video parser web view.
 */
package app.callback;

import app.ui.ViewActionLambda;

import cn.wellalix.page.web.MVueChromeClient;
import cn.wellalix.page.web.WebKt;
import cn.obsavan.apps.App;
import cn.obsavan.page.extend.WebResListView;
import cn.obsavan.page.ivue.VideoParserWebView;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.nr19.jian_view.view.JianButtonView;
import cn.nr19.jian_view.view.JianCheckbox;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewAction
implements Function0 {
    public final int kind;
    public final Object target;
    public final int intArg;

    public ViewAction(Object object, int n, int n2) {
        this.kind = n2;
        this.target = object;
        this.intArg = n;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                JianButtonView jianButtonView = (JianButtonView)this.target;
                int n = this.intArg;
                return JianButtonView.applyTextSize(jianButtonView, n);
            }
            case 1: {
                return JianCheckbox.applyMaxLines((JianCheckbox)this.target, this.intArg);
            }
            case 2: {
                return MVueChromeClient.updateStateOnProgress((MVueChromeClient)this.target, this.intArg);
            }
            case 3: {
                WebKt webKt = (WebKt)this.target;
                int n = this.intArg;
                return WebKt.onProgress(webKt, n);
            }
            case 4: {
                WebResListView webResListView = (WebResListView)this.target;
                int n = this.intArg;
                webResListView.getTagListView().setSelected(n);
                return Unit.INSTANCE;
            }
            case 5: {
                GeckoWebKt geckoWebKt = (GeckoWebKt)this.target;
                int n = this.intArg;
                return GeckoWebKt.onProgress(geckoWebKt, n);
            }
        }
        VideoParserWebView videoParserWebView = (VideoParserWebView)this.target;
        // The state script is put on every call, before the UI work is posted.
        videoParserWebView.putGetStateJavascript();
        int n = this.intArg;
        // The posted object is built with the int, the web view and the constant 11.
        App.Companion.runOnUi(new ViewActionLambda(n, videoParserWebView, 11));
        // putJs runs only when nothing has been put yet and the int is above 50: 60 with a size of
        // 0 calls it, while 50, or a size of 1, does not.
        if (videoParserWebView.getPutJsSize() < 1 && n > 50) {
            videoParserWebView.putJs();
        }
        return Unit.INSTANCE;
    }
}
