/*
 * A dialog button action: kind 0 switches the browsing kernel to 浏览内核.系统WebView and then closes
 * the dialog, and every other kind only closes it.
 */
package cn.obsavan.page.compose;

import androidx.activity.ComponentDialog;

import cn.obsavan.gecko.内核配置;
import cn.obsavan.gecko.浏览内核;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.settings.AppSettings;

public final class KernelSelectAction implements Function0 {

    public final int kind;
    public final ComponentDialog dialog;

    public KernelSelectAction(ComponentDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    // Both the in-memory 内核配置 and the stored AppSettings value are updated before
                    // the dialog is dismissed.
                    内核配置.INSTANCE.set当前内核(浏览内核.系统WebView);
                    AppSettings.setWebviewCore(0);
                    dialog.dismiss();
                    return Unit.INSTANCE;
                }
            default:
                {
                    dialog.dismiss();
                    return Unit.INSTANCE;
                }
        }
    }
}
