package cn.obsavan.page.compose;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 forwards the dismiss to the 安装会话 target. Any other kind runs an optional callback.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                安装会话.onDialogDismissed((安装会话) target, dialog);
                return;
            default:
                Function0 callback;
                callback = (Function0) target;
                // A null callback is allowed and the dismiss then does nothing more.
                if (callback != null) {
                    callback.invoke();
                }
                return;
        }
    }
}
