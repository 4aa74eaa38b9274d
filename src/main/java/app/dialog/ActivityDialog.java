/*
 * A dialog tied to an Activity. Touching outside it closes whichever dialog its owning
 * PopupManager currently holds, and that dialog need not be this instance.
 */
package app.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class ActivityDialog extends PopupManager.DismissableDialog {
    public final PopupManager owner;

    public ActivityDialog(@NonNull PopupManager owner,@NonNull Activity activity){
        super(activity);
        this.owner = owner;
    }

    // Closes the dialog currently held by the owner
    @Override
    public void onOutsideTouch() {
        PopupManager.DismissableDialog dialog = owner.dialog;
        dialog.dismiss();
    }
}
