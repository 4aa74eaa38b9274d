/*
 * Dialog button listener that ignores the clicked button and always sends 2 to the callback.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NeutralClickListener implements DialogInterface.OnClickListener {
    public final Function1<Integer, Unit> $callback;

    public NeutralClickListener(Function1<Integer, Unit> callback) {
        this.$callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Because the which argument is ignored, the same code 2 is sent whichever button this
        // listener is attached to.
        this.$callback.invoke(2);
    }
}
