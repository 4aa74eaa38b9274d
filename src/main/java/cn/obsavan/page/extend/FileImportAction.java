/*
 * A single callback class with two modes chosen by type. Mode 0 handles the add-rule menu of
 * AdFilterView: index 0 opens the system picker for a text file, index 1 asks for an address, and
 * other indices do nothing. Any other mode takes an activity as its argument and calls re() on the
 * owner's list. The owner's list is the only state the two modes share.
 */
package cn.obsavan.page.extend;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.dispatch.ActionCallback;
import functions.ValueCallback2;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ActivityResultHandler;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

public final class FileImportAction implements ValueCallback2 {
    public final AdFilterView owner;
    public final int type;

    public FileImportAction(AdFilterView adFilterView, int type) {
        this.type = type;
        this.owner = adFilterView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                int intValue = ((Integer) obj).intValue();
                AdFilterView view = this.owner;
                if (intValue != 0) {
                    // install rule from an address
                    if (intValue == 1) {
                        App.Companion companion = App.Companion;
                        // The typed address goes to FvActionHandler in mode 4 on the owning view.
                        DialogUtils2.showInputDialog(companion.getString2(R.string.安装规则), companion.getString2(R.string.地址), "", 1, new FvActionHandler(view, 4));
                    }
                } else {
                    // pick a local text file
                    ActionCallback actionCallback = new ActionCallback(view, 25);
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("text/plain");
                    // The launcher comes from registering an ActivityResultHandler, and the picked
                    // file goes to ActionCallback in mode 25. If registration returns null, the
                    // picker never opens.
                    ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback(new ActivityResultHandler(intent, actionCallback, 0));
                    if (launcher != null) {
                        launcher.launch(intent);
                    }
                }
                return Unit.INSTANCE;
            default:
                ((AppCompatActivity) obj).getClass();
                this.owner.listView.re();
                return Unit.INSTANCE;
        }
    }
}
