/*
 * Runs one of two menu actions: kind 0 opens a confirmation for the engine uninstall, and kind 1
 * closes the menu and passes a create request to the selection callback. The two constructors fix
 * the kind, and because their argument orders differ, the argument types decide which one is
 * chosen.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import app.ui.MultiActionLambda;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

public final class UninstallActionHandler implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final MutableState $rmenu$delegate;
    /**
     * A MutableState for kind 0, or a Function1 taking a String for kind 1.
     */
    public final Object target;

    public UninstallActionHandler(MutableState $rmenu$delegate, MutableState target) {
        this.kind = 0;
        this.$rmenu$delegate = $rmenu$delegate;
        this.target = target;
    }

    public UninstallActionHandler(kotlin.jvm.functions.Function1 $onSelect, MutableState $rmenu$delegate) {
        this.kind = 1;
        this.target = $onSelect;
        this.$rmenu$delegate = $rmenu$delegate;
    }

    @Override
    public final Object invoke() {
        Object $onSelect = this.target;
        MutableState $rmenu$delegate = this.$rmenu$delegate;
        switch (this.kind) {
            case 0:
                // Asks for confirmation before uninstalling the Gecko engine
                MutableState mutableState = (MutableState) $onSelect;
                App.Companion companion = App.Companion;
                String title = companion.getString2(R.string.卸载火狐内核);
                String message = companion.getString2(R.string.卸载火狐内核确认);
                String uninstallText = companion.getString2(R.string.卸载);
                String cancelText = companion.getString2(R.string.取消);
                // Only the action is built here, from both states and 26; this method does not run
                // it.
                MultiActionLambda action = new MultiActionLambda($rmenu$delegate, mutableState, 26);
                companion.withActivity(new ConfirmOrEditAction(title, message, uninstallText, cancelText, action, 0));
                return Unit.INSTANCE;
            default:
                // The menu state is cleared before the selection callback runs.
                $rmenu$delegate.setValue(Boolean.FALSE);
                ((kotlin.jvm.functions.Function1) $onSelect).invoke("m:webscript-create");
                return Unit.INSTANCE;
        }
    }
}
