/*
 * A ScriptLogger that shows both errors and messages in one message dialog prefixed with "加载失败"
 * and a line break; events only have their arguments checked for null.
 */
package app.ui.card;

import cn.obsavan.apps.utils.DialogUtils2;

import java.util.Objects;

import app.renroto.ScriptLogger;

public final class LoadErrorReporter implements ScriptLogger {
    @Override
    public final void onError(String msg) {
        DialogUtils2.showMessage("加载失败 \n ".concat(msg));
    }

    @Override
    public final void onEvent(int type, String eventName, String data, String api) {
        // A null eventName, data or api throws NullPointerException; otherwise nothing happens.
        Objects.requireNonNull(eventName); Objects.requireNonNull(data); Objects.requireNonNull(api);
    }

    @Override
    public final void onMessage(String msg) {
        DialogUtils2.showMessage("加载失败 \n ".concat(msg));
    }
}
