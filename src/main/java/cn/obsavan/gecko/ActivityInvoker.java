package cn.obsavan.gecko;

import android.app.Activity;

/**
 * Kind 0 hands $action to 火狐扩展动作.invokeWithNull; any other kind invokes it with the Activity
 * returned by a_2.a().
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
                火狐扩展动作.invokeWithNull(this.$action);
                break;
            default:
                Activity activity = com.blankj.utilcode.util.a_2.a();
                kotlin.jvm.functions.Function1 action = this.$action;
                action.invoke(activity);
                break;
        }
    }
}
