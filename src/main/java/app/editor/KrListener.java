/*
 * Declares the callbacks that node views use to reach file information, pickers, node menus and
 * the coder overlay. ViewListener implements them for a JianEditorView.
 */
package app.editor;

import cn.obsavan.apps.utils.TaskLambda;
import cn.nr19.jian.token.LeiNode;
import editor.NodeBuilder;

import functions.ValueCallback2;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class KrListener {
    public abstract long getStoreId();

    @NotNull
    public abstract String getFilePath();

    @NotNull
    public abstract String resolvePath(@NotNull String str);

    public abstract void showNodeAction(float x, float y, @NotNull NodeBuilder nb, @NotNull TaskLambda taskLambda);

    public abstract void showTextInput(float x, float y, @NotNull String text, @NotNull ValueCallback2 valueCallback2);

    public abstract void showPathChooser(float x, float y, @NotNull String str, @NotNull ValueCallback2 valueCallback2, boolean z);

    /**
     * The edited NodeBuilder is handed back through the callback rather than returned.
     */
    public abstract void editNode(@NotNull NodeBuilder nb, @Nullable LeiNode leiNode, @NotNull ValueCallback2<? super NodeBuilder, Unit> valueCallback2);
}
