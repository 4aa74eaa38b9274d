/*
 * Serves as a CompoundButton check listener in two roles chosen by mode. Mode 0 passes the new
 * state to a script node, and any other mode forwards the state and the row's position to the
 * adapter's onCheckedChange callback.
 */
package app.action;

import android.widget.CompoundButton;

import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;
import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;
import kotlin.collections.CollectionsKt;

import functions.BiFunction;

import listview.CheckableItem;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * The mode is the last parameter; first and second are cast according to it.
     */
    public CheckChangeListener(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.mode) {
            case 0:
            {
                // The script's 选中 listener (JianView.addListener): the new state goes to the node,
                // and a failure is reported through the script.
                JianLeiApi data = (JianLeiApi) this.first;
                try {
                    ((J2Node) this.second).argsFun(data, CollectionsKt.mutableListOf(isChecked));
                } catch (Exception e) {
                    data.error(e, "触发选中事件", null);
                }
                return;
            }
            default:
                CheckableItem adapter = (CheckableItem) this.first;
                MyItemBaseViewHolder holder = (MyItemBaseViewHolder) this.second;
                // The callback is read at each change, so one set after the listener was attached
                // is still used; when it is null the change is ignored.
                final BiFunction biFunction = adapter.onCheckedChange;
                if (biFunction != null) {
                    // For example, checking the box in the third visible row passes (true, 2), as
                    // layout positions start at 0.
                    biFunction.invoke(isChecked, holder.getLayoutPosition());
                    return;
                }
                return;
        }
    }
}
