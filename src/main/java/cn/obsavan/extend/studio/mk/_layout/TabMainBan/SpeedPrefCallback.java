/*
 * Handles choices made on one row of an editable list, with mode choosing the action. Modes 0 and
 * 1 act only when the chosen index is 0. Mode 0 parses the row's colour and passes it, with an
 * ItemValueCallback in colour-string mode, to App.Companion.withActivity. Mode 1 hands
 * App.Companion.withActivity an ItemValueCallback in mode 1. Other modes take a typed string, save
 * it as a number in the conf_player preferences and show it on the row.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obsavan.apps.App;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;



import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.Utils;

public final class SpeedPrefCallback implements Function1 {
    public final int mode;
    public final EdListItem item;
    public final EdListView view;
    public final int position;

    public SpeedPrefCallback(EdListItem edListItem, EdListView edListView, int i, int i2) {
        this.mode = i2;
        this.item = edListItem;
        this.view = edListView;
        this.position = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                EdListItem item = this.item;
                if (((Integer) obj).intValue() == 0) {
                    int i = 0;
                    try {
                        // A value that cannot be parsed as a colour leaves 0 as the starting
                        // colour.
                        i = ColorUtils.string2Int(item.getValue());
                    } catch (Exception e) {
                    }
                    ItemValueCallback callback = new ItemValueCallback(item, this.view, this.position, 0);
                    App.Companion.withActivity(new androidx.compose.foundation.lazy.grid.b_2(i, callback, 2));
                }
                return Unit.INSTANCE;
            case 1:
                if (((Integer) obj).intValue() == 0) {
                    App.Companion.withActivity(new ItemValueCallback(this.item, this.view, this.position, 1));
                }
                return Unit.INSTANCE;
            default:
                String value = (String) obj;
                // A non-numeric string throws NumberFormatException here, outside the try, so
                // neither the preference nor the row changes.
                float parseFloat = Float.parseFloat(value);
                // The saved text is the float's canonical form, so "2" is saved as "2.0", while
                // the row keeps the text as typed.
                String valueOf = String.valueOf(parseFloat);
                try {
                    Context context = Utils.getApp();
                    // apply writes asynchronously.
                    SharedPreferences.Editor edit = context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit();
                    edit.putString("长按倍速", valueOf);
                    edit.apply();
                } catch (Exception e) {
                    // If writing fails, the key is removed instead, so no earlier value remains
                    // stored under it.
                    Context context = Utils.getApp();
                    context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("长按倍速").apply();
                }
                this.item.setValue(value);
                this.view.re(this.position);
                return Unit.INSTANCE;
        }
    }
}
