/*
 * Runs one of three UI actions, chosen by the integer kind, on a target object with one argument;
 * any other kind does nothing. Kind 14 ends a scan by unbinding the camera, giving a short
 * vibration and passing the scanned string to the scanner's callback. Kind 15 forwards a web
 * extension to the web view's handler. Kind 16 re-anchors a page's content frame below the header
 * or the top navigation. All three fields are set once in the constructor and read only in run.
 */
package app.dispatch;

import app.text.ErrorLogger;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.QmPage;
import cn.obsavan.page.extend.FvCusScan;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.theme.app.Page;
import cn.obsavan.theme.fragment.BottomDividerNavLayout;
import cn.obsavan.theme.fragment.TFpContent;





import functions.ValueCallback2;

import org.mozilla.geckoview.WebExtension;
import kotlin.Unit;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run: only 14, 15 and 16 act, and every other value returns at once.
     */
    public final int kind;

    /**
     * Cast per kind in run: FvCusScan for 14, GeckoWebKt for 15, TFpContent for 16; a mismatched
     * type throws ClassCastException there.
     */
    public final Object target;

    /**
     * Cast per kind as well: String for 14, WebExtension for 15, Page for 16.
     */
    public final Object argument;

    /**
     * The kind comes last among the parameters even though it is the first field.
     */
    public DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 14: {
                FvCusScan fvCusScan = (FvCusScan) target;
                final var baseUrl = (String) this.argument;

                // Release the camera before handing the result on
                try {
                    ProcessCameraProvider cameraProvider = fvCusScan.getCameraProvider();
                    Unit unbindResult;
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                        unbindResult = Unit.INSTANCE;
                    } else {
                        unbindResult = null;
                    }
                    // A missing provider just skips the unbind.
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }

                // Short haptic feedback
                try {
                    Vibrator vibrator;
                    // From API 31 the vibrator comes from VibratorManager; older versions cast the
                    // legacy vibrator service directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Object systemService = fvCusScan.getContext().getSystemService("vibrator_manager");
                        vibrator = ((VibratorManager) systemService).getDefaultVibrator();
                    } else {
                        Object systemService = fvCusScan.getContext().getSystemService("vibrator");
                        vibrator = (Vibrator) systemService;
                    }
                    // A single 50 ms pulse; -1 is VibrationEffect.DEFAULT_AMPLITUDE. Each step has
                    // its own try, so a failed unbind does not stop the vibration.
                    vibrator.vibrate(VibrationEffect.createOneShot(50L, -1));
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }

                // The callback runs after both guarded steps, so the scan result is delivered even
                // if unbinding or vibration threw; with no callback the result is dropped.
                kotlin.jvm.functions.Function1 bsURL = fvCusScan.getCallback();
                if (bsURL != null) {
                    bsURL.invoke(baseUrl);
                }

                return;
            }
            case 15:
                GeckoWebKt.onWebExtension((GeckoWebKt) target, (WebExtension) this.argument);
                return;
            case 16: {
                TFpContent tfp= (TFpContent) target;
                Page thiz= (Page) this.argument;
                BottomDividerNavLayout topNav= tfp.topNav;
                ConstraintSet constraintSet = tfp.constraintSet;
                // Nothing changes while the top nav is absent.
                if(topNav != null) {
                    // In simple pages (QmPage or ExtendStudio) with the head hidden, the frame's
                    // top is tied to the bottom of the head view and the top nav is set to GONE.
                    if(tfp.hideHeadInSimplePage && (thiz instanceof QmPage || thiz instanceof ExtendStudio)) {
                        constraintSet.connect(tfp.getMFrame().getId(), ConstraintSet.TOP, tfp.getHeadView().getId(), ConstraintSet.BOTTOM);
                        constraintSet.setVisibility(((View)tfp.topNav).getId(), View.GONE);
                        // connect and setVisibility only edit the ConstraintSet; applyTo pushes
                        // the changes to the root layout.
                        constraintSet.applyTo(tfp.getRoot());
                    } else {
                        View bottomNav=tfp.bottomNav;
                        // If bottomNav is null or not VISIBLE, the layout stays as it is;
                        // otherwise the frame sits below a visible top nav.
                        if(bottomNav!=null && bottomNav.getVisibility()==View.VISIBLE) {
                            constraintSet.connect(tfp.getMFrame().getId(), ConstraintSet.TOP, ((View)tfp.topNav).getId(), ConstraintSet.BOTTOM);
                            constraintSet.setVisibility(((View)tfp.topNav).getId(), View.VISIBLE);
                            constraintSet.applyTo(tfp.getRoot());
                        }
                    }
                }
                return;
            }
            // Kinds 0-13, 17-21 and the default stood for library lambdas (camera, media, ExoPlayer
            // playback info, cache removal, coroutine select, surface processing) that no release
            // of those libraries has; they are mended out.
            default:
                return;
        }
    }
}
