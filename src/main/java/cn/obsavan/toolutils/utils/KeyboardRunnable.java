/*
 * Performs one keyboard action for a view when run. The constructor fixes the mode: (View,
 * Context) shows the soft keyboard and (Context, View) hides it.
 */
package cn.obsavan.toolutils.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * mode 为 0 时隐藏软键盘；否则让 view 获取焦点并弹出软键盘。
 */
public final class KeyboardRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public final View view;

    /**
     * Argument order alone selects the mode. Swapping the two arguments picks the other
     * constructor and hides the keyboard instead.
     */
    public KeyboardRunnable(View view, Context context) {
        this.mode = 1;
        this.view = view;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ImageUtils.hideKeyboard(this.context, this.view);
                return;
            default:
                View view = this.view;
                // The view takes focus in both normal and touch mode before the input method is
                // asked to show. SHOW_IMPLICIT marks the request as not directly made by the user.
                view.requestFocus();
                view.requestFocusFromTouch();
                ((InputMethodManager) this.context.getSystemService("input_method")).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
        }
    }

    public KeyboardRunnable(Context context, View view) {
        this.mode = 0;
        this.context = context;
        this.view = view;
    }
}
