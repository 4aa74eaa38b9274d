/*
 * Two-argument callback whose selector, the constructor's last argument, picks among composable
 * restarts and a list update. Selectors 0 to 2 forward the two held objects, the int b, the
 * Composer and the int argument to Transition.a, TextKt.b or CompositionLocalKt.a, and return that
 * result. Selector 3 redraws a progress page. Any other selector writes a button label and an
 * optional id into a DataItem and refreshes row b.
 */
package androidx.compose.animation.core;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.text.TextStyle;

import app.list.DataItem;

import cn.obsavan.page.compose.ExtensionInstallPages;
import cn.obsavan.page.extend.ExtendShopView;

import functions.BiFunction;

import kotlin.Unit;

public final class i_2 implements BiFunction {
    public final int a;
    public final Object c;
    public final Object d;
    /**
     * Int passed through to the callee: change flags in the composable branches, the row index in
     * the default branch.
     */
    public final int b;

    public i_2(Object obj, Object obj2, int i, int i2) {
        this.a = i2;
        this.c = obj;
        this.d = obj2;
        this.b = i;
    }

    @Override // functions.BiFunction
    public final Object invoke(Object obj, Object obj2) {
        switch (this.a) {
            case 0:
                Transition transition = (Transition) this.c;
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The int argument goes to the callee separately from b, which is passed unchanged
                // just before the Composer.
                return Transition.a(transition, this.d, this.b, composer, intValue);
            case 1:
                TextStyle textStyle = (TextStyle) this.c;
                BiFunction biFunction = (BiFunction) this.d;
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return TextKt.b(textStyle, biFunction, this.b, composer2, intValue2);
            case 2:
                ProvidedValue providedValue = (ProvidedValue) this.c;
                BiFunction biFunction2 = (BiFunction) this.d;
                Composer composer3 = (Composer) obj;
                int intValue3 = ((Integer) obj2).intValue();
                return CompositionLocalKt.a(providedValue, biFunction2, this.b, composer3, intValue3);
            case 3:
                // The int argument is ignored here; flags are recomputed from b with bit 1 set, so
                // b = 4 becomes updateChangedFlags(5).
                ExtensionInstallPages.progressPage((String) this.c, (String) this.d, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.b | 1));
                return Unit.INSTANCE;
            default:
                ((DataItem) this.c).putValue("button", (String) obj);
                // A null id skips the "id" write, while "button" is written on every call; the row
                // is refreshed last so it reflects both writes.
                Integer num = (Integer) obj2;
                if (num != null) {
                    ((DataItem) this.c).putValue("id", num);
                }
                ((ExtendShopView) this.d).dataList.refreshItem(this.b);
                return Unit.INSTANCE;
        }
    }
}
