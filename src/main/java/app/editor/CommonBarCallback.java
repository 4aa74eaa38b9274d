/*
 * Applies a choice from a list card to one editable list row and redraws the row. Mode 0 receives
 * a menu index and maps it to a fixed label, a toast or an empty value. Every other mode stores
 * the received string directly.
 */
package app.editor;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;
import studio.lantafen.DataCardView;

import functions.ValueCallback2;

import kotlin.Unit;

public final class CommonBarCallback implements ValueCallback2 {

    public final int mode;
    public final EdListItem item;
    public final DataCardView view;
    public final int position;

    public CommonBarCallback(EdListItem edListItem, DataCardView dataCardView, int i, int i2) {
        this.mode = i2;
        this.item = edListItem;
        this.view = dataCardView;
        this.position = i;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // The int is a menu index. Index 0 stores "通用底栏" and index 2 clears the value, and
                // both redraw the row. Index 1 only shows a toast and leaves the row untouched,
                // and any other index does nothing.
                int intValue = (Integer) obj;
                EdListItem item = this.item;
                DataCardView view = this.view;
                int i = this.position;
                switch (intValue) {
                    case 0:
                        item.setValue("通用底栏");
                        view.getListView().re(i);
                        break;
                    case 1:
                        App.Companion.toast(App.Companion.getString2(R.string.暂不支持));
                        break;
                    case 2:
                        item.setValue("");
                        view.getListView().re(i);
                        break;
                }
                return Unit.INSTANCE;
            // Mode 1 and the default branch run the same steps: null-check the string, store it
            // and redraw the row at position.
            case 1:
                String position = (String) obj;
                // getClass() throws NullPointerException on a null value before the item is
                // changed.
                position.getClass();
                this.item.setValue(position);
                this.view.getListView().re(this.position);
                return Unit.INSTANCE;
            default:
                String position2 = (String) obj;
                position2.getClass();
                this.item.setValue(position2);
                this.view.getListView().re(this.position);
                return Unit.INSTANCE;
        }
    }
}
