/*
 * Two-argument callback whose branch is fixed by a selector. Selectors 1 and 2 re-run the
 * installed footer or the install step bar with a Composer and recomputed change flags. Any other
 * selector takes a success flag and an optional message, then either removes a list row or shows
 * an error message.
 */
package androidx.compose.animation.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.gecko.火狐安装状态;
import cn.obsavan.page.compose.ComposeWidgetsKt;
import cn.obsavan.page.ivue.listview.ListView;

import functions.Action;
import functions.BiFunction;

import kotlin.Unit;

public final class b_2 implements BiFunction {
    public final int a;
    public final Object c;
    /**
     * Extra int whose meaning depends on the branch: change flags for the composable branches, or
     * the row index to remove in the default branch. The constructor takes it as its second
     * argument and the selector as its third.
     */
    public final int b;

    public b_2(Object obj, int i, int i2) {
        this.a = i2;
        this.c = obj;
        this.b = i;
    }

    @Override // functions.BiFunction
    public final Object invoke(Object obj, Object obj2) {
        switch (this.a) {
            case 1:
                Action action = (Action) this.c;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                // The Integer argument is unboxed and discarded; the flags come from b with bit 1
                // set, so b = 0 gives updateChangedFlags(1).
                ComposeWidgetsKt.installedFooter(action, composer2, RecomposeScopeImplKt.updateChangedFlags(this.b | 1));
                return Unit.INSTANCE;
            case 2:
                火狐安装状态 installState = (火狐安装状态) this.c;
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                ComposeWidgetsKt.installStepBar(installState, composer3, RecomposeScopeImplKt.updateChangedFlags(this.b | 1));
                return Unit.INSTANCE;
            default:
                ListView listView = (ListView) this.c;
                String message = (String) obj2;
                // On true, row b is removed and 完成 is toasted. On false, the given message is
                // shown, or the 错误 string when the message is null.
                if (((Boolean) obj).booleanValue()) {
                    listView.removeItem(this.b);
                    App.Companion.toastRes(cn.obsavan.mbrowser.R.string.完成);
                } else {
                    if (message == null) {
                        message = App.Companion.getString2(cn.obsavan.mbrowser.R.string.错误);
                    }
                    DialogUtils2.showMessage(message);
                }
                return Unit.INSTANCE;
        }
    }
}
