/*
 * Closes the dialog, starts 火狐内核加载器.开始从资源包安装 when fromResource is true, and then always runs
 * ComposeWidgetsKt.startKernelCheck.
 */
package cn.obsavan.page.compose;

import androidx.activity.ComponentDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.gecko.火狐内核加载器;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InstallFromResourceAction implements Function0 {
    public final ComponentDialog dialog;
    public final boolean fromResource;
    public final AppCompatActivity activity;

    public InstallFromResourceAction(ComponentDialog dialog, boolean fromResource, AppCompatActivity activity) {
        this.dialog = dialog;
        this.fromResource = fromResource;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        this.dialog.dismiss();
        if (this.fromResource) {
            火狐内核加载器.INSTANCE.开始从资源包安装(this.activity);
        }
        // This runs on both paths, so the check also follows a plain dismiss when fromResource is
        // false.
        ComposeWidgetsKt.startKernelCheck();
        return Unit.INSTANCE;
    }
}
