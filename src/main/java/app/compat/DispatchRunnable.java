package app.compat;

import app.text.FlagHolder;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.gecko.火狐桥接;
import cn.obsavan.toolutils.listview.ListView;

import editor.FastScrollView;

import kotlin.jvm.functions.Function2;

import org.mozilla.geckoview.GeckoRuntime;

/**
 * kind chooses the action, and target is cast to the type that action needs. A mismatched pair
 * fails with ClassCastException only when run executes, not at construction.
 */
public final class DispatchRunnable implements Runnable {
    // Selects which action run() performs on target.
    public final int kind;

    /**
     * Nothing is checked here. target must match the cast made by the case for kind.
     */
    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every listed case returns straight after its call, so no case falls through into the
        // next.
        switch (kind) {
            case 1:
                ((FlagHolder) target).flag = true;
                return;
            case 7:
                // kind 7: nothing constructs it; 火狐扩展安装确认$1 isn't in the tree
                return;
            case 8:
                // kind 8: nothing constructs it; 火狐扩展管理.notifyInstallSuccess isn't in the tree
                return;
            case 9:
                GeckoWebKt.runDeferred((GeckoWebKt) target);
                return;
            case 10:
                // kind 10: nothing constructs it; GeckoWebKt$bindDelegates$1 isn't in the tree
                return;
            case 11:
                // kind 11: nothing constructs it; 火狐桥接.patchBridgeInBackground isn't in the tree
                return;
            case 13:
                ((HandlerThread) target).quit();
                return;
            case 14:
                // A null customAdapter is skipped, so kind 14 does nothing until an adapter is
                // set.
                ListView listView = (ListView) target;
                RecyclerView.Adapter<?> adapter = listView.getNAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            case 15:
                ((FastScrollView) target).setState(3);
                return;
            case 18:
                ((SurfaceRequest) target).willNotProvideSurface();
                return;
            // Any other kind, negatives included, lands here and closes target as a
            // DeferrableSurface.
            default:
                ((DeferrableSurface) target).close();
        }
    }

    public final Object target;
}
