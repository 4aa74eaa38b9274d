/*
 * Adapts a VisualEditor to the KrListener callbacks used by node editing. The store id and file
 * path are read from host.getFileData() on every call, so they follow whatever file the editor
 * currently holds. Menus and pickers open at the given screen coordinates and report back through
 * the callback they are given.
 */
package app.studio;

import app.action4.ActionMenus;
import app.action4.EditorNodeUtils;
import app.editor.KrListener;

import cn.obsavan.apps.utils.TaskLambda;
import cn.nr19.jian.token.LeiNode;

import editor.NodeBuilder;

import functions.ValueCallback2;

import kotlin.NotImplementedError;
import kotlin.Unit;

public final class FileDataAdapter extends KrListener {

    final public VisualEditor host;

    public FileDataAdapter(VisualEditor host) {
        this.host = host;
    }

    @Override
    public long getStoreId() {
        // Read fresh on each call rather than cached, so a file switch in the host is picked up.
        return  host.getFileData().storeId;
    }

    @Override
    public String getFilePath() {
        return  host.getFileData().path;
    }

    @Override
    public String resolvePath(String path) {
        // The path is resolved against the current file's own path.
        return EditorNodeUtils.resolveFilePath(path, host.getFileData().path);
    }

    @Override
    public void showNodeAction(float x, float y, NodeBuilder model2, TaskLambda onResult) {
        // The argument order differs from this method's own: onResult precedes the node builder,
        // and the host is passed last.
        ActionMenus.showFunctionMenu(x, y, onResult, model2, host);
    }

    @Override
    public void showTextInput(float x, float y, String value, ValueCallback2 onResult) {
        // Always passes true to host.pickFile; this adapter offers no way to change it.
        host.pickFile(x, y, value, onResult, true);
    }

    @Override
    public void showPathChooser(float x, float y, String value, ValueCallback2 onResult, boolean isFolder) {
        // isFolder is passed through unchanged, unlike showTextInput, which always requests the
        // same mode.
        host.showSourceMenu(x, y, value, onResult, isFolder);
    }


    @Override
    public void editNode(NodeBuilder node, LeiNode prop, ValueCallback2<? super NodeBuilder, Unit> onSaved) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }
}
