/*
 * Writes a picked style value into the given EON settings and refreshes one section of the setup
 * view. Index 0 stores a String under "边框颜色" for the search box. Index 1 and any other index both
 * store an Integer under "字体大小", refreshing the items section and the LOGO section respectively.
 */
package app.home.setup;

import androidx.annotation.NonNull;

import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.nr19.jian.object.EON;

import kotlin.Unit;

import functions.ValueCallback2;

public final class TextStyleCallback  implements ValueCallback2 {
    // Selects which setting this callback writes
    public final int index;
    public final EON settings;
    public final HomeLayoutSetupView view;

    public TextStyleCallback(EON settings, HomeLayoutSetupView view, int index) {
        this.index = index;
        this.settings = settings;
        this.view = view;
    }

    @NonNull
    @Override
    public Object invoke(Object o) {
        // Index 0 needs a String and the others an Integer; a mismatched argument throws
        // ClassCastException before anything is stored.
        switch (index) {
            case 0:
                settings.put("边框颜色",(String) o);
                view.updateData("搜索框",settings);
                return Unit.INSTANCE;
            case 1:
                settings.put("字体大小",(Integer) o);
                view.updateData("项目",settings);
                return Unit.INSTANCE;
            default:
                settings.put("字体大小",(Integer) o);
                view.updateData("LOGO",settings);
                return Unit.INSTANCE;
        }
    }
}
