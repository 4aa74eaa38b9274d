/*
 * Handles a string by first calling 关闭 with false on the popup state and then passing the string
 * to UrlRouter.openInApp; a non-String argument fails the cast only after the close has already
 * run.
 */
package cn.obsavan.page.compose;

import java.util.HashMap;

import kotlin.Unit;
import app.action2.UrlRouter;

public final class HistoryKeyRemover
        implements kotlin.jvm.functions.Function1 {
    public final ExtensionPopupState host;
    public HistoryKeyRemover(ExtensionPopupState extensionPopupState) {
        this.host = extensionPopupState;
    }
    @Override
    public final Object invoke(Object obj) {
        this.host.关闭(false);
        HashMap<String, Boolean> tempFiles = UrlRouter.tempFiles;
        UrlRouter.openInApp((String) obj);
        return Unit.INSTANCE;
    }
}
