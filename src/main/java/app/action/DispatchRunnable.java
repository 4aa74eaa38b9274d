package app.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.camera.camera2.adapter.CameraStateAdapter;
import androidx.camera.camera2.impl.ComboRequestListener;
import androidx.camera.camera2.impl.UseCaseThreads;
import androidx.camera.camera2.pipe.Request;
import androidx.camera.camera2.pipe.RequestMetadata;
import androidx.camera.core.CameraState;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.imagecapture.ProcessingNode;
import androidx.camera.core.imagecapture.ProcessingRequest;
import androidx.camera.core.imagecapture.TakePictureRequest;
import androidx.camera.core.processing.SurfaceProcessorWithExecutor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.core.util.Consumer;
import androidx.lifecycle.DispatchQueue;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.video.SurfaceHolderFrameWriter;

import cn.obsavan.apps.App;
import cn.obsavan.dkplayer.view.SetupView;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.gecko.火狐运行时;
import cn.obsavan.page.extend.FvCusScan;
import cn.obsavan.page.extend.ScriptEditPage;
import cn.obsavan.page.web.webview.MWebKt;
import cn.nr19.jian_view.JianView;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.j0_2;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicBoolean;


import functions.BiFunction;
import functions.ValueCallback2;

import app.media.MediaListener;
import app.media.VideoSize;

import app.audio.AudioSyncLock;

import app.ui.MultiActionLambda;

import app.video.SurfaceTextureOwner;

