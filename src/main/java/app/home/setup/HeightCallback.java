/*
 * Writes a picked integer into the given EON settings under "高度" whichever the target, then
 * re-renders from them either the search-box section (index 0) or the LOGO section (any other
 * index).
 */
package app.home.setup;

import androidx.annotation.NonNull;

import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.nr19.jian.object.EON;

import kotlin.Unit;

import functions.ValueCallback2;

public final class HeightCallback implements ValueCallback2 {
    // Selects which view section receives the height
    public final int index;
    public final EON settings;
    public final HomeLayoutSetupView view;

    public HeightCallback(EON settings, HomeLayoutSetupView view, int index) {
        this.index = index;
        this.settings = settings;
        this.view = view;
    }

    @NonNull
    @Override
    public Object invoke(Object o) {
        // A non-Integer argument throws ClassCastException before anything is stored or refreshed.
        Integer value = (Integer) o;
        switch (index) {
            case 0:
                settings.put("高度", value);
                view.updateData("搜索框",settings);
                return Unit.INSTANCE;
            default:
                settings.put("高度", value);
                view.updateData("LOGO",settings);
                return Unit.INSTANCE;
        }
    }
}
