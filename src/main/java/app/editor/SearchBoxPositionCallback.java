/*
 * Applies a choice from a list card to one editable list row and redraws the row. Mode 0 maps a
 * menu index to one of two fixed search-box labels or a toast. Every other mode stores the
 * received string as is.
 */
package app.editor;

import cn.obsavan.apps.App;
import cn.nr19.u.view.list.list_ed.EdListItem;
import studio.lantafen.DataCardView;

import functions.ValueCallback2;

import kotlin.Unit;

public final class SearchBoxPositionCallback implements ValueCallback2 {
    public final int mode;
    public final EdListItem viewItem;
    public final DataCardView view;
    public final int position;

    public SearchBoxPositionCallback(EdListItem edListItem, DataCardView dataCardView, int i, int i2) {
        this.mode = i2;
        this.viewItem = edListItem;
        this.view = dataCardView;
        this.position = i;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // Index 0 stores "搜索框靠下" and index 1 stores "搜索框靠上", and both redraw the row.
                // Index 2 only shows a toast and leaves the row untouched, and any other index
                // does nothing.
                int intValue = (Integer) obj;
                EdListItem item = viewItem;
                DataCardView view = this.view;
                int i = position;
                switch (intValue) {
                    case 0:
                        item.setValue("搜索框靠下");
                        view.getListView().re(i);
                        break;
                    case 1:
                        item.setValue("搜索框靠上");
                        view.getListView().re(i);
                        break;
                    case 2:
                        App.Companion.toast("哦哟  暂未支持自定义");
                        break;
                }
                return Unit.INSTANCE;
            // Mode 1 and the default branch run the same steps: null-check the string, store it
            // and redraw the row.
            case 1:
                String result = (String) obj;
                // getClass() throws NullPointerException on a null result before the item changes.
                result.getClass();
                this.viewItem.setValue(result);
                this.view.getListView().re(this.position);
                return Unit.INSTANCE;
            default:
                String result2 = (String) obj;
                result2.getClass();
                this.viewItem.setValue(result2);
                this.view.getListView().re(this.position);
                return Unit.INSTANCE;
        }
    }
}
