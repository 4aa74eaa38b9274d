/*
 * Connects the node editor's JianContext calls to its JianEditorView. File picking and the file
 * path go through the view and its KrListener. Code sent for parsing runs through the view's
 * script host. buildLeiNode refreshes the view's own LeiNode from the current tree and then
 * appends the imports given at construction.
 */
package app.editor;

import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView;
import cn.nr19.jian.token.ENode;
import cn.nr19.jian.token.IMPORT;
import cn.nr19.jian.token.LeiNode;

import app.editor.condition.NodeParseAction;
import app.host.ScriptHost;
import editor.NodeBuilder;
import functions.ValueCallback2;
import jian.JianContext;

import java.util.ArrayList;

public final class EditorBridge implements JianContext {
    public final JianEditorView editor;
    public final ArrayList<IMPORT> imports;

    public EditorBridge(JianEditorView jianEditorView, ArrayList<IMPORT> arrayList) {
        this.editor = jianEditorView;
        this.imports = arrayList;
    }

    @Override // jian.JianContext
    public final void pickFile(float x, float y, String msg, ValueCallback2 finish, boolean isReadAttrs) {
        this.editor.pickFile(x, y, msg, finish, isReadAttrs);
    }

    @Override // jian.JianContext
    public final void sendNode(String code, NodeParseAction action) {
        code.getClass();
        ScriptHost mMkListener = this.editor.getMkListener();
        // The code is wrapped as an ENode.c_jian NodeBuilder and run with no LeiNode. The parse
        // action is reached through the finish callback once the host is done.
        NodeBuilder nb = new NodeBuilder(ENode.c_jian, code);
        ValueCallback2 onFinish = new io.ktor.client.a_2(action, 13)::invoke;
        mMkListener.runWithNode(nb, null, onFinish);
    }

    @Override // jian.JianContext
    public final String getFilePath() {
        // The path is read through krListener on each call, so it follows any later setFileData on
        // the view.
        return this.editor.getKrListener().getFilePath();
    }

    @Override // jian.JianContext
    public final LeiNode buildLeiNode() {
        JianERView jianView = this.editor.getJianView();
        // No new node is built; the view's existing nData is refilled by reData, and every import
        // is added again on each call.
        LeiNode leiNode = jianView.nData;
        leiNode.reData(jianView.collectData());
        for (IMPORT import_node : this.imports) {
            leiNode.addImport(import_node);
        }
        return leiNode;
    }
}
