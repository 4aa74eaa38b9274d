/*
 * Checked-change listener whose two Object fields are cast according to kind when the button
 * toggles. Any kind other than 0 treats them as an EdListAdapter and a row's view holder, and
 * reports the new state with the row position.
 */
package app.callback;

import android.widget.CompoundButton;

import app.ui.edlist.EdListAdapter;

import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian_view.view.JianCheckbox;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import kotlin.jvm.functions.Function2;

public final class CheckedChangeListener
implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public CheckedChangeListener(Object object, Object object2, int n) {
        this.kind = n;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        switch (this.kind) {
            case 0: {
                J2Node j2Node = (J2Node)this.first;
                JianLeiApi jianLeiApi = (JianLeiApi)this.second;
                // kind 0: nothing constructs it; JianCheckbox.dispatchCheckedChange isn't in the tree
                return;
            }
        }
        EdListAdapter edListAdapter = (EdListAdapter)this.first;
        BaseViewHolder viewHolder = (BaseViewHolder)this.second;
        // The adapter's checkedCallback is optional, and a null one means the toggle is not
        // reported. Otherwise it gets the checked flag and the holder's layout position as read at
        // event time.
        Function2 function2 = edListAdapter.checkedCallback;
        if (function2 != null) {
            function2.invoke(bl, viewHolder.getLayoutPosition());
        }
    }
}
