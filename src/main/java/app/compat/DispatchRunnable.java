package app.compat;

import app.function.BiFunction;
import app.text.FlagHolder;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import androidx.camera.camera2.pipe.compat.AudioRestrictionControllerImpl;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.common.video.SurfaceHolderFrameWriter;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.gecko.火狐扩展安装确认$1;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.gecko.GeckoWebKt$bindDelegates$1;
import cn.obsavan.page.web.gecko.火狐桥接;
import cn.obsavan.toolutils.listview.ListView;

import com.google.android.exoplayer2.drm.DefaultDrmSession;
import com.google.android.exoplayer2.k1;

import editor.FastScrollView;

import org.apache.commons.io.function.IOBaseStream;
import org.apache.commons.io.function.IORunnable;
import org.apache.commons.lang3.concurrent.TimedSemaphore;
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
            case 0:
                ((DefaultDrmSession) target).b(null);
                return;
            case 1:
                ((FlagHolder) target).flag = true;
                return;
            case 2:
                AudioRestrictionControllerImpl.a((AudioRestrictionControllerImpl) target);
                return;
            case 3:
                AndroidComposeView.Companion.b((AndroidComposeView) target);
                return;
            case 4:
                ComputableLiveData.b((ComputableLiveData) target);
                return;
            case 5:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) target);
                return;
            case 6:
                SurfaceHolderFrameWriter.h((SurfaceHolder) target);
                return;
            case 7:
                火狐扩展安装确认$1.applyIcon((Bitmap) target);
                return;
            case 8:
                火狐扩展管理.notifyInstallSuccess((BiFunction) target);
                return;
            case 9:
                GeckoWebKt.runDeferred((GeckoWebKt) target);
                return;
            case 10:
                GeckoWebKt$bindDelegates$1.runDeferred((String) target);
                return;
            case 11:
                火狐桥接.patchBridgeInBackground((GeckoRuntime) target);
                return;
            case 12:
                ((k1) target).b();
                return;
            case 13:
                ((HandlerThread) target).quit();
                return;
            case 14:
                // A null customAdapter is skipped, so kind 14 does nothing until an adapter is
                // set.
                ListView listView = (ListView) target;
                RecyclerView.Adapter<?> adapter = listView.customAdapter;
                if (adapter != null) adapter.notifyDataSetChanged();
                return;
            case 15:
                ((FastScrollView) target).setState(3);
                return;
            case 16:
                IOBaseStream.N0((IORunnable) target);
                return;
            case 17:
                ((TimedSemaphore) target).endOfPeriod();
                return;
            case 18:
                ((SurfaceRequest) target).willNotProvideSurface();
                return;
            // Any kind outside 0 to 18, negatives included, lands here and closes target as a
            // DeferrableSurface.
            default:
                ((DeferrableSurface) target).close();
        }
    }

    public final Object target;
}
