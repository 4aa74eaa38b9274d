package app.dispatch;

import app.text.ErrorLogger;
import app.text.MediaPeriodRef;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.Surface;
import android.view.View;

import androidx.camera.camera2.adapter.CameraUseCaseAdapter;
import androidx.camera.camera2.impl.CameraCallbackMap;
import androidx.camera.camera2.impl.ComboRequestListener;
import androidx.camera.camera2.impl.MeteringRepeating;
import androidx.camera.camera2.pipe.Request;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.SessionConfig;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup;
import androidx.camera.core.imagecapture.ProcessingNode;
import androidx.camera.core.imagecapture.ProcessingRequest;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraPresenceProvider;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.SurfaceProcessorWithExecutor;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Consumer;
import androidx.media3.common.audio.AudioManagerCompat;
import androidx.media3.common.util.BackgroundThreadStateHandler;
import androidx.media3.common.util.ConditionVariable;
import androidx.media3.common.video.SurfaceHolderFrameWriter;

import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.QmPage;
import cn.obsavan.page.extend.FvCusScan;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.theme.app.Page;
import cn.obsavan.theme.fragment.BottomDividerNavLayout;
import cn.obsavan.theme.fragment.TFpContent;

import com.google.android.exoplayer2.b1;
import com.google.android.exoplayer2.d0;
import com.google.android.exoplayer2.drm.c_2;
import com.google.android.exoplayer2.h0;
import com.google.android.exoplayer2.m1_2;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.x0;
import com.google.common.base.Function;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Result;

import kotlinx.coroutines.selects.i_2;

import functions.ValueCallback2;

import org.mozilla.geckoview.WebExtension;
import kotlin.Unit;

