/*
 * On click, the action code fixed at construction chooses what happens. Code 0 opens the soft
 * keyboard for the text view; any other code shows an edit popup for it, with a TextSetter bound
 * to the same view.
 */
package app.ui.setup;

import android.view.View;
import android.widget.TextView;

import app.ui2.TextSetter;

import cn.obsavan.toolutils.utils.DialogUtils;
import com.blankj.utilcode.util.KeyboardUtils;

public final class TextViewClickListener implements View.OnClickListener {
    public final TextView textView;
    public final int action;

    public TextViewClickListener(TextView textView, int action) {
        this.action = action;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                KeyboardUtils.showSoftInput(textView);
                break;
            // Every code except 0 lands here and opens the popup.
            default:
                TextView textView = this.textView;

                DialogUtils.showEditPopup(textView, new TextSetter(textView, 0));
                break;
        }
    }
}
