package cn.obsavan.apps;

import cn.obsavan.gecko.火狐运行时;

import functions.Action;

/**
 * Runs the wrapped action by kind; every kind invokes it directly.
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
                // kind 2: nothing constructs it; 火狐运行时.invokeCallback isn't in the tree
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
