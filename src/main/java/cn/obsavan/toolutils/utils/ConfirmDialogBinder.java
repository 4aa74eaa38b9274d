/*
 * Fills in an already inflated confirm-dialog root view when it is invoked with the Dialog and its
 * Activity. It labels btn0 with confirmText and btn1 with a fixed cancel label, and shows btn2
 * only when thirdText is non-null. It then attaches a click listener to each visible button. Every
 * listener is built from the same Function4 callback, the same dialog and the same two text
 * fields. The root view must contain btn0, btn1 and btn2, or the cast and setText calls fail.
 */
package cn.obsavan.toolutils.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.browser.DialogClickHandler;

import cn.obsavan.apps.utils.ActionClickListener2;

import cn.obsavan.mbrowser.R;


import functions.BiFunction;
import kotlin.jvm.functions.Function4;

// 对话框初始化回调，参数为 Dialog 和 Activity
public final class ConfirmDialogBinder implements BiFunction {
    public final String confirmText;
    public final String thirdText;
    public final Function4 callback;
    public final TextView firstField;
    public final TextView secondField;
    public final View rootView;

    public ConfirmDialogBinder(View rootView, String confirmText, String thirdText, Function4 callback, TextView firstField, TextView secondField) {
        this.rootView = rootView;
        this.confirmText = confirmText;
        this.thirdText = thirdText;
        this.callback = callback;
        this.firstField = firstField;
        this.secondField = secondField;
    }

    @Override
    public final Object invoke(Object dialog, Object activityObj) {
        Dialog dialog1 = (Dialog) dialog;
        Activity activity = (Activity) activityObj;
        // getClass throws NullPointerException on a null argument, so a missing dialog or activity
        // fails here before any view is touched.
        dialog.getClass();
        activity.getClass();
        View v = this.rootView;

        // 设置按钮文本
        ((TextView) v.findViewById(R.id.btn0)).setText((CharSequence) confirmText);
        ((TextView) v.findViewById(R.id.btn1)).setText((CharSequence) "取消");

        TextView btn2 = (TextView) v.findViewById(R.id.btn2);
        // Held in locals so that each listener built below receives these same references.
        String third = thirdText;
        Function4 cb = callback;
        TextView fft = firstField;
        TextView sft = secondField;
        // btn2 显示/隐藏
        if (third == null) {
            // A null thirdText removes btn2 from layout instead of leaving a
            // gap.
            btn2.setVisibility(View.GONE);
        } else {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText((CharSequence) third);
            btn2.setOnClickListener((View.OnClickListener) (new ActionClickListener2(cb, dialog1, fft, sft)));
        }
        // btn0、btn1 点击事件
        v.findViewById(R.id.btn0).setOnClickListener((View.OnClickListener) (new DialogClickHandler(cb, dialog1, fft, sft, 3)));
        // btn1 gets its listener from submitClickListener, but with the same callback, dialog and
        // fields as btn0 and btn2.
        v.findViewById(R.id.btn1).setOnClickListener(cn.obsavan.page.web.WebUtilsClickHandlerKt.submitClickListener(cb, dialog1, fft, sft));
        return kotlin.Unit.INSTANCE;
    }
}
