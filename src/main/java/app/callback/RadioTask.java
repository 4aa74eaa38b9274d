/*
 * Deferred no-argument action that passes a stored string to a JianRadioButton static helper and
 * returns that helper's result.
 */
package app.callback;

import cn.nr19.jian_view.view.JianRadioButton;

import kotlin.jvm.functions.Function0;

public final class RadioTask
implements Function0 {
    public final int kind;
    public final JianRadioButton button;
    public final String text;

    public RadioTask(JianRadioButton jianRadioButton, String string, int n) {
        this.kind = n;
        this.button = jianRadioButton;
        this.text = string;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return JianRadioButton.applyText(this.button, this.text);
            }
        }
        // Only kind 0 uses applyText, and any other value, such as 1, calls applyTitle.
        return JianRadioButton.applyTitle(this.button, this.text);
    }
}
