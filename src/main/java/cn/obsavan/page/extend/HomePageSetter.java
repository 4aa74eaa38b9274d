/*
 * Sets the browser home page from a settings row in two steps chosen by kind. Any kind other than
 * 0 handles a choice index: 0 resets the home URL to m:home, and any other index opens a
 * single-line input prefilled with the current URL whose result comes back to a new HomePageSetter
 * of kind 0. Kind 0 stores the text, then shows the stored value in the row and refreshes that
 * list position.
 */
package cn.obsavan.page.extend;

import app.settings.AppSettings;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;

import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class HomePageSetter implements ValueCallback2 {
    public final int kind;
    public final EdListItem item;
    public final ReaderSettingsView holder;
    public final int position;
    public HomePageSetter(EdListItem item, ReaderSettingsView holder, int position, int kind) {
        this.kind = kind;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }
    @Override
    public final Object invoke(Object value) {
        int position = this.position;
        ReaderSettingsView holder = this.holder;
        EdListItem item = this.item;
        switch (kind) {
            case 0:
                String text = (String) value;
                text.getClass();
                // Blank input resets to m:home. For example, "   " trims to empty and resets,
                // while " a.com " is stored as a.com.
                if (StringsKt.trim(text).toString().length() == 0) {
                    AppSettings.setHomeUrl("m:home");
                } else {
                    boolean searchSwitch = AppSettings.gestureSearchSwitch;
                    AppSettings.setHomeUrl(StringsKt.trim(text).toString());
                }

                // The row shows what getHomeUrl returns, not the raw typed text.
                item.setValue(AppSettings.getHomeUrl());
                holder.listView.re(position);
                return Unit.INSTANCE;
            default:
                int choice = ((Integer) value).intValue();
                if (choice == 0) {
                    AppSettings.setHomeUrl("m:home");
                    item.setValue("m:home");
                    holder.listView.re(position);
                    return Unit.INSTANCE;
                } else {
                    App.Companion app = App.Companion;
                    DialogUtils2.showSingleLineInput(
                        app.getString2(R.string.主页地址),
                        app.getString2(R.string.地址),
                        AppSettings.getHomeUrl(),
                        new HomePageSetter(item, holder, position, 0)
                    );
                    return Unit.INSTANCE;
                }
        }
    }
}
