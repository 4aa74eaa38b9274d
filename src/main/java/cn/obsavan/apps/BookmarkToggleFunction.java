/*
 * Callback whose kind decides what it does with the received value before running the stored
 * action. Kind 1 toggles the bookmark of a BaseTabFragment's current page. Kinds 0 and 2 only
 * check the value and run the action, and any other kind just runs the action.
 */
package cn.obsavan.apps;

import androidx.appcompat.app.AppCompatActivity;

import app.fragment2.BaseTabFragment;

import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.utils.BookmarkUtils;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.app.Page;

import functions.Action;
import functions.ValueCallback2;

import kotlin.Unit;

public final class BookmarkToggleFunction implements functions.ValueCallback2 {
    public final int kind;
    public final functions.Action callback;

    public BookmarkToggleFunction(int kind, functions.Action callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object v) {
        functions.Action callback = this.callback;
        switch (this.kind) {
            case 0:
                ((AppCompatActivity) v).getClass();
                callback.invoke();
                return Unit.INSTANCE;
            case 1:
                BaseTabFragment fragment = (BaseTabFragment) v;
                fragment.getClass();
                Page page = fragment.getCurrentPage();
                Unit result;
                // With no current page nothing changes and the callback is not run.
                if (page == null) {
                    result = Unit.INSTANCE;
                } else {
                    // A bookmarked page is un-bookmarked, otherwise it gets bookmarked
                    Bookmark bookmark = BookmarkUtils.findByPage(page);
                    if (bookmark != null) {
                        BookmarkUtils.INSTANCE.deleteBookmark(bookmark);
                        App.Companion.toastRes(R.string.已取消收藏);
                    } else {
                        page.addBookmark();
                    }
                    // Only this kind tolerates a null callback; the other kinds call it
                    // unconditionally.
                    if (callback != null) {
                        callback.invoke();
                    }
                    result = Unit.INSTANCE;
                }
                return result;
            case 2:
                v.getClass();
                // Kinds 2 and default pass the action's own result back, while kinds 0 and 1
                // always return Unit.
                return callback.invoke();
            default:
                return callback.invoke();
        }
    }
}