/**
 * One Runnable that carries a single deferred call; kind selects the call, and target and argument
 * are cast to the types that branch expects. A mismatch shows up only as a ClassCastException when
 * run() executes, not at construction.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public final Object argument;

    public DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Any kind outside 0–21, negative ones included, falls through to the default branch.
        switch (this.kind) {
            case 0: {
                LifecycleCamera.a((ResolvedFeatureGroup) target, (SessionConfig) this.argument);
                return;
            }

            case 1: {
                c_2.a_2 event = (c_2.a_2) target;
                ((c_2) this.argument).z(event.a, event.b);
                return;
            }

            case 2: {
                CameraCallbackMap.n((CameraUseCaseAdapter.CaptureCallbackContainer) target, (CameraCaptureSession) this.argument);
                return;
            }

            case 3: {
                ComboRequestListener.d((Request.Listener) target, (Request) this.argument);
                return;
            }

            case 4: {
                MeteringRepeating.b((Surface) target, (SurfaceTexture) this.argument);
                return;
            }

            case 5: {
                CameraX.a((CameraX) target, (CallbackToFutureAdapter.Completer) this.argument);
                return;
            }

            case 6: {
                Preview.c((Preview.SurfaceProvider) target, (SurfaceRequest) this.argument);
                return;
            }

            case 7: {
                SurfaceRequest.f((Consumer) target, (Surface) this.argument);
                return;
            }

            case 8: {
                CameraPresenceProvider.a((CameraInfoInternal) target, (androidx.camera.core.impl.g) this.argument);
                return;
            }

            case 9: {
                DeferrableSurface deferrableSurface = (DeferrableSurface) target;
                // The string argument goes first here, ahead of the surface.
                DeferrableSurface.c((String) this.argument, deferrableSurface);
                return;
            }

            case 10: {
                LiveDataObservable.g((LiveDataObservable) target, (CallbackToFutureAdapter.Completer) this.argument);
                return;
            }
            case 11:
                AudioManagerCompat.a((Context) target, (ConditionVariable) this.argument);
                return;
            case 12:
                BackgroundThreadStateHandler.a((BackgroundThreadStateHandler) target, (Function) this.argument);
                return;
            case 13:
                SurfaceHolderFrameWriter.f((Executor) target, (Runnable) this.argument);
                return;
            case 14: {
                FvCusScan fvCusScan = (FvCusScan) target;
                final var baseUrl = (String) this.argument;

                // Release the camera before handing the result on
                try {
                    ProcessCameraProvider cameraProvider = fvCusScan.cameraProvider;
                    Unit unbindResult;
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                        unbindResult = Unit.INSTANCE;
                    } else {
                        unbindResult = null;
                    }
                    // The wrapped result is discarded; a missing provider just skips the unbind.
                    Result.constructor_impl(unbindResult);
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }

                // Short haptic feedback
                try {
                    Vibrator vibrator;
                    // From API 31 the vibrator comes from VibratorManager; older releases use the
                    // plain service. A null service throws here and is reported.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Object systemService = fvCusScan.getContext().getSystemService("vibrator_manager");
                        vibrator = ((VibratorManager) systemService).getDefaultVibrator();
                    } else {
                        Object systemService = fvCusScan.getContext().getSystemService("vibrator");
                        vibrator = (Vibrator) systemService;
                    }
                    // 50 ms one-shot at the default amplitude (-1).
                    vibrator.vibrate(VibrationEffect.createOneShot(50L, -1));
                    Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }

                ValueCallback2 bsURL = fvCusScan.callback;
                // Without a registered callback the result is dropped after the camera has been
                // released.
                if (bsURL != null) {
                    bsURL.invoke(baseUrl);
                }

                return;
            }
            case 15:
                GeckoWebKt.J((GeckoWebKt) target, (WebExtension) this.argument);
                return;
            case 16: {
                TFpContent tfp= (TFpContent) target;
                Page thiz= (Page) this.argument;
                BottomDividerNavLayout topNav= tfp.topNav;
                ConstraintSet constraintSet = tfp.constraintSet;
                // Nothing changes while the top nav is absent. Ids 3 and 4 are ConstraintSet.TOP
                // and BOTTOM; visibility 8 is GONE and 0 is VISIBLE.
                if(topNav != null) {
                    // For these page types the frame is pinned under the head view and the top nav
                    // is removed from layout.
                    if(tfp.hideHeadInSimplePage && (thiz instanceof QmPage || thiz instanceof ExtendStudio)) {
                        constraintSet.connect(tfp.getMFrame().getId(), 3, tfp.getHeadView().getId(), 4);
                        constraintSet.setVisibility(((View)tfp.topNav).getId(), 8);
                        constraintSet.applyTo(tfp.getRoot());
                    } else {
                        View bottomNav=tfp.bottomNav;
                        // The frame goes back under the top nav only while the bottom nav is
                        // visible; otherwise the current layout is kept.
                        if(bottomNav!=null && bottomNav.getVisibility()==View.VISIBLE) {
                            constraintSet.connect(tfp.getMFrame().getId(), 3, ((View)tfp.topNav).getId(), 4);
                            constraintSet.setVisibility(((View)tfp.topNav).getId(), 0);
                            constraintSet.applyTo(tfp.getRoot());
                        }
                    }
                }
                return;
            }
            case 17: {
                d0 player = (d0) target;
                h0.d update = (h0.d) this.argument;

                // The compound assignment stores the decremented value and yields it. Everything
                // below runs only when it reaches exactly 0, so partial updates only record flags.
                int operationCount = player.B -= update.c;
                boolean positionDiscontinuity = true;
                if (update.d) {
                    player.C = update.e;
                    player.D = true;
                }
                if (update.f) {
                    player.E = update.g;
                }
                if (operationCount == 0) {
                    m1_2 timeline = update.b.a;
                    // Reset only on a change from a non-empty to an empty timeline.
                    if (!player.Y.a.p() && timeline.p()) {
                        player.Z = -1;
                        player.a0 = 0L;
                    }
                    if (!timeline.p()) {
                        List timelines = Arrays.asList(((b1) timeline).j);
                        // Throws IllegalStateException if the counts differ, before any entry is
                        // overwritten.
                        Assertions.checkState(timelines.size() == player.n.size());
                        for (int k = 0; k < timelines.size(); k++) {
                            ((d0.d) player.n.get(k)).b = (m1_2) timelines.get(k);
                        }
                    }
                    // Long.MIN_VALUE + 1; it is passed on unchanged whenever no discontinuity is
                    // reported.
                    long discontinuityWindowStartPositionUs = -9223372036854775807L;
                    if (player.D) {
                        // Same period id and same position as the current state means no
                        // discontinuity.
                        if (update.b.b.equals(player.Y.b) && update.b.d == player.Y.r) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            // For a non-ad period the position is shifted by period.e after
                            // looking the period up, e.g. 2,000,000 + 500,000 = 2,500,000. An
                            // empty timeline or an ad keeps the raw position.
                            if (!timeline.p() && !update.b.b.isAd()) {
                                x0 info = update.b;
                                MediaPeriodRef periodId = info.b;
                                long startPositionUs = info.d;
                                Object periodUid = periodId.periodUid;
                                m1_2.b_2 period = player.m;
                                timeline.g(periodUid, period);
                                discontinuityWindowStartPositionUs = startPositionUs + period.e;
                            } else {
                                discontinuityWindowStartPositionUs = update.b.d;
                            }
                        }
                    } else {
                        discontinuityWindowStartPositionUs = -9223372036854775807L;
                        positionDiscontinuity = false;
                    }
                    // The flag is consumed by this update so the next one starts from false.
                    player.D = false;
                    player.v(
                            update.b,
                            1,
                            player.E,
                            false,
                            positionDiscontinuity,
                            player.C,
                            discontinuityWindowStartPositionUs,
                            -1);
                }
                return;
            }

            case 18:
                RemovalListeners.a((RemovalListener) target, (RemovalNotification) this.argument);
                return;

            case 19:
                ((i_2) target).e((kotlinx.coroutines.selects.a_2) this.argument, Unit.INSTANCE);
                return;

            case 20:
                ProcessingNode.d((ProcessingRequest) target, (ImageProxy) this.argument);
                return;

            case 21:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) target, (SurfaceRequest) this.argument);
                return;

            default:
                SurfaceProcessorWithExecutor.a((SurfaceProcessorWithExecutor) target, (SurfaceOutput) this.argument);
                return;
        }
    }
}
