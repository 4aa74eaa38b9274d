package app.studio;

import android.widget.TextView;

import app.jian.SetupItemBuilder;

import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView;
import cn.obsavan.toolutils.utils.DisplayUtils;

import functions.ValueCallback2;

import kotlin.Unit;

/**
 * Click callback that opens the shared position picker at the clicked TextView's screen
 * coordinates. Kind 0 passes a kind-1 TextSetter as the result handler. That setter saves the
 * picked string through attrs and writes it into the same view. Every other kind passes an
 * io.ktor.util.d built from the same attrs and view. Each branch returns Unit.
 */
public final class TextStyleAction implements ValueCallback2 {
    public final EvrAttrSetupView layoutView;
    public final SetupItemBuilder attrs;
    public final int kind;

    public TextStyleAction(EvrAttrSetupView evrAttrSetupView, SetupItemBuilder setupView, int i) {
        this.kind = i;
        this.layoutView = evrAttrSetupView;
        this.attrs = setupView;
    }

    @Override
    public Object invoke(Object o) {
        int kind = this.kind;
        SetupItemBuilder attrs = this.attrs;
        switch (kind) {
            case 0:
                TextView v = (TextView) o;
                // Coordinates come from DisplayUtils, so the picker is placed relative to the
                // view's screen position.
                EvrAttrSetupView.Companion.handShowPositionPicker(
                        DisplayUtils.getScreenX(v),
                        DisplayUtils.getScreenY(v),
                        (kotlin.jvm.functions.Function1) new TextSetter(attrs, v, 1)
                );
                return Unit.INSTANCE;
            default:
                TextView v2 = (TextView) o;
                // Every non-zero kind lands here.
                EvrAttrSetupView.Companion.handShowPositionPicker(
                        DisplayUtils.getScreenX(v2),
                        DisplayUtils.getScreenY(v2),
                        (kotlin.jvm.functions.Function1) new io.ktor.util.d(attrs, v2, 11)
                );
                return Unit.INSTANCE;
        }
    }
}
