/*
 * Applies a chosen string to a layout attribute. The value is saved through attrs under the key
 * "对齐" and then shown in the bound TextView. Both kind branches perform these same steps with the
 * same key.
 */
package app.studio;

import android.widget.TextView;

import app.jian.SetupItemBuilder;

import functions.ValueCallback2;

import kotlin.Unit;

public final class TextSetter implements ValueCallback2 {
    public final int kind;
    public final SetupItemBuilder attrs;
    public final TextView textView;

    public TextSetter(SetupItemBuilder  itemAttrs, TextView view, int i) {
        this.kind = i;
        this.attrs = itemAttrs;
        this.textView = view;
    }

    @Override
    public Object invoke(Object obj) {
        int kind = this.kind;
        TextView textView = this.textView;
        SetupItemBuilder attrs = this.attrs;
        switch (kind) {
            case 0:
                // The argument must be a String, or the cast throws ClassCastException.
                String align = (String) obj;
                // Saved before display, so the TextView only shows text that was handed to
                // saveValue.
                attrs.saveValue(align, "对齐");
                textView.setText(align);
                return Unit.INSTANCE;
            default:
                String textLineHeight = (String) obj;
                attrs.saveValue(textLineHeight, "对齐");
                textView.setText(textLineHeight);
                return Unit.INSTANCE;
        }
    }
}
