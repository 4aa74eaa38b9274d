/*
 * Serves two roles selected by kind over one ExtensionPopupState and its GeckoSession. Kind 0
 * receives a URL and loads it into the session, while any other kind receives a Context and builds
 * the GeckoView that shows that session, storing the view in the state.
 */
package cn.obsavan.page.compose;

import android.content.Context;

import cn.obsavan.gecko.火狐扩展动作;

import kotlin.Result;
import kotlin.Unit;
import kotlin.text.StringsKt;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;

import app.text.ErrorLogger;

public final class GeckoViewFactory implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final GeckoSession $session;
    public final ExtensionPopupState $state;

    public GeckoViewFactory(ExtensionPopupState popupController, GeckoSession geckoSession, int kind) {
        this.kind = kind;
        this.$session = geckoSession;
        this.$state = popupController;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit result;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                ExtensionPopupState popupController = this.$state;
                // Loads are dropped while the popup is not showing or intercepting loads, and
                // the dialog state is left untouched.
                if (!popupController.get显示中() || popupController.get拦截新开()) {
                    return Unit.INSTANCE;
                }
                // A null or blank URL resets 原生状态 to NoDialogState instead of loading.
                if (str != null && !StringsKt.isBlank(str)) {
                    GeckoSession geckoSession = this.$session;
                    // 准备弹出 runs first, then JavaScript is enabled, then the load starts; a failure
                    // in either session call is logged, not thrown.
                    火狐扩展动作.INSTANCE.准备弹出(null);
                    try {
                        geckoSession.getSettings().setAllowJavascript(true);
                        geckoSession.loadUri(str);
                    } catch (Throwable th) {
                        ErrorLogger.logError(th);
                    }
                    result = Unit.INSTANCE;
                } else {
                    popupController.set原生状态(LoadState.NoDialogState.INSTANCE);
                    result = Unit.INSTANCE;
                }
                return result;
            default:
                GeckoSession geckoSession2 = this.$session;
                Context ctx = (Context) obj;
                ctx.getClass();
                GeckoView geckoView2 = new GeckoView(ctx);
                geckoView2.setViewBackend(2);
                ExtensionPopupState popupController2 = this.$state;
                // The background colour is read from the state once here; StateOrViewUpdater kind
                // 0 applies it again to an existing view.
                geckoView2.setBackgroundColor(popupController2.get背景色().getIntValue());
                // The view is stored in the state before the session is attached, so it is there
                // even if setSession fails.
                popupController2.set视图(geckoView2);
                // Each session call has its own try block, so one failure does not stop the later
                // steps.
                try {
                    geckoView2.setSession(geckoSession2);
                } catch (Throwable th2) {
                    ErrorLogger.logError(th2);
                }
                try {
                    geckoSession2.setActive(true);
                } catch (Throwable th3) {
                    ErrorLogger.logError(th3);
                }
                try {
                    geckoSession2.getCompositorController().setFirstPaintCallback(null);
                } catch (Throwable th4) {
                    ErrorLogger.logError(th4);
                }
                // Posted to run after the current setup finishes, since it walks the view's
                // children.
                geckoView2.post(new ViewTransparencyRunnable(geckoView2, 0));
                return geckoView2;
        }
    }
}
