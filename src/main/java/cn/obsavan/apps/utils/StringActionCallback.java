/*
 * Function1 that applies one of three actions to its stored string: a clipboard copy with a toast,
 * a dialog showing the string, or a backup import. In the copy and import paths the argument is an
 * Integer option index; in the dialog path it is the activity.
 */
package cn.obsavan.apps.utils;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.extend.jian.MAppFunction;
import cn.obsavan.factory.BackupManager;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.web.WebUtils;
import app.files.CommonUtils;
import kotlin.jvm.functions.Function1;

public final class StringActionCallback implements Function1 {
    public final int action;
    public final String param;

    public  StringActionCallback(String param, int action) {
        this.action = action;
        this.param = param;
    }

    @Override
    public final Object invoke(Object p1) {
        int action = this.action;
        String param = this.param;
        switch (action) {
            case 0:
                // Only index 0 copies; any other index returns Unit and does nothing.
                if ((Integer) p1 == 0) {
                    CommonUtils.copyToClipboard(App.Companion.getContext(), param);
                    App.Companion.toast(App.Companion.getString2(R.string.已复制文本));
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                // The request gets an empty first argument and param as its second, and its own
                // result is returned instead of Unit.
                return new DialogRequest("", param, 0).invoke((AppCompatActivity) p1);
            case 2:
                // kind 2: nothing constructs it; WebUtils.handleUrl isn't in the tree
            // Every action above 2 lands here and imports the backup at param only when p1 is 0.
            default:
                // Unboxing fails with a NullPointerException if p1 is null.
                int c = ((Integer) p1).intValue();
                int intValue = c;
                if (intValue == 0) {
                    new BackupManager().importBackup(param);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
