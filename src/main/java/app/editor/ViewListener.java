/*
 * Implements KrListener on top of one JianEditorView, forwarding each call to the view, its
 * FileData or the shared menu helpers. Because FileData is read fresh on every call, a later
 * setFileData is picked up. Text input is routed to the view's file dialog with relative paths,
 * and path choosing goes to the source menu.
 */
package app.editor;

import android.view.View;
import app.action4.ActionMenus;
import app.action4.EditorNodeUtils;
import cn.obsavan.apps.utils.TaskLambda;
import cn.nr19.jian.token.LeiNode;
import editor.CoderView;
import editor.NodeBuilder;

import functions.ValueCallback2;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class ViewListener extends KrListener {
    public final JianEditorView view;

    public ViewListener(JianEditorView jianEditorView) {
        this.view = jianEditorView;
    }

    @Override // app.editor.KrListener
    public final long getStoreId() {
        // Read through getFileData() on each call rather than cached, so it follows setFileData.
        return this.view.getFileData().storeId;
    }

    @Override // app.editor.KrListener
    @NotNull
    public final String getFilePath() {
        return this.view.getFileData().path;
    }

    @Override // app.editor.KrListener
    @NotNull
    public final String resolvePath(@NotNull String str) {
        str.getClass();
        // A relative reference is resolved against the current file's absolute path.
        return EditorNodeUtils.resolveFilePath(str, this.view.getFileData().path);
    }

    @Override // app.editor.KrListener
    public final void showNodeAction(float x, float y, NodeBuilder nb, TaskLambda taskLambda) {
        ActionMenus.showFunctionMenu(x, y, taskLambda, nb, this.view);
    }

    @Override // app.editor.KrListener
    public final void showTextInput(float x, float y, String str, ValueCallback2 valueCallback2) {
        // This opens the file dialog with relative set, so the callback receives a path shortened
        // by stripBasePath rather than typed text.
        this.view.pickFile(x, y, str, valueCallback2, true);
    }

    @Override // app.editor.KrListener
    public final void showPathChooser(float x, float y, @NotNull String str, @NotNull ValueCallback2 valueCallback2, boolean z) {
        str.getClass();
        // z is passed through as the flag that adds the network-file entry to the source menu.
        this.view.showSourceMenu(x, y, str, valueCallback2, z);
    }

    @Override // app.editor.KrListener
    public final void editNode(NodeBuilder enb, LeiNode leiNode, ValueCallback2<? super NodeBuilder, Unit> valueCallback2) {
        // The coder overlay, hidden since construction, is shown before the
        // node is loaded into it.
        this.view.getMCoder().setVisibility(View.VISIBLE);
        // The script host passed in is the view's EditorActions, so pointer and text requests made
        // from the coder use the same menus as the tree.
        CoderView coder = this.view.getMCoder();
        coder.load(enb, leiNode, this.view.getMkListener(), valueCallback2);
    }
}
