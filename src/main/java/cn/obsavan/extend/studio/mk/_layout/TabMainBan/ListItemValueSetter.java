/*
 * Writes a string into the item at a given index of an EdListView; invoke takes the value first
 * and the index second. All three mode branches perform the same casts and the same set, so mode
 * has no effect on the result.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import cn.nr19.u.view.list.list_ed.EdListView;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class ListItemValueSetter implements Function2 {
    public final int mode;
    public final EdListView listView;

    public ListItemValueSetter(EdListView edListView, int i) {
        this.mode = i;
        this.listView = edListView;
    }

    @Override
    public final Object invoke(Object value, Object index) {
        switch (this.mode) {
            case 0:
                String value2 = (String) value;
                int index2 = (Integer) index;
                // Only the item's value is changed here; unlike the other callbacks in this
                // package, no re call follows to refresh the row.
                this.listView.getItemAt(index2).setValue(value2);
                return Unit.INSTANCE;
            case 1:
                String value3 = (String) value;
                int index3 = (Integer) index;
                this.listView.getItemAt(index3).setValue(value3);
                return Unit.INSTANCE;
            default:
                String value4 = (String) value;
                int index4 = (Integer) index;
                this.listView.getItemAt(index4).setValue(value4);
                return Unit.INSTANCE;
        }
    }
}
