package app.ui;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.compose.material3.g0;

import cn.obsavan.apps.App;
import cn.obsavan.apps.CrashHandler;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.FloatPlayerManager;
import cn.obsavan.extend.jian.MAppFunction;
import cn.obsavan.mbrowser.R;
import app.action2.DialogHolder;
import floatwindow.FloatPlayerRegistry;
import app.fragment2.BaseTabFragment;
import app.player.PlayerControlView;
import app.player.PlayerView;
import app.page.fragment.TabPagerFragment;
import functions.ValueCallback2;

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
            case 0: BaseTabFragment fragment = (BaseTabFragment) obj; fragment.getClass(); TabPagerFragment tabManager = fragment.getTabManager(); if (tabManager != null) { tabManager.onReload(); } return Unit.INSTANCE;
            // Kinds 1 to 16 and 20 were camera, Compose, window and saved-state library lambdas
            // calling members no release has; they are mended out.
            // The page-changed hook is always given null here.
            case 17: BaseTabFragment fragment2 = (BaseTabFragment) obj; fragment2.getClass(); fragment2.onPageChanged(null); return Unit.INSTANCE;
            case 18: ((KuoZhanSql) obj).getClass(); DialogUtils2.showMessage(App.Companion.getString2(R.string.安装成功)); return Unit.INSTANCE;
            // Dismisses only a dialog that is showing, but always clears the holder, so no
            // dismissed dialog is kept.
            case 19: ((AppCompatActivity) obj).getClass(); Dialog appCompatDialog = DialogHolder.dialog; if (appCompatDialog != null && appCompatDialog.isShowing()) { AppCompatDialog appCompatDialog2 = DialogHolder.dialog; appCompatDialog2.getClass(); appCompatDialog2.dismiss(); } DialogHolder.dialog = null; return Unit.INSTANCE;
            case 21: BaseTabFragment fragment3 = (BaseTabFragment) obj; fragment3.getClass(); fragment3.onShow(); return Unit.INSTANCE;
            // With no float container, the activity is asked to run an action first. With one, it
            // is emptied and the float controller re-added, then the registry is updated. Both
            // paths set tiny screen and enter tiny mode, and tiny mode is skipped while the player
            // is parsing.
            case 22: AppCompatActivity activity = (AppCompatActivity) obj; FrameLayout floatFrame = FloatPlayerManager.floatContainer; activity.getClass(); ViewGroup container = FloatPlayerManager.floatContainer; if (container == null) { androidx.compose.foundation.text.a_2 action = new androidx.compose.foundation.text.a_2(5); App.Companion.withActivity(new g0(1, action)); PlayerView player = FloatPlayerManager.floatController; if (player != null) { PlayerControlView controller = player.getController(); if (controller != null) { controller.setTinyScreen(true); } } PlayerView activePlayer = FloatPlayerManager.floatController; if (activePlayer != null && !activePlayer.getParserIng()) { activePlayer.startTinyScreen(); } } else { container.removeAllViews(); ViewGroup parentContainer = FloatPlayerManager.floatContainer; if (parentContainer != null) { parentContainer.addView(FloatPlayerManager.floatController); } PlayerView player = FloatPlayerManager.floatController; if (player != null) { PlayerControlView controller = player.getController(); if (controller != null) { controller.setTinyScreen(true); } } PlayerView activePlayer = FloatPlayerManager.floatController; if (activePlayer != null && !activePlayer.getParserIng()) { activePlayer.startTinyScreen(); } FloatPlayerRegistry.updateState(true, true); } return Unit.INSTANCE;
            // Only unboxes the value, so a null argument throws; the value itself is ignored.
            case 23: ((Boolean) obj).booleanValue(); return Unit.INSTANCE;
            // Clears the reported flag before telling the user the submission failed.
            case 24: ((String) obj).getClass(); CrashHandler.reported = false; App.Companion.toastRes(R.string.提交失败下次再试); return Unit.INSTANCE;
            // Kinds 25 to 28, and any kind above 28 via default, forward the fragment to
            // MAppFunction.
            case 25: return Unit.INSTANCE; // kind 25: nothing constructs it; MAppFunction.goHome isn't in the tree
            case 26: return Unit.INSTANCE; // kind 26: nothing constructs it; MAppFunction.closeCurrentPage isn't in the tree
            case 27: return Unit.INSTANCE; // kind 27: nothing constructs it; MAppFunction.searchPage isn't in the tree
            case 28: return Unit.INSTANCE; // kind 28: nothing constructs it; MAppFunction.forceGoBack isn't in the tree
            default: return Unit.INSTANCE; // other kinds: nothing constructs them; MAppFunction.showPageInfo isn't in the tree
        }
    }
}
