/*
 * Deferred no-argument action that applies a stored int to a view chosen by kind and returns Unit.
 * Kind 2 turns the int into one of a NavCardView's three background colours and posts it as a
 * ListTask of kind 5.
 */
package app.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppSettings;

import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk._theme.nav.NavCardView;
import cn.obsavan.page.extend.TouchRecyclerView;
import cn.nr19.jian_view.view.JianRadioButton;
import cn.nr19.jian_view.view.JianSwitchView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.blankj.utilcode.util.ColorUtils;

public final class ViewUpdateTask
implements Function0 {
    public final int kind;
    public final View view;
    public final int index;

    public ViewUpdateTask(View view, int n, int n2) {
        this.kind = n2;
        this.view = view;
        this.index = n;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                int n = this.index;
                JianRadioButton jianRadioButton = (JianRadioButton)this.view;
                jianRadioButton.字体大小(n); return Unit.INSTANCE;
            }
            case 1: {
                ((JianSwitchView)this.view).最大行数(this.index); return Unit.INSTANCE;
            }
            case 2: {
                NavCardView navCardView = (NavCardView)this.view;
                int n = this.index;
                // navbarAutoColor overrides the input; otherwise a light input colour picks bgDay
                // and any other picks bgNight.
                n = AppSettings.navbarAutoColor ? navCardView.bgTouming : (ColorUtils.isLightColor(n) ? navCardView.bgDay : navCardView.bgNight);
                // ListTask kind 5 reaches its NavCardView branch, which calls setBackColor only
                // when the colour differs from the cached one.
                App.Companion.runOnUi(new ListTask(navCardView, n, 5));
                return Unit.INSTANCE;
            }
        }
        RecyclerView.Adapter adapter = ((TouchRecyclerView)this.view).listAdapter;
        // A list with no adapter yet is skipped instead of being notified.
        if (adapter == null) return Unit.INSTANCE;
        adapter.notifyItemChanged(this.index);
        return Unit.INSTANCE;
    }
}
