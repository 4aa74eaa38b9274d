package app.dispatch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.impl.FlashControl;
import androidx.camera.camera2.pipe.compat.RetryingCameraStateOpener;
import androidx.camera.camera2.pipe.core.Debug;
import androidx.camera.camera2.pipe.core.PruningProcessingQueue;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.compose.animation.core.AnimationVector1D;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.KeyframesSpec;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.TopAppBarState;
import androidx.compose.runtime.snapshots.GlobalSnapshot;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.Savers_androidKt;
import androidx.compose.ui.text.font.FontListFontFamilyTypefaceAdapter;
import androidx.compose.ui.text.font.TypefaceRequest;

import app.fragment2.BaseTabFragment;

import cn.wellalix.page.web.WebPage;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.extend.jian.MAppFunction;
import cn.obsavan.extend.jian.SystemFunction;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * A single class serves many one-argument callbacks. The id fixed at construction picks the
 * branch, so each call site has to keep using the same id.
 */
public final class SwitchInvoker implements Function1 {
    public final int id;

    public SwitchInvoker(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object p0) {
        // Each case casts p0 to the type its target expects, and a mismatched argument for an id
        // throws ClassCastException. Any id not listed, including negatives and anything above 28,
        // falls through to reloadPage.
        switch (id) {
            case 0: return ((ProcessCameraProvider.Companion) null).b((Void) p0);
            case 1: return FlashControl.a((Throwable) p0);
            case 2: return RetryingCameraStateOpener.a((Unit) p0);
            case 3: return Debug.a(p0);
            case 4: return PruningProcessingQueue.c((List) p0);
            case 5: return VectorConvertersKt.f((AnimationVector1D) p0);
            case 6: return VectorConvertersKt.c((Size) p0);
            case 7: return VectorConvertersKt.m((AnimationVector2D) p0);
            case 8: return VectorConvertersKt.j((AnimationVector1D) p0);
            case 9: return LegacyTextInputMethodRequest.c((List) p0);
            case 10: return ProgressIndicatorKt.n((KeyframesSpec.KeyframesSpecConfig) p0);
            case 11: return TopAppBarState.b((List) p0);
            case 12: return GlobalSnapshot.a(p0);
            case 13: return SaversKt.D(p0);
            case 14: return SaversKt.c0(p0);
            case 15: return SaversKt.L(p0);
            case 16: return SaversKt.b0(p0);
            case 17: return SaversKt.b(p0);
            case 18: return SaversKt.d0(p0);
            case 19: return Savers_androidKt.f(p0);
            case 20: return FontListFontFamilyTypefaceAdapter.a((TypefaceRequest) p0);
            // The side-effect branches return Unit.INSTANCE, so every path hands a non-null result
            // back to the caller.
            case 21: {
                KuoZhanSql q = (KuoZhanSql) p0;
                ExtendUtils.showInstallResult(q);
                return Unit.INSTANCE;
            }
            case 22: {
                BaseTabFragment p = (BaseTabFragment) p0;
                p.onShow();
                return Unit.INSTANCE;
            }
            case 23: return WebPage.switchToPrevTab((BaseTabFragment) p0);
            // This branch ignores its argument entirely and only returns Unit.INSTANCE.
            case 24: {
                return Unit.INSTANCE;
            }
            case 25: return MAppFunction.goBack((BaseTabFragment) p0);
            case 26: return MAppFunction.viewSource((BaseTabFragment) p0);
            case 27: return MAppFunction.sharePage((BaseTabFragment) p0);
            case 28: return MAppFunction.toggleNoImageMode((BaseTabFragment) p0);
            // This is also the branch for id 29, so an unknown id still needs p0 to be a
            // BaseTabFragment.
            default: return SystemFunction.reloadPage((BaseTabFragment) p0);
        }
    }
}
