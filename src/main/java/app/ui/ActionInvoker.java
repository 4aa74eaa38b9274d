package app.ui;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.camera.camera2.impl.FlashControl;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState;
import androidx.compose.foundation.text.selection.SelectionMagnifierKt;
import androidx.compose.material3.g0;
import androidx.compose.material3.internal.ChildSemanticsNode;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.node.TraversableNode;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.AnnotatedStringKt;
import androidx.compose.ui.text.MultiParagraphKt;
import androidx.compose.ui.text.ParagraphInfo;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.Savers_androidKt;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntSize;
import androidx.savedstate.serialization.SavedStateConfigurationKt;
import androidx.window.layout.WindowMetricsCalculator;

import cn.obsavan.apps.App;
import cn.obsavan.apps.CrashHandler;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.FloatPlayerManager;
import cn.obsavan.extend.jian.MAppFunction;
import cn.obsavan.mbrowser.R;
import app.action2.DialogHolder;
import app.floating.FloatPlayerRegistry;
import app.fragment2.BaseTabFragment;
import app.player.PlayerControlView;
import app.player.PlayerView;
import app.page.fragment.TabPagerFragment;
import functions.ValueCallback2;

import java.util.List;
import kotlin.Unit;

// Shared one-argument callback; kind selects which action runs on the argument.
public final class ActionInvoker implements ValueCallback2 {
    /**
     * Fixed at construction; one instance always runs the same branch.
     */
    public final int kind;

    public ActionInvoker(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // Reloads only when the fragment has a tab manager; otherwise nothing happens and unit
            // is still returned.
            case 0: BaseTabFragment fragment = (BaseTabFragment) obj; fragment.getClass(); TabPagerFragment tabManager = fragment.tabManager(); if (tabManager != null) { tabManager.onReload(); } return Unit.INSTANCE;
            // Cases 1 to 16 and 20 forward the cast argument to a library helper and return its
            // result unchanged.
            case 1: return FlashControl.c((Throwable) obj);
            case 2: return VectorConvertersKt.b((Dp) obj);
            case 3: return VectorConvertersKt.o((AnimationVector2D) obj);
            case 4: return VectorConvertersKt.a((IntSize) obj);
            case 5: return LazyStaggeredGridState.b((List) obj);
            case 6: return SelectionMagnifierKt.a((Offset) obj);
            case 7: return ChildSemanticsNode.b((TraversableNode) obj);
            case 8: return AnnotatedStringKt.a((AnnotatedString.Annotation) obj);
            case 9: return MultiParagraphKt.a((ParagraphInfo) obj);
            case 10: return SaversKt.G(obj);
            case 11: return SaversKt.i0(obj);
            case 12: return SaversKt.P(obj);
            case 13: return SaversKt.a(obj);
            case 14: return Savers_androidKt.a(obj);
            case 15: return TextFieldValue.b(obj);
            case 16: return WindowMetricsCalculator.Companion.a((WindowMetricsCalculator) obj);
            // The page-changed hook is always given null here.
            case 17: BaseTabFragment fragment2 = (BaseTabFragment) obj; fragment2.getClass(); fragment2.onPageChanged(null); return Unit.INSTANCE;
            case 18: ((KuoZhanSql) obj).getClass(); DialogUtils2.showMessage(App.Companion.getString2(R.string.安装成功)); return Unit.INSTANCE;
            // Dismisses only a dialog that is showing, but always clears the holder, so no
            // dismissed dialog is kept.
            case 19: ((AppCompatActivity) obj).getClass(); Dialog appCompatDialog = DialogHolder.dialog; if (appCompatDialog != null && appCompatDialog.isShowing()) { AppCompatDialog appCompatDialog2 = DialogHolder.dialog; appCompatDialog2.getClass(); appCompatDialog2.dismiss(); } DialogHolder.dialog = null; return Unit.INSTANCE;
            case 20: return SavedStateConfigurationKt.a((List) obj);
            case 21: BaseTabFragment fragment3 = (BaseTabFragment) obj; fragment3.getClass(); fragment3.onShow(); return Unit.INSTANCE;
            // With no float container, the activity is asked to run an action first. With one, it
            // is emptied and the float controller re-added, then the registry is updated. Both
            // paths set tiny screen and enter tiny mode, and tiny mode is skipped while the player
            // is parsing.
            case 22: AppCompatActivity activity = (AppCompatActivity) obj; FrameLayout floatFrame = FloatPlayerManager.floatContainer; activity.getClass(); ViewGroup container = FloatPlayerManager.floatContainer; if (container == null) { androidx.compose.foundation.text.a_2 action = new androidx.compose.foundation.text.a_2(5); App.Companion.withActivity(new g0(1, action)); PlayerView player = FloatPlayerManager.floatController; if (player != null) { PlayerControlView controller = player.getController(); if (controller != null) { controller.setTinyScreen(true); } } PlayerView activePlayer = FloatPlayerManager.floatController; if (activePlayer != null && !activePlayer.parsing) { activePlayer.enterTinyMode(); } } else { container.removeAllViews(); ViewGroup parentContainer = FloatPlayerManager.floatContainer; if (parentContainer != null) { parentContainer.addView(FloatPlayerManager.floatController); } PlayerView player = FloatPlayerManager.floatController; if (player != null) { PlayerControlView controller = player.getController(); if (controller != null) { controller.setTinyScreen(true); } } PlayerView activePlayer = FloatPlayerManager.floatController; if (activePlayer != null && !activePlayer.parsing) { activePlayer.enterTinyMode(); } FloatPlayerRegistry.update(true, true); } return Unit.INSTANCE;
            // Only unboxes the value, so a null argument throws; the value itself is ignored.
            case 23: ((Boolean) obj).booleanValue(); return Unit.INSTANCE;
            // Clears the reported flag before telling the user the submission failed.
            case 24: ((String) obj).getClass(); CrashHandler.reported = false; App.Companion.toastRes(R.string.提交失败下次再试); return Unit.INSTANCE;
            // Kinds 25 to 28, and any kind above 28 via default, forward the fragment to
            // MAppFunction.
            case 25: return MAppFunction.goHome((BaseTabFragment) obj);
            case 26: return MAppFunction.closeCurrentPage((BaseTabFragment) obj);
            case 27: return MAppFunction.searchPage((BaseTabFragment) obj);
            case 28: return MAppFunction.forceGoBack((BaseTabFragment) obj);
            default: return MAppFunction.showPageInfo((BaseTabFragment) obj);
        }
    }
}
