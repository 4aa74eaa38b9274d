/*
 * Applies a result to one row of an editable list, with the action chosen by mode. Mode 0 turns a
 * picked colour int into an ARGB string for the item and refreshes that row. Mode 1 parses the
 * item's current colour and hands it, with a ThreadSizeListener built for the same row, to
 * App.Companion.withActivity. Other modes store a web text size setting and show it on the row as
 * a percentage.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.ThreadSizeListener;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import app.settings.AppSettings;
import app.settings.SetupPrefs;


import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.blankj.utilcode.util.ColorUtils;

public final class ItemValueCallback implements Function1 {
    public final int mode;
    public final EdListItem item;
    public final EdListView view;
    public final int position;

    public ItemValueCallback(EdListItem edListItem, EdListView edListView, int i, int i2) {
        this.mode = i2;
        this.item = edListItem;
        this.view = edListView;
        this.position = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                this.item.setValue(ColorUtils.int2ArgbString((Integer) obj));
                this.view.re(this.position);
                return Unit.INSTANCE;
            case 1:
                int i = 0;
                try {
                    // An empty or unparsable value leaves i at 0; the exception is swallowed, so
                    // the flow continues with 0.
                    i = ColorUtils.string2Int(this.item.getValue());
                } catch (Exception e) {
                }
                App.Companion.withActivity(new androidx.compose.foundation.lazy.grid.b_2(i, new ThreadSizeListener(this.item, this.view, this.position, 0), 2));
                return Unit.INSTANCE;
            default:
                // Here the argument is an Integer size, written unchanged: a stored 100 and a pick
                // of 120 saves 120 and shows "120%", while picking 100 again skips the write but
                // still shows "100%".
                int position3 = (Integer) obj;
                if (AppSettings.webTextSize != position3) {
                    AppSettings.webTextSize = position3;
                    SetupPrefs.putSetupInt(position3, "webTextSize");
                }
                this.item.setValue(position3 + "%");
                this.view.re(this.position);
                return Unit.INSTANCE;
        }
    }
}
