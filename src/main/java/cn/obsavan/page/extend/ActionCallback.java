/*
 * Holds a key, a value and a mode fixed at construction, and the mode decides what invoke does.
 * Mode 0 ignores its argument and shows a DialogAction2 through App's activity. Mode 1 opens a
 * local file. Any other mode treats its argument as the activity for the video page and returns
 * that call's result instead of Unit.
 */
package cn.obsavan.page.extend;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogAction2;
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou;
import functions.ValueCallback2;
import kotlin.Unit;
import app.action2.UrlRouter;

public final class ActionCallback implements ValueCallback2 {
    public final int mode;
    public final String key;
    public final String value;

    public ActionCallback(String key, String value, int mode) {
        this.mode = mode;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                App.Companion.withActivity(new DialogAction2(this.key, this.value, 0));
                return Unit.INSTANCE;
            case 1:
                // In mode 1, obj must be an Integer, and any value other than 0 does nothing.
                if (((Integer) obj).intValue() == 0) {
                    UrlRouter.openLocalFile(this.key, this.value);
                }
                return Unit.INSTANCE;
            default:
                AppCompatActivity activity = (AppCompatActivity) obj;
                return WpShiPingLieBiaoChuangKou.openVideoPage(this.key, this.value, activity);
        }
    }
}
