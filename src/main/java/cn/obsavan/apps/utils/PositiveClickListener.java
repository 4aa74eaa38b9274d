/*
 * Dialog button listener that ignores the clicked button and always sends 1 to the callback.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final Function1<Integer, Unit> $callback;

    public PositiveClickListener(Function1<Integer, Unit> callback) {
        this.$callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so the callback gets 1 whichever button this listener is
        // attached to.
        this.$callback.invoke(1);
    }
}
