/*
 * A list dialog's view gets its click handlers wired once the dialog or its argument is ready, and
 * the constructor used decides how. The (view, listView, onResult) constructor sets type 1: the
 * argument is a DismissableDialog, btn0 runs an ActionClickListener with the list and result
 * callback, and btn1 dismisses the dialog. The (listView, view, onResult) constructor sets type 0:
 * the argument goes into the adapter's item click and long-click handlers and into the exit
 * button's listener.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import app.dialog.PopupManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.callback.ListActionHandler;

public final class ListDialogBinder implements Function1 {
    public final int type;
    public final View view;
    public final ListView listView;
    public final Function1 onResult;

    public ListDialogBinder(View view, ListView listView, Function1 onResult) {
        type = 1;
        this.view = view;
        this.listView = listView;
        this.onResult = onResult;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (type) {
            case 0:
                {
                    ListView listView = this.listView;
                    com.chad.library.adapter.base.BaseQuickAdapter adapter = listView.getNAdapter();
                    Function1 onResult = this.onResult;
                    // The adapter may not be bound yet, so each listener is attached only when
                    // getNAdapter returns non-null; otherwise that kind of click gets no handler.
                    if (adapter != null) {
                        adapter.setOnItemClickListener(new ListActionHandler(listView, 1, arg, onResult));
                    }
                    com.chad.library.adapter.base.BaseQuickAdapter nextAdapter = listView.getNAdapter();
                    if (nextAdapter != null) {
                        nextAdapter.setOnItemLongClickListener(new ListItemClickListener(listView, arg, onResult));
                    }
                    // The view must contain btnExit; if findViewById returns null this line throws
                    // NullPointerException.
                    this.view.findViewById(R.id.btnExit).setOnClickListener(new ActionClickListener3(arg, 2));
                    return Unit.INSTANCE;
                }
            default:
                {
                    PopupManager.DismissableDialog dialog = (PopupManager.DismissableDialog) arg;
                    View view = this.view;
                    view.findViewById(R.id.btn0).setOnClickListener(new ActionClickListener(dialog, 2, listView, onResult));
                    view.findViewById(R.id.btn1).setOnClickListener(new DismissClickListener(dialog, 1));
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Only the swapped order of view and listView tells this constructor from the other one, and
     * that order alone selects type 0, so callers must pass the arguments in the intended order.
     */
    public ListDialogBinder(ListView listView, View view, Function1 onResult) {
        type = 0;
        this.listView = listView;
        this.view = view;
        this.onResult = onResult;
    }
}
