package app.studio;

import app.action3.CardActionCallback;
import app.editor.KrListener;
import app.host.ScriptHost;

import functions.ValueCallback2;

import kotlin.Unit;

public final class NoopEditorCallback implements ScriptHost {
    @Override
    public KrListener getCoreView() {
        // Callers must handle a null core view.
        return null;
    }

    @Override
    public void onPointer(float x, float y, CardActionCallback onActionListener) {

    }

    @Override
    public void sendTextTo(float x, float y, String value, ValueCallback2<? super String, Unit> onResult) {
    }
}
