/*
 * Takes an integer from a value picker and stores it in the given EON settings under a key chosen
 * by index. It then asks the setup view to re-render the matching section, search box for index 0
 * or items otherwise, from those settings.
 */
package app.home.setup;

import androidx.annotation.NonNull;

import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.nr19.jian.object.EON;

import kotlin.Unit;

import functions.ValueCallback2;

public final class BorderCallback  implements ValueCallback2 {
    // Selects which setting this callback writes
    public final int index;
    public final EON settings;
    public final HomeLayoutSetupView view;

    public BorderCallback(EON settings, HomeLayoutSetupView view, int index) {
        this.index = index;
        this.settings = settings;
        this.view = view;
    }

    @NonNull
    @Override
    public Object invoke(Object o) {
        // The value must be an Integer; any other type throws ClassCastException before the
        // settings change.
        Integer value = (Integer) o;
        switch (index) {
            case 0:
                settings.put("边框粗细",value);
                view.updateData("搜索框",settings);
                return Unit.INSTANCE;
            default:
                settings.put("圆角",value);
                view.updateData("项目",settings);
                return Unit.INSTANCE;
        }
    }
}
