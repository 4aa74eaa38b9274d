/*
 * Routes three kinds of events for an FvExtend page by the mode fixed at construction. Mode 0
 * receives an activity and initialises the page's categories. Mode 1 receives the chosen index and
 * starts the matching input flow. Any other mode reloads the page. Each input flow ends in a
 * different handler bound to the same FvExtend: FvExtendInstallAction for a picked file,
 * ExtendIntentCallback for a network address and FvExtendAction for a code.
 */
package cn.obsavan.page.extend;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ActivityResultHandler;
import cn.obsavan.mbrowser.R;
import functions.ValueCallback2;
import kotlin.Unit;

public final class FvActionCallback implements ValueCallback2 {
    public final int mode;
    public final FvExtend fv;

    public FvActionCallback(FvExtend fvExtend, int mode) {
        this.mode = mode;
        this.fv = fvExtend;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                FvExtend.initCategories(this.fv, (AppCompatActivity) obj);
                return Unit.INSTANCE;
            case 1: {
                FvExtend fvExtend = this.fv;
                int intValue = ((Integer) obj).intValue();
                // 0: pick a local file, 1: enter a network address, 2: enter a code
                if (intValue == 0) {
                    FvExtendInstallAction installAction = new FvExtendInstallAction(fvExtend, 1);
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("*/*");
                    ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback(new ActivityResultHandler(intent, installAction, 0));
                    // registerResultCallback may return null, and in that case no picker is
                    // launched.
                    if (launcher != null) {
                        launcher.launch(intent);
                    }
                } else if (intValue != 1) {
                    // Indexes other than 0, 1 and 2 do nothing.
                    if (intValue == 2) {
                        App.Companion companion2 = App.Companion;
                        DialogUtils2.showInputDialog(companion2.getString2(R.string.口令), companion2.getString2(R.string.值), "", 1, new FvExtendAction(fvExtend, 1)::invoke);
                    }
                } else {
                    App.Companion companion3 = App.Companion;
                    DialogUtils2.showInputDialog(companion3.getString2(R.string.网络文件), companion3.getString2(R.string.地址), "", 1, new ExtendIntentCallback(fvExtend, 1)::invoke);
                }
                return Unit.INSTANCE;
            }
            default:
                this.fv.reload();
                return Unit.INSTANCE;
        }
    }
}
