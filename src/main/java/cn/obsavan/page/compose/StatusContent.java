/*
 * Captures an install state, a checked flag, a label, a visibility flag and a click action for
 * KernelSelectDialog.firefoxKernelDetail, and replays that call with the Composer from invoke's
 * first argument each time Compose calls it.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import cn.obsavan.gecko.火狐安装状态;

import kotlin.Unit;

public final class StatusContent
        implements kotlin.jvm.functions.Function2 {
    public final 火狐安装状态 status;
    public final boolean checked;
    public final String label;
    public final boolean visible;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int flags;
    public StatusContent(火狐安装状态 installState, boolean bl, String string, boolean bl2, kotlin.jvm.functions.Function0 function0, int n) {
        this.status = installState;
        this.checked = bl;
        this.label = string;
        this.visible = bl2;
        this.onClick = function0;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        // Arguments keep constructor order, and flags | 0x1 forces the call to run rather than be
        // skipped.
        KernelSelectDialog.firefoxKernelDetail(this.status, this.checked, this.label, this.visible, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