/**
 * Runs one of many small deferred actions picked by mode; first and second must have the types
 * that mode casts them to, or run() throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 24 and every other unlisted value fall through to the default branch.
        switch (this.mode) {
            case 0:
                JianView.onPostedValue((JianView) this.second, this.first);
                return;
            case 1:
                DefaultDrmSessionManager.d reference = (DefaultDrmSessionManager.d) this.first;
                j0_2 decoderOutput = (j0_2) this.second;
                DefaultDrmSessionManager defaultDrmSessionManager = reference.this$0;
                // Does nothing when the manager's n is zero or the reference's c is already set;
                // otherwise stores the result in b and adds the reference to l. checkNotNull
                // throws if r is null.
                if (defaultDrmSessionManager.n != 0 && !reference.c) {
                    reference.b = defaultDrmSessionManager.e(Assertions.checkNotNull(defaultDrmSessionManager.r), reference.a, decoderOutput, false);
                    defaultDrmSessionManager.l.add(reference);
                    return;
                }
                return;
            case 2:
                ComponentActivity.b((ComponentActivity) this.first, (OnBackPressedDispatcher) this.second);
                return;
            case 3:
                CameraStateAdapter.a((Consumer) this.first, (CameraState) this.second);
                return;
            case 4:
                ComboRequestListener.k((Request.Listener) this.first, (RequestMetadata) this.second);
                return;
            case 5:
                UseCaseThreads.a((UseCaseThreads) this.first, (Runnable) this.second);
                return;
            case 6:
                DispatchQueue.a((DispatchQueue) this.first, (Runnable) this.second);
                return;
            case 7:
                SimpleBasePlayer.g0((SimpleBasePlayer) this.first, (ListenableFuture) this.second);
                return;
            case 8:
                SurfaceHolderFrameWriter.e((SurfaceHolderFrameWriter) this.first, (IllegalStateException) this.second);
                return;
            case 9:
                火狐扩展管理.reportUninstallFailure((BiFunction) this.first, (Throwable) this.second);
                return;
            case 10:
                火狐运行时.createRuntimeOnIdle((AtomicBoolean) this.first, (Context) this.second);
                return;
            case 11:
                String str = (String) this.first;
                androidx.camera.camera2.config.b_2 switchLambda = (androidx.camera.camera2.config.b_2) this.second;
                App.Companion.withActivity(new MultiActionLambda(str, switchLambda, 27));
                return;
            case 12:
                String str2 = (String) this.first;
                FvCusScan scan = (FvCusScan) this.second;
                // A null or blank string skips analysis and reports "" to the callback, if one is
                // set.
                if (str2 != null && !StringsKt.isBlank(str2)) {
                    // Only the caller that flips analyzing from false to true posts the analysis;
                    // calls made while it is already true are dropped.
                    if (!scan.analyzing.compareAndSet(false, true)) {
                        return;
                    }
                    scan.post(new app.dispatch.DispatchRunnable(scan, str2, 14));
                    return;
                }
                ValueCallback2 valueCallback2 = scan.callback;
                if (valueCallback2 != null) {
                    valueCallback2.invoke("");
                    return;
                }
                return;
            case 13:
                ScriptEditPage page = (ScriptEditPage) this.first;
                String str3 = (String) this.second;
                // Fields are filled before the editor text is set.
                page.fillFields();
                page.getViewCoder().setText(str3);
                return;
            case 14:
                MWebKt.loadExtensionHint((MWebKt) this.first, (String) this.second);
                return;
            case 15:
                SetupView setupView = (SetupView) this.first;
                String str5 = (String) this.second;
                // Clears the previous video info and the audio and text lists, keeping only the
                // new URL.
                setupView.ttVideoInfo.setText("");
                setupView.ttVideoUrl.setText(str5);
                setupView.listAudio.clear();
                setupView.listText.clear();
                return;
            case 16:
                ProcessingNode.b((ProcessingRequest) this.first, (Bitmap) this.second);
                return;
            case 17:
                TakePictureRequest.d((TakePictureRequest) this.first, (Bitmap) this.second);
                return;
            case 18:
                MediaListener.ListenerHolder listenerHolder = (MediaListener.ListenerHolder) this.first;
                VideoSize videoSize = (VideoSize) this.second;
                ((MediaListener) Util.castNonNull(listenerHolder.listener)).onVideoSizeChanged(videoSize);
                return;
            case 19:
                MediaListener.ListenerHolder listenerHolder2 = (MediaListener.ListenerHolder) this.first;
                Exception exception = (Exception) this.second;
                ((MediaListener) Util.castNonNull(listenerHolder2.listener)).onError(exception);
                return;
            case 20:
                SurfaceProcessorWithExecutor.b((SurfaceProcessorWithExecutor) this.first, (SurfaceRequest) this.second);
                return;
            case 21:
                SurfaceTextureOwner owner = (SurfaceTextureOwner) this.first;
                SurfaceTexture newSurfaceTexture = (SurfaceTexture) this.second;
                // Keeps the old texture and surface so they can be released after the swap.
                SurfaceTexture surfaceTexture = owner.surfaceTexture;
                Surface surface = owner.surface;
                Surface surface2 = new Surface(newSurfaceTexture);
                owner.surfaceTexture = newSurfaceTexture;
                owner.surface = surface2;
                // Listeners get the new surface before the old texture and surface are released,
                // so none is left holding only released objects.
                for (SurfaceTextureOwner.SurfaceListener listener : owner.listeners) {
                    listener.onSurfaceChanged(surface2);
                }
                // Both old values are null on the first swap, so nothing is released then.
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
            case 22:
                DualSurfaceProcessor.g((DualSurfaceProcessor) this.first, (SurfaceRequest) this.second);
                return;
            case 23:
                com.google.android.exoplayer2.audio.b_2.a_2 audioEvent = (com.google.android.exoplayer2.audio.b_2.a_2) this.first;
                String str6 = (String) this.second;
                ((com.google.android.exoplayer2.audio.b_2) Util.castNonNull(audioEvent.b)).c(str6);
                return;
            default:
                com.google.android.exoplayer2.audio.b_2.a_2 audioEvent2 = (com.google.android.exoplayer2.audio.b_2.a_2) this.first;
                AudioSyncLock audioSyncLock = (AudioSyncLock) this.second;
                // acquires and releases the lock's monitor before passing it on
                synchronized (audioSyncLock) {
                }
                ((com.google.android.exoplayer2.audio.b_2) Util.castNonNull(audioEvent2.b)).e(audioSyncLock);
                return;
        }
    }
}
