package listview;

import android.widget.CompoundButton;

import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import functions.BiFunction;

import app.jian.SetupItemBuilder;

/**
 * mode decides the casts. With mode 0, owner is a CheckableItem and value a view holder. With
 * any other mode, owner is a SetupItemBuilder and value a String key. A mismatch throws
 * ClassCastException.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final int mode;
    public final Object value;

    public CheckChangeListener(Object owner, Object value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0: {
                MyItemBaseViewHolder viewHolder = (MyItemBaseViewHolder) value;
                CheckableItem parent = (CheckableItem) owner;

                BiFunction function = parent.onCheckedChange;
                // The callback is optional. It gets the checked state and the holder's current
                // layout position.
                if (function != null) {
                    function.invoke(z, Integer.valueOf(viewHolder.getLayoutPosition()));
                }
            } break;
            default: {
                String key = (String) value;
                SetupItemBuilder parent = (SetupItemBuilder) owner;

                compoundButton.getClass();
                // The state is stored before the update listener runs, so the listener sees the
                // new value.
                parent.getEon().put(key, z);
                parent.getUplistener().invoke();
            }
        }

    }
}
