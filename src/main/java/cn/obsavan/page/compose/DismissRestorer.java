/*
 * Calls 关闭 with true on the popup state when its dialog is dismissed, but only while get显示中 still
 * reports true; otherwise the dismiss does nothing.
 */
package cn.obsavan.page.compose;

import android.content.DialogInterface;

public final class DismissRestorer
        implements DialogInterface.OnDismissListener {
    public final ExtensionPopupState owner;
    public DismissRestorer(ExtensionPopupState extensionPopupState) {
        this.owner = extensionPopupState;
    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.owner.get显示中()) {
            this.owner.关闭(true);
        }
    }
}
