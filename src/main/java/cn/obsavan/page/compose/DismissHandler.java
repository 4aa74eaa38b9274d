/*
 * A dialog dismiss listener whose kind picks the reaction: kind 0 ends an 安装会话, and any other kind
 * runs an optional Function0.
 */
package cn.obsavan.page.compose;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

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
                安装会话 session = (安装会话) target;
                // A dismissal while the session is still live counts as a cancel.
                if (session.get还在()) session.关闭(false);
                // This is cleared after the check, so a repeated dismiss finds the session gone
                // and does not call 关闭 a second time.
                session.set还在(false);
                return;
            default:
                Function0 callback;
                callback = (Function0) target;
                // A null target is allowed and does nothing.
                if (callback != null) {
                    callback.invoke();
                }
                return;
        }
    }
}
