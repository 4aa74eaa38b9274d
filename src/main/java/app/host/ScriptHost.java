/*
 * Defines what a script host offers the node editor. Node editing and text entry are forwarded to
 * whatever core view getCoreView returns, and they do nothing when it returns null. Implementers
 * must supply onPointer, sendTextTo and getCoreView, while getRootNode defaults to null.
 * createPopup builds a NodeDialogHelper on the current top activity, sized from the full display
 * width and tied back to this host through a HostPopupListener.
 */
package app.host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import app.action3.CardActionCallback;

import app.editor.KrListener;

import editor.NodeBuilder;

import app.jian.dialog.NodeDialogHelper;

import app.popup.HostPopupListener;

import cn.nr19.jian.token.LeiNode;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import functions.ValueCallback2;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptHost {

    /**
     * Delegates to the core view's editNode, so when no core view is shown the callback is never
     * invoked.
     */
    default void runWithNode(@NotNull NodeBuilder script, @Nullable LeiNode node, @NotNull ValueCallback2<? super NodeBuilder, Unit> callback) {
        KrListener coreView = getCoreView();
        if(coreView!=null) {
            coreView.editNode(script, node, callback);
        }
    }

    @Nullable
    default LeiNode getRootNode() {
        return null;
    }

    void onPointer(float x, float y, @NotNull CardActionCallback callback);

    /**
     * Same null rule as runWithNode: without a core view no input is shown and the callback never
     * runs.
     */
    default void sendText(float x, float y,@NotNull String text, @NotNull ValueCallback2<? super String, Unit> callback) {
        KrListener coreView = getCoreView();
        if(coreView!=null) {
            coreView.showTextInput(x, y, text, callback);
        }

    }

    void sendTextTo(float x, float y, @NotNull String e, @NotNull ValueCallback2<? super String, Unit> onLoad);

    /**
     * 获取显示的 核心视图
     * 无则返回null
     * */
    @Nullable
    KrListener getCoreView();

    @NotNull
    default NodeDialogHelper createPopup() {

        Activity activity = ActivityUtils.getTopActivity();
        // Stays -1 when the window service is unavailable, and that value is passed to the dialog
        // helper unchanged.
        int screenWidth = -1;
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if(wm!=null) {
            Point outPoint = new Point();
            // getRealSize covers the whole display, including system bars, so the width can exceed
            // the app window's width.
            wm.getDefaultDisplay().getRealSize(outPoint);
            screenWidth = outPoint.x;
        }
        HostPopupListener nodeHandler = new HostPopupListener(this);
        return new NodeDialogHelper(activity, screenWidth, nodeHandler);
    }
}
