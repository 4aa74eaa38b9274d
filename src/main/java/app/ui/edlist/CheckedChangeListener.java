/*
 * Forwards a switch's checked state to the adapter's checkedCallback along with the row's current
 * layout position. The callback is read when the switch fires, so one set after binding is still
 * used, and nothing happens while it is null.
 */
package app.ui.edlist;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final EdListAdapter adapter;

    public final BaseViewHolder holder;

    public CheckedChangeListener(EdListAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Function2<? super Boolean, ? super Integer, Unit> callback = this.adapter.checkedCallback;
        if (callback != null) {
            callback.invoke(checked, Integer.valueOf(this.holder.getLayoutPosition()));
        }
    }
}
