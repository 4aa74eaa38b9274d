/*
 * Handles one argument in two ways chosen by kind: kind 0 builds and shows a bottom-anchored
 * ComponentDialog whose content is a ComposeView, and any other kind copies the file behind an
 * Intent's data URI and hands it to 从文件安装并提示. In both paths the captured callback runs later
 * rather than here: on dialog dismissal, or through ActionRunnableLambda once the install step
 * calls it.
 */
package cn.obsavan.page.compose;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import app.action2.UrlRouter;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.mbrowser.R;

import java.io.File;
import java.util.HashMap;

import kotlin.Unit;

public final class DialogOrIntentHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    /**
     * Not invoked here directly; kind 0 hands it to the dismiss listener, and other kinds wrap it
     * in ActionRunnableLambda kind 2, whose invoke just calls it.
     */
    public final kotlin.jvm.functions.Function0 $onResult;

    public DialogOrIntentHandler(int kind, kotlin.jvm.functions.Function0 action) {
        this.kind = kind;
        this.$onResult = action;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.jvm.functions.Function0 action = this.$onResult;
        switch (this.kind) {
            case 0:
                AppCompatActivity host = (AppCompatActivity) obj;
                // getClass() throws NullPointerException for a null activity before any view is
                // created.
                host.getClass();
                ComponentDialog componentDialog = new ComponentDialog(host);
                ComposeView composeView = new ComposeView(host);
                // The composition is disposed when the view is detached from its window, so
                // closing the dialog releases it.
                composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow.INSTANCE);
                // ComposeLambda receives the dialog itself, giving the content a handle to it.
                composeView.setContent((kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambdaInstance(-1238412822, true, new ComposeLambda(componentDialog, 1)));
                componentDialog.setContentView(composeView);
                componentDialog.setOnDismissListener(new DismissHandler(action, 1));
                // Bottom-anchored, full-width dialog with a transparent background
                Window window = componentDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // Reuses the platform input-method window animation for showing and hiding.
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.gravity = Gravity.BOTTOM;
                    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    attributes.horizontalMargin = 0.0f;
                    window.setAttributes(attributes);
                }
                // The layout is set again once the dialog is showing; getWindow() can return null,
                // so both steps check it.
                componentDialog.show();
                Window w9 = componentDialog.getWindow();
                if (w9 != null) {
                    w9.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return Unit.INSTANCE;
            default:
                Intent intent = (Intent) obj;
                intent.getClass();
                HashMap<String, Boolean> hashMap = UrlRouter.tempFiles;
                Uri data = intent.getData();
                Unit result = Unit.INSTANCE;
                // Without a data URI the call ends quietly and the callback never runs.
                if (data == null) {
                    return result;
                }
                File copyTo = UrlRouter.copyUriToFile(data, null);
                // A failed copy shows the read-failure message and also skips the callback.
                if (copyTo == null) {
                    DialogUtils2.showMessage(App.Companion.getString2(R.string.读取文件失败));
                } else {
                    火狐扩展管理.INSTANCE.从文件安装并提示(copyTo, new ActionRunnableLambda(action, 2));
                }
                return result;
        }
    }
}
