/*
 * Stores a picked integer in the given EON settings and re-renders one section. Index 0 writes
 * "透明度" and refreshes the search box; any other index writes "名称大小" and refreshes the items
 * section.
 */
package app.home.setup;

import androidx.annotation.NonNull;

import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.nr19.jian.object.EON;

import kotlin.Unit;

import functions.ValueCallback2;

public final class TransparencyCallback  implements ValueCallback2 {
    // Selects which setting this callback writes
    public final int index;
    public final EON settings;
    public final HomeLayoutSetupView view;

    public TransparencyCallback(EON settings, HomeLayoutSetupView view, int index) {
        this.index = index;
        this.settings = settings;
        this.view = view;
    }

    @NonNull
    @Override
    public Object invoke(Object o) {
        // The Integer cast runs before the switch, so a wrongly typed argument fails without
        // touching the settings.
        Integer value = (Integer) o;
        switch (index) {
            case 0:
                settings.put("透明度",value);
                view.updateData("搜索框",settings);
                return Unit.INSTANCE;
            default:
                settings.put("名称大小",value);
                view.updateData("项目",settings);
                return Unit.INSTANCE;
        }
    }
}
