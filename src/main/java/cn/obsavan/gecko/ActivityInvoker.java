/*
 * Holds one Function1 and calls it when run, passing either null or the current top Activity
 * depending on the int given at construction.
 */
package cn.obsavan.gecko;

import android.app.Activity;

/**
 * Kind 0 invokes $action with null; any other kind invokes it with the top Activity.
 */
public final class ActivityInvoker implements Runnable {
    public final kotlin.jvm.functions.Function1 $action;
    public final int $kind;

    public ActivityInvoker(kotlin.jvm.functions.Function1 action, int i) {
        this.$kind = i;
        this.$action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$kind) {
            case 0:
                this.$action.invoke(null);
                break;
            default:
                // The top Activity is looked up when run() executes, not when the task is built,
                // and whatever getTopActivity returns is passed on unchecked.
                Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                kotlin.jvm.functions.Function1 action = this.$action;
                action.invoke(activity);
                break;
        }
    }
}
