/*
 * Wires the three buttons of an extension-editing dialog once the dialog and its Activity exist.
 * When invoked, it looks up btn0, btn1 and btn2 inside the held root view. It attaches a save, a
 * cancel and an action listener, each bound to the dialog and the shared callback. The save
 * listener gets both extension records and the switch, so it can compare the old and new state.
 */
package cn.obsavan.apps.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import cn.obsavan.apps.sql.KuoZhanSql;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ExtensionDialogBinder implements Function2 {

    public final KuoZhanSql sqlNew;
    public final KuoZhanSql sqlOld;
    public final Function2 callback;
    public final CompoundButton switchButton;
    public final View root;

    /**
     * The first record argument becomes sqlOld and the second becomes sqlNew, which is the
     * opposite of the field declaration order.
     */
    public ExtensionDialogBinder(View view, KuoZhanSql kuoZhanSql, KuoZhanSql kuoZhanSql2, Function2 function2, CompoundButton switchButton) {
        this.root = view;
        this.sqlOld = kuoZhanSql;
        this.sqlNew = kuoZhanSql2;
        this.callback = function2;
        this.switchButton = switchButton;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Dialog dialog = (Dialog) obj;
        Activity activity = (Activity) obj2;
        dialog.getClass();
        activity.getClass();
        View root = this.root;
        KuoZhanSql kuoZhanSql = this.sqlNew;
        Function2 function2 = this.callback;
        CompoundButton switchButton = this.switchButton;
        KuoZhanSql kuoZhanSql2 = this.sqlOld;
        // btn0 receives sqlOld before sqlNew. Swapping them would make the save listener treat the
        // edited record as the original.
        root.findViewById(cn.obsavan.mbrowser.R.id.btn0).setOnClickListener(new SaveItemClickListener(dialog, kuoZhanSql2, kuoZhanSql, function2, switchButton));
        root.findViewById(cn.obsavan.mbrowser.R.id.btn1).setOnClickListener(new CancelClickListener(dialog, function2));
        // btn2 is given only the new record and the switch, with listener kind 0.
        root.findViewById(cn.obsavan.mbrowser.R.id.btn2).setOnClickListener(new ActionClickListener2(dialog, kuoZhanSql, function2, switchButton, 0));
        return Unit.INSTANCE;
    }
}
