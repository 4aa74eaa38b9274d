/*
 * Writes a choice made in a list card into one editable list row and redraws that row. In mode 0
 * the value is a menu index that picks one of two labels; any other mode stores the string it
 * receives as is.
 */
package app.editor;

import cn.nr19.u.view.list.list_ed.EdListItem;
import studio.lantafen.DataCardView;

import functions.ValueCallback2;

import kotlin.Unit;

public final class BarPositionCallback implements ValueCallback2 {
    public final int position;
    public final EdListItem item;
    public final DataCardView view;
    public final int mode;

    public BarPositionCallback(EdListItem item, DataCardView view, int position, int mode) {
        this.mode = mode;
        this.item = item;
        this.view = view;
        this.position = position;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // Index 0 stores "顶栏" and index 1 stores "底栏". Any other index leaves the value
                // unchanged, but the row at position is still redrawn.
                int intValue = (Integer) obj;
                EdListItem item = this.item;
                if (intValue != 0) {
                    if (intValue == 1) {
                        item.setValue("底栏");
                    }
                } else {
                    item.setValue("顶栏");
                }
                this.view.getListView().re(this.position);
                return Unit.INSTANCE;
            default:
                String position = (String) obj;
                // getClass() acts as a null check: a null string throws NullPointerException
                // before the item is changed.
                position.getClass();
                this.item.setValue(position);
                this.view.getListView().re(this.position);
                return Unit.INSTANCE;
        }
    }
}
