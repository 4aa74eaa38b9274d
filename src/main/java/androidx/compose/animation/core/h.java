/*
 * Wraps another one-argument callback b and, by a selector fixed at construction, adapts the
 * argument before passing it on. Depending on the selector it passes through non-null pages,
 * reloads a local page and reports the ad-block setting, forwards text, builds an 打开 call string
 * from an address, or opens a help dialog on an activity. Every case returns Unit.INSTANCE.
 * Whenever b is called, its own result is dropped.
 */
package androidx.compose.animation.core;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.foundation.text.input.internal.selection.f;

import app.files.CommonUtils;
import app.dispatch.ActionCallback;
import app.fragment.ButtonDialogFragment;
import app.settings.AppSettings;
import app.fragment2.BaseTabFragment;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.page.extend.HelpPanel;
import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.obsavan.page.local.LocalPage;
import cn.obsavan.theme.app.Page;

import functions.ValueCallback2;

import kotlin.Unit;

public final class h implements ValueCallback2 {
    public final int a;
    /**
     * Downstream callback. The default branch does not call it directly; it hands it to the help
     * panel callback instead.
     */
    public final ValueCallback2 b;

    public h(ValueCallback2 valueCallback2, int i) {
        this.a = i;
        this.b = valueCallback2;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        int i = this.a;
        ValueCallback2 valueCallback2 = this.b;
        switch (i) {
            case 1:
                Page page = (Page) obj;
                // Null pages are dropped, so b never receives null in this branch.
                if (page != null) {
                    valueCallback2.invoke(page);
                }
                return Unit.INSTANCE;
            case 2:
                BaseTabFragment fragment = (BaseTabFragment) obj;
                fragment.getClass();
                Page currentPage = fragment.getCurrentPage();
                // Only a LocalPage is reloaded, but b receives the current ad-block setting
                // whatever page is shown, including none.
                if (currentPage instanceof LocalPage) {
                    ((LocalPage) currentPage).onReload();
                }
                valueCallback2.invoke(AppSettings.getAdBlockEnabled());
                return Unit.INSTANCE;
            case 3:
                String text = (String) obj;
                int mode = HomeLayoutSetupView.MODE_IMAGE;
                // getClass() throws NullPointerException on null text, so b receives only non-null
                // strings here.
                text.getClass();
                valueCallback2.invoke(text);
                return Unit.INSTANCE;
            case 4:
                String address = (String) obj;
                address.getClass();
                // For example, "abc" yields 打开("abc") with the address wrapped in double quotes,
                // while an empty string yields the placeholder 打开(地址).
                if (address.length() > 0) {
                    valueCallback2.invoke("打开(\"" + address + "\")");
                } else {
                    valueCallback2.invoke("打开(地址)");
                }
                return Unit.INSTANCE;
            default:
                AppCompatActivity activity = (AppCompatActivity) obj;
                activity.getClass();
                HelpPanel helpPanel = new HelpPanel(activity);
                // The panel callback pairs the help panel with b (kind 13 fills the help dialog).
                androidx.camera.camera2.adapter.d panelCallback = new androidx.camera.camera2.adapter.d(helpPanel, valueCallback2, 13);
                String userAgent = AppData.webViewCoreUa;
                if (CommonUtils.dpToPx(390) > CommonUtils.dpToPx(800)) {
                    CommonUtils.dpToPx(800);
                }
                ButtonDialogFragment.Companion.getClass();
                // The dialog is created without being shown here. Its create-complete event later
                // wires in the help panel and panel callback, and App.Companion.withActivity
                // receives an ActionCallback of kind 11 that holds the dialog.
                ButtonDialogFragment dialog = ButtonDialogFragment.Companion.create(false);
                dialog.setOnCreateCompleteEvent(new f(dialog, 4, helpPanel, panelCallback));
                App.Companion.withActivity(new ActionCallback(dialog, 11));
                return Unit.INSTANCE;
        }
    }
}
