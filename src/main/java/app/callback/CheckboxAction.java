/*
 * Deferred no-argument action that applies a stored string to a JianCheckbox and returns the
 * result of the static helper picked by kind.
 */
package app.callback;

import cn.nr19.jian_view.view.JianCheckbox;

import kotlin.jvm.functions.Function0;

public final class CheckboxAction
implements Function0 {
    public final int kind;
    public final JianCheckbox checkbox;
    public final String text;

    public CheckboxAction(JianCheckbox jianCheckbox, String string, int n) {
        this.kind = n;
        this.checkbox = jianCheckbox;
        this.text = string;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return JianCheckbox.applyText(this.checkbox, this.text);
            }
        }
        // Only case 0 is matched above, so kind 1 or any other value applies the string as the
        // hint.
        return JianCheckbox.applyHint(this.checkbox, this.text);
    }
}
