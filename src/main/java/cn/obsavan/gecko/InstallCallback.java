/*
 * A Function0 with two deferred actions, fixed by which constructor is used. The File constructor
 * sets kind 0, which installs that file through 火狐扩展管理.静默从文件安装 with the flag and the q0 listener.
 * The Context constructor sets kind 1, which calls 下载并安装火狐内核 only when the flag is false and the
 * current 火狐安装状态 reports nothing running.
 */
package cn.obsavan.gecko;

import android.content.Context;

import androidx.compose.material3.q0;
import androidx.compose.runtime.State;

import java.io.File;
import kotlin.Unit;

public final class InstallCallback implements kotlin.jvm.functions.Function0 {
    /**
     * A boolean that kind 0 forwards as the installer's flag and kind 1 checks as a skip
     * condition.
     */
    public final boolean $callback;
    public final Object $source;
    public final int $kind;
    public final Object $target;

    public InstallCallback(File file, boolean z, q0 listener) {
        this.$kind = 0;
        this.$source = file;
        this.$callback = z;
        this.$target = listener;
    }

    @Override
    public final Object invoke() {
        switch (this.$kind) {
            case 0:
                File file = (File) this.$source;
                q0 listener = (q0) this.$target;
                火狐扩展管理.INSTANCE.静默从文件安装(file, this.$callback, listener);
                return Unit.INSTANCE;
            default:
                Context context = (Context) this.$source;
                State state = (State) this.$target;
                // The state is read when invoke runs, so a download already in progress blocks a
                // second start.
                if (!this.$callback && !((火狐安装状态) state.getValue()).get正在执行()) {
                    内核配置Kt.下载并安装火狐内核(context);
                }
                return Unit.INSTANCE;
        }
    }

    public InstallCallback(boolean z, Context context, State state) {
        this.$kind = 1;
        this.$callback = z;
        this.$source = context;
        this.$target = state;
    }
}
