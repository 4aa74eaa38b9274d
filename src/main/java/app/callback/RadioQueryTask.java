/*
 * Deferred no-argument action that passes a stored string to one of two JianRadioButton static
 * helpers and returns its result.
 */
package app.callback;

import cn.nr19.jian_view.view.JianRadioButton;

import kotlin.jvm.functions.Function0;

public final class RadioQueryTask
implements Function0 {
    public final int kind;
    public final JianRadioButton button;
    public final String text;

    public RadioQueryTask(JianRadioButton jianRadioButton, String string, int n) {
        this.kind = n;
        this.button = jianRadioButton;
        this.text = string;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return JianRadioButton.applyHint(this.button, this.text);
            }
        }
        // Kind 0 applies the string as the hint, while every other kind sends it through
        // applyTextColor.
        return JianRadioButton.applyTextColor(this.button, this.text);
    }
}
