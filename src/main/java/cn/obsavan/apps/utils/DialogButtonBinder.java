/*
 * Binds the two buttons of an inflated dialog view once the dialog exists; the dialog arrives as
 * the first argument and the second argument is ignored. btn1 gets a DismissClickListener for the
 * dialog, and btn0 gets a DialogClickHandler carrying the activity, dialog, five-argument callback
 * and view.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import functions.BiFunction;
import functions.FiveArgCallback;

import kotlin.Unit;

/**
 * 为对话框的 btn0 / btn1 绑定点击事件
 */
public final class DialogButtonBinder implements BiFunction {
    public final View view;
    public final AppCompatActivity activity;
    public final FiveArgCallback callback;

    public DialogButtonBinder(View view, AppCompatActivity activity, FiveArgCallback callback) {
        this.view = view;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Dialog dialog = (Dialog) first;
        View view = this.view;
        AppCompatActivity activity = this.activity;
        view.findViewById(cn.obsavan.mbrowser.R.id.btn1).setOnClickListener(new app.browser.DismissClickListener(dialog, 0));
        view.findViewById(cn.obsavan.mbrowser.R.id.btn0).setOnClickListener(new app.browser.DialogClickHandler(activity, dialog, this.callback, view, 2));
        return Unit.INSTANCE;
    }
}
