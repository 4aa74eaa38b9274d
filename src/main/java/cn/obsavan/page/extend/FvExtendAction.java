/*
 * Callback on an FvExtend page whose type picks the action. Type 0 takes an Integer and applies it
 * as the page's sort mode. Any other type takes a String and passes it to
 * ExtendUtils.installSafely with an FvCallback of type 1 on the page.
 */
package cn.obsavan.page.extend;

import cn.obsavan.apps.utils.ExtendUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FvExtendAction implements Function1 {
    public final FvExtend extend;
    public final int type;

    public FvExtendAction(FvExtend fvExtend, int i) {
        this.type = i;
        this.extend = fvExtend;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                // Unboxing throws NullPointerException if a null is passed in.
                int sort = (Integer) obj;
                FvExtend fvExtend = this.extend;
                FvExtend.applySortMode(fvExtend, sort); return Unit.INSTANCE;
            default:
                String v = (String) obj;
                ExtendUtils utils = ExtendUtils.INSTANCE;
                FvExtend fvExtend2 = this.extend;
                ExtendUtils.installSafely(v, new FvCallback(fvExtend2, 1));
                return Unit.INSTANCE;
        }
    }
}
