/*
 * Captures one 已装火狐扩展 with its url, its enabled flag and three callbacks, so Compose can replay
 * 脚本管理界面Kt.extensionRow with the same arguments whenever that row's scope restarts.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import cn.obsavan.gecko.已装火狐扩展;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ExtensionDialogContent implements Function2 {
    public final 已装火狐扩展 extension;
    public final String url;
    public final boolean enabled;
    /**
     * onSelect, onConfirm and onDismiss are passed through unchanged; this class never calls them
     * itself.
     */
    public final Function1 onSelect;
    public final Function0 onConfirm;
    public final Function0 onDismiss;
    public final int flags;

    public ExtensionDialogContent(已装火狐扩展 extension, String url, boolean enabled, Function1 onSelect, Function0 onConfirm, Function0 onDismiss, int flags) {
        this.extension = extension;
        this.url = url;
        this.enabled = enabled;
        this.onSelect = onSelect;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // flags | 1 sets the force bit, so extensionRow recomposes instead of skipping.
        脚本管理界面Kt.extensionRow(extension, url, enabled, onSelect, onConfirm, onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
    }
}
