package cn.obsavan.apps;

import cn.obsavan.gecko.u706bu72d0u8fd0u884cu65f6;

import functions.Action;

/**
 * Runs the wrapped action by kind: kind 2 passes it to u706bu72d0u8fd0u884cu65f6.invokeCallback,
 * and every other kind invokes it directly.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final functions.Action action;

    public ActionRunnable(int kind, functions.Action action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            case 2:
                u706bu72d0u8fd0u884cu65f6.invokeCallback(this.action);
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
