/*
 * Runs one of five no-argument actions, picked by kind, against the view it holds. Depending on
 * kind it reloads a bookmark folder, fires an open-page listener, posts a callback to the
 * activity, or bumps a Compose recomposition counter. The target and kind are fixed at
 * construction, and every call returns Unit.
 */
package cn.obsavan.page.extend;

import android.widget.FrameLayout;

import androidx.compose.runtime.MutableIntState;

import cn.obsavan.apps.App;

import functions.Action;
import kotlin.Unit;

public final class ActionRunnable implements Action {
    public final int kind;
    public final FrameLayout target;
    public ActionRunnable(FrameLayout target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final Object invoke() {
        // target's type must match kind: 0 FvBookmark, 1 FavoritePage, 2 FvExtend, 3
        // ComposeDialogHost, any other FvAttrView. A mismatch throws ClassCastException.
        switch (kind) {
            case 0: {
                FvBookmark bookmark = (FvBookmark) target;
                // Passes the current folder id back to loadFolder, so the list re-reads the folder
                // it is already showing.
                bookmark.loadFolder(bookmark.getCurFolderId());
                return Unit.INSTANCE;
            }
            case 1: {
                Action<Unit> onOpenPageListener = ((FavoritePage) target).getOnOpenPageListener();
                // A null listener means none was registered; the call is skipped and Unit is still
                // returned.
                if (onOpenPageListener != null) {
                    onOpenPageListener.invoke();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                FvExtend extend = (FvExtend) target;
                // The work is handed to App.Companion.withActivity as an FvActionCallback of kind
                // 0 that wraps the extend view, so it runs whenever withActivity runs it.
                App.Companion.withActivity(new FvActionCallback(extend, 0));
                return Unit.INSTANCE;
            }
            case 3: {
                MutableIntState tick = ((ComposeDialogHost) target).getRecomposeTick();
                // Adds one to the state, for example 4 becomes 5; Compose code that reads it is
                // invalidated, so the dialog recomposes even when nothing else changed.
                tick.setIntValue(tick.getIntValue() + 1);
                return Unit.INSTANCE;
            }
            default: {
                Action<Unit> onOpenPageListener = ((FvAttrView) target).getOnOpenPageListener();
                if (onOpenPageListener != null) {
                    onOpenPageListener.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
