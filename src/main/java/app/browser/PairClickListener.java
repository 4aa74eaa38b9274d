/*
 * Runs one of five click actions on two captured values whose types depend on kind. Kinds 0 and 1
 * copy the search keyword to the clipboard, handle the keyboard, notify the web page and toast.
 * Kind 2 handles the keyboard and dismisses a dialog, kind 3 asks for confirmation before
 * replacing cloud data, and kind 4 opens a code editor for a net rule. Any other kind passes an
 * item to a list holder's callback.
 */
package app.browser;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.impl.w_2;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ActionHandler;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.BackupPage;
import cn.obsavan.page.extend.CodeEditView;
import cn.obsavan.page.extend.NetRuleView;

import app.dispatch.ActionCallback;
import app.files.CommonUtils;
import listing.Holder;
import listing.Item;
import app.page.search.SearchTipsPage;
import app.settings.WebDavConfig;
import app.ui.MultiActionLambda;

/**
 * Click listener that captures two values and runs one of several actions,
 * chosen by {@link #kind}.
 */
public final class PairClickListener implements View.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;

    public PairClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        // In most branches the first value is a Context or owner and the second is the panel,
        // page, dialog, config or item; casts below fail if they are swapped.
        Object __cap0 = first;
        Object __cap1 = second;
        switch (kind) {
        case 0: {
            SearchPanel panel = (SearchPanel) __cap1;

            // first must be a Context here; the clipboard receives the keyword field's current
            // text.
            CommonUtils.copyToClipboard((Context) __cap0, panel.getTdKeyword().getText().toString());
            CommonUtils.toggleKeyboard((Context) __cap0, panel.getTdKeyword(), true);
            // The web page is notified through CallbackDispatcher kind 0 before the confirmation
            // toast.
            App.Companion.withWebPage((kotlin.jvm.functions.Function1) new CallbackDispatcher(0));
            App.Companion.toast("已复制");
        } break;
        case 1: {
            SearchTipsPage page = (SearchTipsPage) __cap1;

            CommonUtils.copyToClipboard((Context) __cap0, page.getTdKeyword().getText().toString());
            CommonUtils.toggleKeyboard((Context) __cap0, page.getTdKeyword(), true);
            // Same steps as branch 0 for the tips page, with a different web-page callback.
            App.Companion.withWebPage(new w_2(22));
            App.Companion.toast("已复制");
        } break;
        case 2:
            // first must be an AppCompatActivity and second a Dialog; the clicked view serves as
            // the keyboard's anchor.
            CommonUtils.toggleKeyboard((AppCompatActivity) __cap0, v, true);
            ((Dialog) __cap1).dismiss();
            break;
        case 3: {
            BackupPage __this = (BackupPage) __cap0;
            WebDavConfig webdav = (WebDavConfig) __cap1;

            // The upload runs only if the user confirms the overwrite prompt; the confirm callback
            // captures both the page and the config.
            androidx.camera.camera2.adapter.f onConfirm = new androidx.camera.camera2.adapter.f(__this, webdav);
            ConfirmOrEditAction act = new ConfirmOrEditAction(null, "将替换云端的数据，是否继续", App.Companion.getString2(R.string.确定), App.Companion.getString2(R.string.取消), onConfirm, 0);
            App.Companion.withActivity(act);
        } break;
        case 4: {
            NetRuleView net = (NetRuleView) __cap1;
            // The rule view's nStr and ActionCallback kind 21 go to ActionHandler kind 3 with a
            // new editor, which is shown once an activity is available.
            String n = net.nStr;
            ActionCallback callback = new ActionCallback(net, 21);
            CodeEditView __this = new CodeEditView((Context) __cap0);

            ActionHandler act = new ActionHandler(__this, 3, n, callback);
            App.Companion.withActivity(new MultiActionLambda(__this, act, 14));
        } break;
        default: {
            Holder __this = (Holder) __cap0;
            Item item = (Item) __cap1;

            // The callback is optional; without one the click is silently ignored.
            if (__this.callback != null) {
                __this.callback.accept(item);
            }
        }
            break;
        }
    }
}
