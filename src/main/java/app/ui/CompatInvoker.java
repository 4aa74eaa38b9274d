package app.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.pipe.core.Debug;
import androidx.camera.camera2.pipe.core.PruningProcessingQueue;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.AnimationVector4D;
import androidx.compose.animation.core.KeyframesSpec;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.layout.WindowInsetsHolder;
import androidx.compose.foundation.layout.WindowInsetsPadding_androidKt;
import androidx.compose.foundation.lazy.LazyListMeasureKt;
import androidx.compose.foundation.lazy.grid.LazyGridState;
import androidx.compose.foundation.lazy.grid.LazyGridStateKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.internal.AccessibilityUtilKt;
import androidx.compose.material3.internal.ChildParentSemanticsKt;
import androidx.compose.runtime.snapshots.SnapshotIdSet;
import androidx.compose.runtime.snapshots.SnapshotKt;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.Savers_androidKt;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.compose.ui.unit.IntOffset;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.factory.VersionFactory;
import cn.obsavan.mbrowser.R;
import app.fragment2.BaseTabFragment;
import app.action2.UrlRouter;
import functions.ValueCallback2;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

// Shared one-argument callback; kind selects which action runs on the argument.
public final class CompatInvoker implements ValueCallback2 {
    /**
     * Fixed at construction; one instance always runs the same branch.
     */
    public final int kind;

    public CompatInvoker(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each case casts the argument to its own expected type, so a wrong argument throws
        // ClassCastException.
        switch (kind) {
            // The new user agent is stored before the tab reload is scheduled, so the reload uses
            // it.
            case 0: String str = (String) obj; str.getClass(); String webViewCoreUa = AppData.webViewCoreUa; AppData.setWebViewUa(str); App.Companion companion = App.Companion; app.ui.ActionInvoker action = new app.ui.ActionInvoker(0); companion.getClass(); companion.withActivity(new WrappedCallbackFunction(action, 2)); return Unit.INSTANCE;
            // Cases 1 to 26 only forward the cast argument to a library helper and return that
            // helper's result unchanged.
            case 1: return Debug.b((Pair) obj);
            case 2: return PruningProcessingQueue.b((List) obj);
            case 3: return VectorConvertersKt.l((Integer) obj);
            case 4: return VectorConvertersKt.i((AnimationVector2D) obj);
            case 5: return VectorConvertersKt.k((IntOffset) obj);
            case 6: return VectorConvertersKt.q((AnimationVector4D) obj);
            case 7: return WindowInsetsPadding_androidKt.j((WindowInsetsHolder) obj);
            case 8: return WindowInsetsPadding_androidKt.f((WindowInsetsHolder) obj);
            case 9: return WindowInsetsPadding_androidKt.c((WindowInsetsHolder) obj);
            case 10: return LazyListMeasureKt.c((Placeable.PlacementScope) obj);
            case 11: return LazyGridState.d((List) obj);
            case 12: return LazyGridStateKt.a((Integer) obj);
            case 13: return TextFieldSelectionManager.a((TextFieldValue) obj);
            case 14: return ProgressIndicatorKt.o((KeyframesSpec.KeyframesSpecConfig) obj);
            case 15: return AccessibilityUtilKt.a((SemanticsPropertyReceiver) obj);
            case 16: return ChildParentSemanticsKt.a((SemanticsPropertyReceiver) obj);
            case 17: return SnapshotKt.a((SnapshotIdSet) obj);
            // Cases 18 to 26 pass the argument on without a cast; the helper decides what it
            // accepts.
            case 18: return SaversKt.k(obj);
            case 19: return SaversKt.J(obj);
            case 20: return SaversKt.S(obj);
            case 21: return SaversKt.q(obj);
            case 22: return SaversKt.f(obj);
            case 23: return SaversKt.F(obj);
            case 24: return SaversKt.E(obj);
            case 25: return SaversKt.y(obj);
            case 26: return Savers_androidKt.j(obj);
            // Same action as ActionInvoker kind 21.
            case 27: BaseTabFragment fragment = (BaseTabFragment) obj; fragment.getClass(); fragment.onShow(); return Unit.INSTANCE;
            // The Integer is only checked for null, and its value is ignored. The update check
            // runs before the app page opens.
            case 28: ((Integer) obj).getClass(); new VersionFactory().checkUpdate(true); HashMap<String, Boolean> tempFiles = UrlRouter.tempFiles; UrlRouter.openInApp(App.Companion.getString2(R.string.app_url)); return Unit.INSTANCE;
            // Any kind above 28 lands here. The activity is only null-checked and a fixed message
            // is shown.
            default: ((AppCompatActivity) obj).getClass(); DialogUtils2.showMessage("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"); return Unit.INSTANCE;
        }
    }
}
