/*
 * Routes a view click to one of several actions, picked by an integer kind fixed at construction
 * and applied to the target object passed with it. Most kinds cast target to one specific type, so
 * a kind paired with the wrong target throws ClassCastException on click. Some kinds only dismiss
 * a dialog or popup or hide a view. Others hand work to App.Companion.withActivity or pass the
 * clicked view, or a child of it, to a stored callback.
 */
package app.ui;

import android.view.View;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView;
import cn.obsavan.extend.studio.mk.MKLayoutView;
import cn.obsavan.extend.studio.mk._layout.biaoqianji.QvBiaoQianKuai;
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.idia.FanyiDialog;
import cn.obsavan.page.web.element_hide.ElementHideView;
import app.dialog.PopupManager;
import app.files.ViewHelper;
import app.complete.CompleteView;
import app.overlay.ErrorView;
import cast.DlnaCastFragment;
import editor.CoderView;
import functions.ValueCallback2;

import java.util.ArrayList;

// Shared click listener; kind selects which action runs on target.
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    /**
     * Its type depends on kind and is left unchecked until onClick casts it.
     */
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: ((BottomMenuFragment) target).dismiss(); break;
            // Builds a CallbackDispatcher of kind 0 over the ItemListDialog target and runs it
            // through withActivity, wrapped in a WrappedCallbackFunction built with 2.
            case 1: App.Companion companion = App.Companion; app.ui.CallbackDispatcher action = new app.ui.CallbackDispatcher((ItemListDialog) target, 0); companion.getClass(); companion.withActivity(new WrappedCallbackFunction(action, 2)); break;
            case 2: ((PopupManager) target).dismissPopup(); break;
            case 3: MKLayoutView.onSearchToggleClick((MKLayoutView) target, view); break;
            case 4: break; // kind 4: nothing constructs it; QvBiaoQianKuai.handleClick isn't in the tree
            // Clears the long-pressed position before hiding the menu (GONE), so the
            // hidden menu takes no layout space.
            case 5: ThemeMenuView menu = (ThemeMenuView) target; menu.setCurLongItemPosition(-1); View longClickMenu = menu.getLongclickMenuView(); longClickMenu.getClass(); longClickMenu.setVisibility(View.GONE); break;
            // Reads the clicked view's on-screen coordinates and builds a ListCardBuilder over the
            // dialog's language list at that point. The dispatch object made from the view, the
            // dialog and 19 goes in with them.
            case 6: FanyiDialog dialog = (FanyiDialog) target; view.getClass(); float floatValue = ViewHelper.getScreenX(view).floatValue(); float floatValue1 = ViewHelper.getScreenY(view).floatValue(); ArrayList languages = dialog.getLanguages(); androidx.camera.camera2.adapter.d dispatch = new androidx.camera.camera2.adapter.d(view, dialog, 19); languages.getClass(); App.Companion.withActivity(new ListCardBuilder(languages, 0, floatValue, floatValue1, dispatch)); break;
            case 7: break; // kind 7: nothing constructs it; ElementHideView.onYesClicked isn't in the tree
            case 8: ((PopupManager.DismissableDialog) target).dismiss(); break;
            // The error view is hidden before the callback runs. A null callback only hides it.
            case 9: ErrorView errorView = (ErrorView) target; errorView.setVisibility(View.GONE); ValueCallback2 callback = errorView.callback; if (callback != null) { view.getClass(); callback.invoke(view); } break;
            case 10: ((DlnaCastFragment) target).refreshDevices(); break;
            // Acts only in write mode. It turns write mode off, then passes the editor's current
            // code string to setJianData, so a second click while not in write mode does nothing.
            case 11: CoderView coderView = (CoderView) target; if (coderView.getE3EditMode2Write()) { coderView.setE3EditMode2Write(false); coderView.setJianData(coderView.getCodeEdit().getCodeStr()); } break;
            // Anchors the node dialog on the clicked view at the last child index: with 3 children
            // it passes 2, and with none it passes -1.
            case 12: JianERView view1 = (JianERView) target; int none = JianERView.DEFAULT_INDEX; view.getClass(); view1.openNodeDialog(view, view1.getChildCount() - 1); break;
            case 13: ValueCallback2 callback2 = ((CompleteView) target).callback; if (callback2 != null) { view.getClass(); callback2.invoke(view); } break;
            // Here target must itself be a ValueCallback2. It receives the child with id value
            // rather than the clicked view, and getClass throws NullPointerException if no such
            // child exists.
            default: ValueCallback2 callback3 = (ValueCallback2) target; View view2 = view.findViewById(R.id.value); view2.getClass(); callback3.invoke(view2); break;
        }
    }
}
