/*
 * Builds a text-input dialog when invoked with an Activity. It inflates diautils_input, fills the
 * title and four floating-label fields, labels the two buttons and shows the checkbox only when
 * checkText is set. The finished view and the FiveArgCallback are then handed to
 * DialogButtonBinder. Showing the view is posted to the UI thread through ThreadUtils, so invoke
 * itself may run on any thread. The Activity must be an AppCompatActivity, or the cast at the
 * binder construction throws ClassCastException.
 */
package cn.obsavan.toolutils.utils;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ui.DispatchLambda;

import cn.obsavan.gecko.ActivityInvoker;

import cn.obsavan.mbrowser.R;

import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText;

import com.blankj.utilcode.util.ThreadUtils;

import functions.FiveArgCallback;
import functions.ValueCallback2;

// 以 Activity 为参数构建输入对话框
public final class InputDialogBuilder implements ValueCallback2 {
    public final String title;
    public final String hint;
    public final String value;
    public final int inputType;
    public final String text1;
    public final String confirmText;
    public final String cancelText;
    public final String checkText;
    public final FiveArgCallback callback;

    public InputDialogBuilder(String title, String hint, String value, int inputType, String text1,
                              String confirmText, String cancelText, String checkText, FiveArgCallback callback) {
        this.title = title;
        this.hint = hint;
        this.value = value;
        this.inputType = inputType;
        this.text1 = text1;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.checkText = checkText;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object activityObj) {
        Activity activity = (Activity) activityObj;
        // getClass throws NullPointerException for a null activity, so the failure happens before
        // inflation.
        activity.getClass();
        View v = View.inflate(activity, R.layout.diautils_input, null);
        // 设置标题及输入框
        ((TextView) v.findViewById(R.id.title)).setText((CharSequence) title);
        // Only ft0 gets the hint and initial value. ft1 gets text1 as its value, and ft2 and ft3
        // start empty. All four share the same inputType.
        DialogUtils.setLabeledHint((FloatLabeledEditText) v.findViewById(R.id.ft0), hint, value, inputType);
        DialogUtils.setLabeledHint((FloatLabeledEditText) v.findViewById(R.id.ft1), null, text1, inputType);
        DialogUtils.setLabeledHint((FloatLabeledEditText) v.findViewById(R.id.ft2), null, null, inputType);
        DialogUtils.setLabeledHint((FloatLabeledEditText) v.findViewById(R.id.ft3), null, null, inputType);
        // 设置按钮文本
        ((TextView) v.findViewById(R.id.btn0)).setText((CharSequence) (this.confirmText != null ? this.confirmText : activity.getString(R.string.确定)));
        ((TextView) v.findViewById(R.id.btn1)).setText((CharSequence) (this.cancelText != null ? this.cancelText : activity.getString(R.string.取消)));
        // 复选框
        CheckBox cb = (CheckBox) v.findViewById(R.id.check);
        String checkStr = this.checkText;
        if (checkStr == null) {
            // A null checkText removes the checkbox from layout.
            cb.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.VISIBLE);
            cb.setText((CharSequence) checkStr);
        }
        final View view = v;
        // DialogButtonBinder captures the inflated view, so the callback is tied to the fields and
        // checkbox of this particular dialog instance.
        cn.obsavan.apps.utils.DialogButtonBinder dsl =
                new cn.obsavan.apps.utils.DialogButtonBinder(view, (androidx.appcompat.app.AppCompatActivity) activity, callback);
        // 交由 ThreadUtils 执行显示任务
        ThreadUtils.runOnUiThread(new ActivityInvoker(new DispatchLambda(view, dsl, 27), 1));
        return kotlin.Unit.INSTANCE;
    }
}
