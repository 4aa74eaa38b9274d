/*
 * Handles a view click, with `kind` choosing the action. Kind 0 opens an external downloader
 * chosen by the downloader-type setting. Kind 1 locks the private space, shows a toast and runs a
 * callback through the current activity. The remaining kinds have no visible effect.
 */
package cn.obsavan.page.extend;

import android.view.View;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.PrivateSpace;
import cn.obsavan.gecko.CallbackAdapter;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.web.WebUtils;
// (kind 2 below needed cn.obsavan.page.web.gecko.GeckoFailView, which isn't in the tree)
import app.floating.DragFloatView;
import app.settings.AppSettings;

public final class FvClickHandler implements View.OnClickListener {
    public final int kind;

    public FvClickHandler(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Type 1 calls openIDMDonloader, type 2 calls openADMDonloader, and any other
                // value does nothing.
                int downloaderType = AppSettings.getDownloaderType();
                if (downloaderType != 1) {
                    if (downloaderType == 2) {
                        WebUtils.INSTANCE.openADMDonloader();
                        break;
                    }
                } else {
                    WebUtils.INSTANCE.openIDMDonloader();
                    break;
                }
                break;
            case 1:
                // unlockCount only goes up on the change from unlocked to locked, so repeated
                // clicks while already locked leave it unchanged; the toast and callback still run
                // every time.
                if (PrivateSpace.unlocked) {
                    PrivateSpace.unlocked = false;
                    PrivateSpace.unlockCount++;
                }
                App.Companion companion = App.Companion;
                companion.toastRes(R.string.已锁定加密内容);
                CallbackAdapter callbackAdapter = new CallbackAdapter(3);
                companion.withActivity(new WrappedCallbackFunction(callbackAdapter, 2));
                break;
            case 2:
                // kind 2: nothing constructs it; GeckoFailView isn't in the tree
                break;
            default:
                int offset = DragFloatView.defaultOffset;
                break;
        }
    }
}
