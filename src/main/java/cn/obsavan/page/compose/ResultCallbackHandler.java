/*
 * Reacts to a success flag and an optional message: success runs the captured callback, and
 * failure shows a message dialog instead, so the callback only runs on success.
 */
package cn.obsavan.page.compose;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

public final class ResultCallbackHandler implements kotlin.jvm.functions.Function2 {
    public final kotlin.jvm.functions.Function0 $onResult;

    public ResultCallbackHandler(kotlin.jvm.functions.Function0 $onResult) {
        this.$onResult = $onResult;
    }

    @Override
    public final Object invoke(Object $ok, Object $msg) {
        // A null first argument would make the unboxing throw NullPointerException.
        boolean ok = ((Boolean) $ok).booleanValue();
        String msg = (String) $msg;
        if (ok) {
            this.$onResult.invoke();
        } else {
            // Falls back to a generic error text when no message was given
            DialogUtils2.showMessage(msg != null ? msg : App.Companion.getString2(R.string.错误));
        }
        return Unit.INSTANCE;
    }
}
