/*
 * Takes an integer picked for one list row, writes it into that row and then passes the row
 * position to the list view's re. Mode 0 shows the value as an ARGB color string, and any other
 * mode saves it as the download thread size setting first.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan;

import app.settings.AppSettings;
import app.settings.SetupPrefs;

import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;



import functions.ValueCallback2;
import kotlin.Unit;
import com.blankj.utilcode.util.ColorUtils;

public final class ThreadSizeListener implements ValueCallback2 {
    public final int mode;
    public final EdListItem listItem;
    public final EdListView listView;
    public final int position;

    public ThreadSizeListener(EdListItem listItem, EdListView listView, int position, int mode) {
        this.mode = mode;
        this.listItem = listItem;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be an Integer, or this cast throws ClassCastException.
        int val = (Integer) arg;
        switch (mode) {
            case 0:
                this.listItem.setValue(ColorUtils.int2ArgbString(val));
                this.listView.re(this.position);
                return Unit.INSTANCE;
            default:
                boolean gestureSearch = AppSettings.gestureSearchSwitch;
                // Only the non-zero mode saves the value. Mode 0 changes just the shown row.
                SetupPrefs.putSetupInt(val, "downloadThreadSize");
                this.listItem.setValue(String.valueOf(val));
                this.listView.re(this.position);
                return Unit.INSTANCE;
        }
    }
}
