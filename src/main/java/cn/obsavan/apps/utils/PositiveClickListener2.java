/*
 * Dialog button listener that calls the stored function with the Integer 1 on every click,
 * whichever dialog or button fired it.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class PositiveClickListener2 implements DialogInterface.OnClickListener {
    public final Function1 callback;

    public PositiveClickListener2(final Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        Integer n2 = 1;
        this.callback.invoke(n2);
    }
}
