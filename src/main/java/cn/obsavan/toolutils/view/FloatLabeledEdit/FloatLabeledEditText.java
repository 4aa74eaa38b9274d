package cn.obsavan.toolutils.view.FloatLabeledEdit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An edit box whose hint floats above the text as a small label once something is typed. Child 0
 * is the label; the EditText added from the layout (or in code) becomes child 1.
 */
public class FloatLabeledEditText extends FrameLayout {
    private final TextView hintView;
    private EditText editText;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintView.setVisibility(View.INVISIBLE);
        super.addView(hintView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
            // The text sits below the label, so the label never covers it.
            LayoutParams lp = new LayoutParams(params);
            lp.topMargin = (int) (hintView.getTextSize() + 0.5f);
            super.addView(child, index, lp);
            if (hintView.getText().length() == 0 && editText.getHint() != null) {
                hintView.setText(editText.getHint());
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateLabel();
                }
            });
            updateLabel();
        } else {
            super.addView(child, index, params);
        }
    }

    /** Sets the hint shown in the empty box and, once there is text, as the label above it. */
    public void setHint(CharSequence hint) {
        hintView.setText(hint);
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    private void updateLabel() {
        hintView.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
