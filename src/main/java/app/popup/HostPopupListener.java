package app.popup;

import app.editor.condition.NodeParseAction;
import app.host.ScriptHost;
import cn.nr19.jian.token.ENode;
import cn.nr19.jian.token.LeiNode;
import editor.NodeBuilder;
import functions.ValueCallback2;
import jian.JianContext;

/**
 * The node popup's editing context (ScriptHost.createPopup): file picking, code and the class node
 * all go to the script host that opened the popup.
 */
public final class HostPopupListener implements JianContext {
    public final ScriptHost host;

    public HostPopupListener(ScriptHost host) {
        this.host = host;
    }

    @Override // jian.JianContext
    public final void pickFile(float x, float y, String msg, ValueCallback2 finish, boolean isReadAttrs) {
        this.host.sendText(x, y, msg, finish);
    }

    @Override // jian.JianContext
    public final void sendNode(String code, NodeParseAction action) {
        // The code runs as a c_jian node on the host, and action receives the result.
        this.host.runWithNode(new NodeBuilder(ENode.c_jian, code), null, action);
    }

    @Override // jian.JianContext
    public final String getFilePath() {
        return this.host.getCoreView().getFilePath();
    }

    @Override // jian.JianContext
    public final LeiNode buildLeiNode() {
        return this.host.getRootNode();
    }
}
