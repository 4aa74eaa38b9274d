/*
 * Moves one bookmark into the private space by marking it hidden. For a folder it also hides the
 * bookmarks filed under it, and PrivateSpace.setBookmarkHidden recurses into any subfolders. It
 * then shows a confirmation toast and runs onDone.
 */
package cn.obsavan.apps;

import app.text.StrFormat;

import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.ActionRunnable;

import functions.Action;

import java.util.Iterator;

import kotlin.Unit;

import org.litepal.LitePal;

public final class HideBookmarkTask implements Action {
    public final long id;
    public final ActionRunnable onDone;

    public HideBookmarkTask(long id, ActionRunnable onDone) {
        this.id = id;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        Bookmark bookmark = LitePal.find(Bookmark.class, this.id);
        if (bookmark != null) {
            bookmark.setHidden(true);
            bookmark.save();
            // Type 15 is a folder: hide everything filed under it as well
            if (bookmark.getType() == 15) {
                Iterator iterator = StrFormat.findIterator(LitePal.where("catalog=?", String.valueOf(this.id)), Bookmark.class);
                while (iterator.hasNext()) {
                    PrivateSpace.setBookmarkHidden(((Bookmark) iterator.next()).getId(), true);
                }
            }
        }
        // The toast and onDone run even when no bookmark has this id.
        App.Companion.toastRes(R.string.已移入私密空间);
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
