/*
 * Wires the two buttons of a dialog's content view once the dialog exists. Invoked with the dialog
 * and a second argument that it ignores, it looks up btn0 and btn1 in the held view. It attaches a
 * ConfirmClickListener to btn0, which validates the edit list and returns it through the callback,
 * and a DismissClickListener to btn1. Mode 0 passes 0 to both listeners; any other mode passes 1.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class DialogButtonBinder implements Function2 {
    public final int mode;
    /**
     * Content view of the dialog; it must contain views with ids btn0 and btn1, or findViewById
     * yields null and setting the listener fails.
     */
    public final View view;
    public final EdListView listView;
    public final Function1 callback;

    public DialogButtonBinder(View view, EdListView edListView, Function1 valueCallback2, int i) {
        this.mode = i;
        this.view = view;
        this.listView = edListView;
        this.callback = valueCallback2;
    }

    @Override
    public final Object invoke(Object dialog, Object activity) {
        switch (this.mode) {
            case 0:
                Dialog dia = (Dialog) dialog;
                View view = this.view;
                view.findViewById(R.id.btn0).setOnClickListener(new ConfirmClickListener(this.listView, this.callback, dia, 0));
                view.findViewById(R.id.btn1).setOnClickListener(new DismissClickListener(dia, 0));
                return Unit.INSTANCE;
            default:
                Dialog dia2 = (Dialog) dialog;
                View view2 = this.view;
                view2.findViewById(R.id.btn0).setOnClickListener(new ConfirmClickListener(this.listView, this.callback, dia2, 1));
                view2.findViewById(R.id.btn1).setOnClickListener(new DismissClickListener(dia2, 1));
                return Unit.INSTANCE;
        }
    }
}
