/*
 * Kind 0 opens the page named by its string argument on the FvExtend. Any other kind expects a
 * Boolean and reloads the extension page only when it is true.
 */
package cn.obsavan.page.extend;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FvCallback implements Function1 {
    public final FvExtend extend;
    public final int kind;

    public FvCallback(FvExtend fvExtend, int kind) {
        this.kind = kind;
        this.extend = fvExtend;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String url = (String) obj;
                this.extend.openPage(url);
                return Unit.INSTANCE;
            default:
                if (((Boolean) obj).booleanValue()) {
                    this.extend.reload();
                }
                return Unit.INSTANCE;
        }
    }
}
