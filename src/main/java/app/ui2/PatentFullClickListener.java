/*
 * Forwards a tap to the owner's listener: kind 0 calls patent(), and any other kind calls full().
 */
package app.ui2;

import android.view.View;

public class PatentFullClickListener implements View.OnClickListener {
    public final WebDebugView owner;
    public final int kind;

    public PatentFullClickListener(WebDebugView owner,int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                    // The listener is fetched at click time, so whatever listener the owner holds
                    // at that moment receives the call.
                    owner.getNListener().patent();
                break;
            default:
                    owner.getNListener().full();
                break;
        }
    }
}
