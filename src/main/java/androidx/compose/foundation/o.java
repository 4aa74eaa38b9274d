/*
 * Holds three one-argument callbacks that share one captured object and two captured ints, chosen
 * by a. Kind 0 places content for a scroll node, kind 1 tells a tree file list's adapter that a
 * range of rows changed, and any other kind reports a play-source menu click to a video player.
 */
package androidx.compose.foundation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.layout.Placeable;

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class o implements kotlin.jvm.functions.Function1 {
    // Selects which captured lambda body invoke runs.
    public final int a;
    public final Object d;
    public final int b;
    public final int c;

    /**
     * The int names fit kind 1; kind 0 and the default body pass the same two ints, in the same
     * order, to other calls.
     */
    public o(Object receiver, int positionStart, int itemCount, int kind) {
        this.a = kind;
        this.d = receiver;
        this.b = positionStart;
        this.c = itemCount;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.a;
        int itemCount = this.c;
        int positionStart = this.b;
        Object receiver = this.d;
        switch (kind) {
            case 0:
                return ScrollNode.c(positionStart, (Placeable) receiver, itemCount, (Placeable.PlacementScope) arg);
            case 1:
                {
                    TreeFileList list = (TreeFileList) receiver;
                    AppCompatActivity activity = (AppCompatActivity) arg;
                    int defaultIndex = TreeFileList.DEFAULT_INDEX;
                    // Throws NullPointerException on a null activity; the activity is not
                    // otherwise used.
                    activity.getClass();
                    ReentrantReadWriteLock.WriteLock lock = list.lock;
                    // The write lock excludes the list's readers and other writers while the
                    // adapter is notified.
                    lock.lock();
                    try {
                        list.adapter.notifyItemRangeChanged(positionStart, itemCount);
                    } finally {
                        // Released in finally, so an exception from the adapter cannot leave the
                        // lock held and block later callers.
                        lock.unlock();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            default:
                return VideoPlayerView.onPlaySourceMenuClick((VideoPlayerView) receiver, positionStart, itemCount, (Integer) arg);
        }
    }
}
