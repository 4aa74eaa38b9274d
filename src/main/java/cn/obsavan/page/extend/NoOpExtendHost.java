/*
 * ScriptHost for the debug code page that does almost nothing. It has no core view, and pointer
 * and send-text requests only toast "无". Only sendTextTo does work: it passes the page and the
 * callback to DispatchLambda 19 on the activity.
 */
package cn.obsavan.page.extend;

import app.action3.CardActionCallback;
import cn.obsavan.apps.App;
import app.editor.KrListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.host.ScriptHost;
import app.ui.DispatchLambda;

public final class NoOpExtendHost implements ScriptHost {
    public final DebugCodePage host;

    public NoOpExtendHost(DebugCodePage debugCodePage) {
        this.host = debugCodePage;
    }

    @Override
    public final KrListener getCoreView() {
        // Callers must handle a null core view.
        return null;
    }

    @Override
    public final void onPointer(float x, float y, CardActionCallback callback) {
        App.Companion.toast("无");
    }

    @Override
    public final void sendText(float x, float y, String type, functions.ValueCallback2<? super String, Unit> callback) {
        App.Companion.toast("无");
    }

    @Override
    public final void sendTextTo(float x, float y, String id, functions.ValueCallback2<? super String, Unit> callback) {
        App.Companion.withActivity(new DispatchLambda(this.host, callback, 19));
    }
}
