/*
 * Dialog page for user agent settings. getCurUaName looks up the name of the stored user agent,
 * and showPackageDialog opens a confirm-or-edit dialog for changing the package name.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.util.AttributeSet;

import app.browser.CallbackDispatcher;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.UaSql;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.mbrowser.R;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

/**
 * UA设置页面
 */
public final class UaSettingsPage extends HeadDialogView {
    /**
     * 获取当前UA名称
     */
    @NotNull
    public final String getCurUaName() {
        String webViewCoreUa = AppData.webViewCoreUa;
        // Finds the first UaSql row whose value equals AppData.webViewUa. When no row matches, or
        // the row's name is null, the localized default label is returned instead.
        UaSql uaSql = LitePal.where("value=?", AppData.webViewUa)
                .findFirst(UaSql.class);
        if (uaSql != null) {
            String name = uaSql.getName();
            if (name != null) {
                return name;
            }
        }
        return App.Companion.getString2(R.string.默认);
    }

    /**
     * 显示包名更改弹窗
     */
    public final void showPackageDialog() {
        String title = App.Companion.getString2(R.string.伪装包名更改);
        
        CallbackDispatcher dispatcher = new CallbackDispatcher(21);
        
        App.Companion companion = App.Companion;
        String confirmText = companion.getString2(R.string.确定);
        String cancelText = companion.getString2(R.string.取消);

        // The dialog is posted to the activity with the title, the confirm and cancel labels, and
        // CallbackDispatcher code 21 as its handler. A null first argument and 0 fill the
        // remaining parameters.
        App.Companion.withActivity(new ConfirmOrEditAction(null, title, confirmText, cancelText, dispatcher, 0));
    }

    public UaSettingsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
