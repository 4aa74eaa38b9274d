/*
 * Applies a chosen type to one list row of an ExtendEditView. The index picks the row's display
 * value from values and the config type from types, and then that row is redrawn.
 */
package app.editor;

import cn.nr19.u.view.list.list_ed.EdListItem;

import java.util.List;

import functions.ValueCallback2;

import kotlin.Unit;

public final class TypeChoiceCallback implements ValueCallback2 {
    public final int position;
    public final List values;
    public final EdListItem viewItem;
    public final ExtendEditView config;
    public final List types;

    public TypeChoiceCallback(EdListItem edListItem, List list, ExtendEditView configEditView, List list2, int i) {
        this.viewItem = edListItem;
        this.values = list;
        this.config = configEditView;
        this.types = list2;
        this.position = i;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        int i = (Integer) obj;
        // values and types are parallel lists read with the same index, so both must have the same
        // order and length.
        String value = (String) values.get(i);
        viewItem.setValue(value);
        String type = (String) types.get(i);
        ExtendEditView configEditView = config;
        configEditView.setType(type);
        // The redraw goes through the config view's own list, at the position given at
        // construction.
        configEditView.getVConf().getListView().re(this.position);
        return Unit.INSTANCE;
    }
}
