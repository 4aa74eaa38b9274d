/*
 * Wires the cancel and confirm buttons of the function editor layout once its dialog exists. It is
 * called as a Function2 whose first argument is the Dialog; the second argument is not read.
 * Cancel gets a DismissClickListener on the dialog. Confirm gets a ConfirmClickListener holding
 * the target spec, the notes, name and return type views, the parameter tag list, the callback and
 * the dialog.
 */
package app.ui.card;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.obsavan.apps.utils.ConfirmClickListener;
import cn.obsavan.extend.studio.mk.FunctionSpec;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.DismissClickListener;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.TagListView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class FunctionEditorBinder implements Function2 {
    public final View view;
    public final FunctionSpec function;
    public final TextView notesView;
    public final TextView nameView;
    public final TextView returnTypeView;
    public final TagListView paramList;
    /**
     * This is passed on as a method reference, so the confirm listener calls it.
     */
    public final Function1 callback;

    public FunctionEditorBinder(View view, FunctionSpec function, TextView notesView, TextView nameView, TextView returnTypeView, TagListView paramList, Function1 callback) {
        this.view = view;
        this.function = function;
        this.notesView = notesView;
        this.nameView = nameView;
        this.returnTypeView = returnTypeView;
        this.paramList = paramList;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object dialogArg, Object activityArg) {
        // The first argument must be a Dialog; any other type fails this cast.
        Dialog dialog = (Dialog) dialogArg;
        View layout = this.view;
        layout.findViewById(R.id.btnNo).setOnClickListener(new DismissClickListener(dialog, 3));
        layout.findViewById(R.id.btnYes).setOnClickListener(new ConfirmClickListener(this.function, this.notesView, this.nameView, this.returnTypeView, this.paramList, this.callback::invoke, dialog));
        return Unit.INSTANCE;
    }

}
