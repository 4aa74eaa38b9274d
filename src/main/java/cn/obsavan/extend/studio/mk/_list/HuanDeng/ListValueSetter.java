/*
 * Callback that sets the item at the given index in the owner's attribute list to the new string
 * value.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng;


import functions.BiFunction;
import kotlin.Unit;


public final class ListValueSetter implements BiFunction {
    public final HuanDengCard owner;

    public ListValueSetter(HuanDengCard owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object newValue, Object index) {
        String name = (String) newValue;
        int i = (Integer) index;
        // A null name throws here. An index outside the list throws from get.
        name.getClass();
        owner.getMAttr().getListView().getList().get(i).setValue(name);
        return Unit.INSTANCE;
    }
}
