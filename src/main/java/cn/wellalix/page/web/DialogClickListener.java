/*
 * Forwards every button click of a dialog, with the dialog and the button index, to
 * MVueChromeClient.ignoreAlertClick.
 */
package cn.wellalix.page.web;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MVueChromeClient.ignoreAlertClick(dialog, which);
    }
}
