/*
 * Output from a script run is fed into a LogView as it happens. Messages and errors are wrapped in
 * a red font tag ending in a line break, with a fixed prefix on errors. Events add only their
 * name, while note and extra are only checked for null, which throws NullPointerException if any
 * is missing.
 */
package cn.obsavan.extend;

import app.renroto.ScriptLogger;

import java.util.Objects;

public final class LogCallback implements ScriptLogger {
    public final LogView logView;

    public LogCallback(LogView logView) {
        this.logView = logView;
    }

    @Override
    public final void onMessage(String msg) {
        String html = "<font color='#DD001B'>" + msg + "</font><br>";
        logView.append(html);
    }

    @Override
    public final void onEvent(int type, String name, String note, String extra) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(note);
        Objects.requireNonNull(extra);
        logView.append(name);
    }

    @Override
    public final void onError(String err) {
        String html = "<font color='#DD001B'>\u8bed\u6cd5\u9519\u8bef: " + err + "</font><br>";
        logView.append(html);
    }
}
