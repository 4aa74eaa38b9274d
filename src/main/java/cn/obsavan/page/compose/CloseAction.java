/*
 * A no-argument callback whose kind picks the target: kind 0 declines an 安装会话 through 用户确认(false),
 * and any other kind calls 关闭(false) on an ExtensionPopupState.
 */
package cn.obsavan.page.compose;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CloseAction implements Function0 {

    public final int kind;
    public final Object extra;

    public CloseAction(Object extra, int kind) {
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        // extra must be of the type its kind casts to, or invoke throws ClassCastException.
        switch (kind) {
            case 0:
                ((安装会话) extra).用户确认(false); return Unit.INSTANCE;
            default:
                ((ExtensionPopupState) extra).关闭(false);
                return Unit.INSTANCE;
        }
    }
}
