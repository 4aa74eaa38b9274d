package app.ui.card;

import cn.obsavan.apps.utils.DialogUtils2;

import org.apache.commons.io.output.i_2;

import app.renroto.ScriptLogger;

/**
 * Reports script loading problems. Errors and messages both appear as a "加载失败" dialog, and events
 * are passed straight on.
 */
public final class LoadErrorReporter implements ScriptLogger {
    @Override
    public final void onError(String msg) {
        DialogUtils2.showMessage("加载失败 \n ".concat(msg));
    }

    @Override
    public final void onEvent(int type, String eventName, String data, String api) {
        i_2.g(eventName, data, api);
    }

    @Override
    public final void onMessage(String msg) {
        DialogUtils2.showMessage("加载失败 \n ".concat(msg));
    }
}
