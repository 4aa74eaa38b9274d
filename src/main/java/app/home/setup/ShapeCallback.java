/*
 * Stores a picked value in the given EON settings and re-renders the section it belongs to. Index
 * 0 writes an integer "圆角" and refreshes the search box, index 1 writes an integer "宽度" and
 * refreshes the LOGO, and any other index writes a string "底色" and refreshes the search box.
 */
package app.home.setup;

import androidx.annotation.NonNull;

import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.nr19.jian.object.EON;

import kotlin.Unit;

import functions.ValueCallback2;

public final class ShapeCallback implements ValueCallback2{

    // Selects which setting this callback writes
    public final int index;
    public final EON settings;
    public final HomeLayoutSetupView view;

    public ShapeCallback(EON settings, HomeLayoutSetupView view, int index) {
        this.index = index;
        this.settings = settings;
        this.view = view;
    }

    @NonNull
    @Override
    public Object invoke(Object o) {
        switch (index) {
            case 0:
                settings.put("圆角",(Integer) o);
                view.updateData("搜索框",settings);
                return Unit.INSTANCE;
            case 1:
                settings.put("宽度",(Integer) o);
                view.updateData("LOGO",settings);
                return Unit.INSTANCE;
            default:
                // Callers that reach the default branch must pass a String, or the cast throws
                // ClassCastException.
                settings.put("底色",(String) o);
                view.updateData("搜索框",settings);
                return Unit.INSTANCE;
        }
    }
}
