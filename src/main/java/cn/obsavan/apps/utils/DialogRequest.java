/*
 * Opens the screen-cast dialog for a title and a cast address once it is given an activity. invoke
 * shows a new DlnaCastFragment on the activity's support fragment manager and passes it both
 * strings. A request of any other kind is wrapped again as kind 0 and sent through
 * App.Companion.withActivity, so the fragment path runs on that second call.
 */
package cn.obsavan.apps.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cast.DlnaCastFragment;
import cn.obsavan.apps.App;
import cn.obsavan.extend.jian.MAppFunction;
import functions.ValueCallback2;
import kotlin.Unit;

public final class DialogRequest implements ValueCallback2 {
    // 0：打开投屏窗口；其他：交由 MAppFunction 处理
    public final int type;
    public final String title;
    public final String cast;

    public DialogRequest(String title, String cast, int type) {
        this.type = type;
        this.title = title;
        this.cast = cast;
    }

    @Override
    public final Object invoke(Object o) {
        // Whatever is passed in must be an AppCompatActivity, or the cast throws
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) o;
        switch (this.type) {
            case 0:
                DlnaCastFragment dlnaCastFragment = new DlnaCastFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                dlnaCastFragment.showAllowingStateLoss(fragmentManager, null);
                dlnaCastFragment.castUrl(this.title, this.cast);

                return Unit.INSTANCE;
            default:
                // Casts as kind 0 does, once the app's activity is at hand (MAppFunction.视频投屏).
                App.Companion.withActivity(new DialogRequest(this.title, this.cast, 0));
                return Unit.INSTANCE;
        }

    }
}
