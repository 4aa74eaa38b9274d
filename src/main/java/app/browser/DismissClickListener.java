/*
 * Click handler whose three branches all end in the same dismiss call on the dialog given to the
 * constructor, so kind changes nothing visible except that the default branch first reads
 * MainActivity.initialIndex.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.ativitity.MainActivity;

// Click listener that closes the given dialog.
public final class DismissClickListener implements View.OnClickListener {
    /**
     * Only selects the switch branch; 0, 1 and any other value all dismiss the dialog.
     */
    public final int kind;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            default: {
                int id = MainActivity.initialIndex;
                dialog.dismiss();
                break;
            }
        }
    }
}
