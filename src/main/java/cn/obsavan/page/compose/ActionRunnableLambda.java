/*
 * Runs one of three actions chosen by actionKind on a captured payload: closing an 安装会话 with
 * 关闭(false), opening an options page through 打开选项页 with a GeckoViewFactory of kind 0 built from
 * the popup state and its session, or calling a plain Function0. The payload's runtime type must
 * match the kind, or the cast in invoke throws ClassCastException.
 */
package cn.obsavan.page.compose;

import cn.obsavan.gecko.火狐扩展管理;

import kotlin.Unit;

public final class ActionRunnableLambda implements kotlin.jvm.functions.Function0 {
    public final int actionKind;
    public final Object payload;

    public ActionRunnableLambda(Object obj, int kind) {
        this.actionKind = kind;
        this.payload = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.actionKind) {
            case 0:
                ((安装会话) this.payload).关闭(false);
                return Unit.INSTANCE;
            case 1:
                ExtensionPopupState popupController = (ExtensionPopupState) this.payload;
                火狐扩展管理.INSTANCE.打开选项页(popupController.getUrl(), new GeckoViewFactory(popupController, popupController.get会话(), 0));
                return Unit.INSTANCE;
            default:
                ((kotlin.jvm.functions.Function0) this.payload).invoke();
                return Unit.INSTANCE;
        }
    }
}
