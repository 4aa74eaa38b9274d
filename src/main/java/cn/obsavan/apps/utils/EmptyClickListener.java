/*
 * Dialog button listener whose onClick does nothing, whatever the dialog or button index.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
