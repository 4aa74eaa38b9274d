/*
 * Callback that unboxes its Integer argument and otherwise ignores it, showing a fixed message
 * from resources only when built with showHint true.
 */
package cn.obsavan.factory;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

import functions.ValueCallback2;

public final class BackupHintAction implements ValueCallback2 {
    public final boolean showHint;

    public BackupHintAction(boolean z) {
        this.showHint = z;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Integer) obj).intValue();
        if (this.showHint) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.备份火狐扩展需内核说明));
        }
        return Unit.INSTANCE;
    }
}
