/*
 * A Runnable that carries a Function2 and a Throwable so the failure can be reported later. Kind 0
 * calls 火狐扩展管理.notifyEnableFailure and any other kind calls notifyInstallFailure, each with the
 * same two stored values.
 */
package cn.obsavan.gecko;

public final class ThrowableTask implements Runnable {
    public final kotlin.jvm.functions.Function2 $action;
    public final Throwable $err;
    public final int $kind;

    public ThrowableTask(kotlin.jvm.functions.Function2 action, Throwable th, int i) {
        this.$kind = i;
        this.$action = action;
        this.$err = th;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$kind) {
            case 0:
                火狐扩展管理.notifyEnableFailure(this.$action, this.$err);
                break;
            default:
                火狐扩展管理.notifyInstallFailure(this.$action, this.$err);
                break;
        }
    }
}
