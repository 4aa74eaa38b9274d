/*
 * Deferred no-argument action that hands a stored string to a JianEditView through one of two
 * static helpers and returns the helper's result.
 */
package app.callback;

import cn.nr19.jian_view.view.JianEditView;

import kotlin.jvm.functions.Function0;

public final class EditTask
implements Function0 {
    public final int kind;
    public final JianEditView view;
    public final String text;

    public EditTask(JianEditView jianEditView, String string, int n) {
        this.kind = n;
        this.view = jianEditView;
        this.text = string;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                JianEditView jianEditView = this.view;
                String string2 = this.text;
                return JianEditView.applyInputMode(jianEditView, string2);
            }
        }
        // Every kind other than 0, such as 1, applies the string as text, while kind 0 applies it
        // through applyInputMode.
        JianEditView jianEditView = this.view;
        String string = this.text;
        return JianEditView.applyText(jianEditView, string);
    }
}
