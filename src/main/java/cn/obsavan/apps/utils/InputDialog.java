/*
 * Builds the input dialog's view when invoked with an activity, then passes it on. It inflates
 * diautils_input, sets the title and binds the four labeled fields through
 * DialogUtils2.bindFloatLabeledEdit. It labels both buttons and shows the check view only when
 * value3Hint is set. All fields share one inputType and one minLines value. Button handling goes
 * to DialogButtonBinder with onClickListener, and the finished view goes back through
 * App.Companion.withActivity inside a MultiActionLambda.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import functions.FiveArgCallback;
import functions.ValueCallback2;
import kotlin.Unit;
import app.ui.MultiActionLambda;

public final class InputDialog implements ValueCallback2 {
    public final String title;
    public final String hint;
    public final int inputType;
    public final String value;
    public final FiveArgCallback onClickListener;
    public final int minLines;
    public final String value2;
    public final String okText;
    public final String value2Hint;
    public final String value3Hint;
    public final String cancelText;

    public InputDialog(String title, String hint, String value, int inputType, int minLines, String value2Hint, String value2, String okText, String cancelText, String value3Hint, FiveArgCallback onClickListener) {
        this.title = title;
        this.hint = hint;
        this.value = value;
        this.inputType = inputType;
        this.minLines = minLines;
        this.value2Hint = value2Hint;
        this.value2 = value2;
        this.okText = okText;
        this.cancelText = cancelText;
        this.value3Hint = value3Hint;
        this.onClickListener = onClickListener;
    }

    @Override
    public final Object invoke(Object o) {
        AppCompatActivity activity = (AppCompatActivity) o;
        View inputView = View.inflate(activity, R.layout.diautils_input, null);
        TextView titleTextView = inputView.findViewById(R.id.title);
        titleTextView.setText(title);
        DialogUtils2.bindFloatLabeledEdit(inputView.findViewById(R.id.ft0), hint, value, inputType, minLines);
        // The second field is hidden when value2Hint is null, which is how one-field dialogs are
        // made.
        DialogUtils2.bindFloatLabeledEdit(inputView.findViewById(R.id.ft1), value2Hint, value2, inputType, minLines);
        // ft2 and ft3 always get a null hint, so bindFloatLabeledEdit hides both.
        DialogUtils2.bindFloatLabeledEdit(inputView.findViewById(R.id.ft2), null, null, inputType, minLines);
        DialogUtils2.bindFloatLabeledEdit(inputView.findViewById(R.id.ft3), null, null, inputType, minLines);
        TextView okButton = inputView.findViewById(R.id.btn0);
        String text = okText;
        String button1Text;
        // A null okText or cancelText falls back to the 确定 or 取消 string; an empty string is kept
        // as given.
        if (text == null) {
            button1Text = activity.getString(R.string.确定);
        } else {
            button1Text = text;
        }
        okButton.setText(button1Text);
        TextView cancelButton = inputView.findViewById(R.id.btn1);
        text = cancelText;

        String button2Text;
        if (text == null) {
            button2Text = activity.getString(R.string.取消);
        } else {
            button2Text = text;
        }

        cancelButton.setText(button2Text);
        TextView checkView = inputView.findViewById(R.id.check);
        String checkText = value3Hint;
        if (checkText == null) {
            checkView.setVisibility(View.GONE);
        } else {
            checkView.setVisibility(View.VISIBLE);
            checkView.setText(checkText);
        }
        // The binder gets the same inflated view, the activity and onClickListener, which ties the
        // buttons to the caller's callback.
        DialogButtonBinder clickListener = new DialogButtonBinder(inputView, activity, onClickListener);
        App.Companion.withActivity(new MultiActionLambda(inputView, clickListener, 14));
        return Unit.INSTANCE;
    }
}
