/*
 * Forwards a click to one of many unrelated screens, picking the action by the integer type code
 * given at construction and casting the stored target to the class that action expects. Codes 0 to
 * 18 each have a branch, and every other code falls through to the CompleteView branch. Each
 * branch returns as soon as its action is done. A target whose class does not match its code fails
 * with a ClassCastException when the click arrives.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PopupManager;
import app.files.ViewHelper;
import app.page.search.SearchTipsPage;
import app.studio.VisualEditor;
import app.task.DispatchLambda;
import app.ui.MultiLambda;
import app.ui.card.EventCardView;
import app.complete.CompleteView;
import studio.lantafen.DataCardView;
import app.overlay.ErrorView;
import editor.CoderView;
import editor.NodeBuilder;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.ativitity.ScanActivity;
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.BatchManagerView;
import cn.obsavan.page.extend.CodeEditView;
import cn.obsavan.page.extend.FavoritePage;
import cn.obsavan.page.extend.FvBookmark;
import cn.obsavan.page.extend.ImageManageView;
import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.obsavan.page.web.element_hide.ElementHideView;
import cn.obsavan.toolutils.utils.ImageUtils;
import cn.nr19.jian.object.EON;
import cn.nr19.jian_view.JianView;


import cast.DeviceRegistry;
import cast.DlnaCastFragment;

import functions.ValueCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.fourthline.cling.model.meta.Device;

/**
 * Click listener whose action is chosen by {@code type} and applied to {@code target}.
 */
public final class ViewClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed for the listener's lifetime, so one instance
     * always runs the same action.
     */
    public final int type;

    /**
     * Object the chosen action runs on; its runtime class must match what the branch for type
     * casts it to.
     */
    public final Object target;

    public ViewClickListener(Object object, int type) {
        this.type = type;
        this.target = object;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Some branches use the clicked view v as well as the target, so they also require v to be
        // of a specific class.
        switch (this.type) {
            case 0:
                ((SearchPanel) this.target).submitKeyword();
                return;
            case 1:
                ((SearchTipsPage) this.target).search();
                return;
            case 2:
                ((Dialog) this.target).dismiss();
                return;
            case 3: {
                // With the list in edit mode the button deletes the selected bookmarks after a
                // confirmation dialog; otherwise it moves the list to its next layout style.
                FavoritePage favoritePage = (FavoritePage) this.target;
                FvBookmark listBookmark = favoritePage.listBookmark;
                ImageView image = favoritePage.btnSort;
                if (listBookmark.getEditMode()) {
                    List<Integer> selIds = listBookmark.getCurSelids();
                    // Nothing selected shows a toast and stops there, so no confirmation opens for
                    // an empty deletion.
                    if (selIds.isEmpty()) {
                        App.Companion.toastRes(R.string.请先选择操作项目);
                        return;
                    }
                    App.Companion cpn = App.Companion;
                    String confimTitle = cpn.getString2(R.string.删除确认);
                    androidx.camera.camera2.adapter.d onOkClick = new androidx.camera.camera2.adapter.d(selIds, listBookmark, 12);
                    String okText = cpn.getString2(R.string.确定);
                    String cancelText = cpn.getString2(R.string.取消);
                    // The dialog receives the selected ids and the list through onOkClick, so the
                    // deletion waits until the user confirms.
                    ConfirmOrEditAction confirmOrEditAction = new ConfirmOrEditAction(null, confimTitle, okText, cancelText, onOkClick, 0);
                    cpn.withActivity(confirmOrEditAction);
                    return;
                }
                // Cycle through the list styles
                FvBookmark.ListStyle listStyle;
                // Styles cycle 单列 → 方块 → 长方块 → 单列; the default branch catches 长方块, and any other
                // value, and returns to 单列.
                switch (listBookmark.getCurStyle()) {
                    case 单列:
                        listStyle = FvBookmark.ListStyle.方块;
                        break;
                    case 方块:
                        listStyle = FvBookmark.ListStyle.长方块;
                        break;
                    default:
                        listStyle = FvBookmark.ListStyle.单列;
                        break;
                }
                listBookmark.setCurStyle(listStyle);
                listBookmark.applyStyle(listBookmark.getCurStyle());
                // The icon is chosen from the style read back after applyStyle, so button and list
                // show the same style; a style other than these three throws.
                switch (listBookmark.getCurStyle()) {
                    case 单列:
                        image.setImageResource(R.mipmap.danlie);
                        return;
                    case 方块:
                        image.setImageResource(R.mipmap.fangkuai);
                        return;
                    case 长方块:
                        image.setImageResource(R.mipmap.changfangkuai);
                        return;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
            }
            case 4: {
                CodeEditView codeEditView = (CodeEditView) this.target;
                kotlin.jvm.functions.Function1 callback = codeEditView.getCallback();
                if (callback != null) {
                    callback.invoke(null);
                }
                return;
            }
            case 5:
                ((BatchManagerView) this.target).setSearchMode(true);
                return;
            case 6: {
                // Switches between styles 0 and 1, and the clicked view must be an ImageView
                // because its icon changes with the style.
                ImageManageView imageManageView = (ImageManageView) this.target;
                if (imageManageView.style == 0) {
                    imageManageView.applyStyle(1);
                    ((ImageView) v).setImageResource(R.mipmap.duolie);
                } else {
                    imageManageView.applyStyle(0);
                    ((ImageView) v).setImageResource(R.mipmap.danlie);
                }
                // A full notifyDataSetChanged makes every item rebind under the new style; with no
                // adapter set, the refresh is skipped.
                RecyclerView.Adapter adapter = imageManageView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 7:
                ((ElementHideView) this.target).getListener().cancel();
                return;
            case 8: {
                int i = ScanActivity.DEFAULT_VALUE;
                ((ScanActivity) this.target).finish();
                return;
            }
            case 9: {
                // Resets the home layout to a fixed default EON with an empty 背景, 搜索框 and 项目 and a
                // LOGO of 168 by 68.
                HomeLayoutSetupView homeLayoutSetupView = (HomeLayoutSetupView) this.target;
                int i2 = HomeLayoutSetupView.MODE_IMAGE;
                EON eon = new EON("{背景:{},搜索框:{},LOGO:{宽度:168,高度:68},项目:{}}");
                // The new data is stored on the view before the UI task is posted, so that task
                // and updateData both see the reset object.
                homeLayoutSetupView.data = eon;
                App.Companion.runOnUi(new DispatchLambda(homeLayoutSetupView, eon, 29));
                homeLayoutSetupView.updateData("", null);
                return;
            }
            case 10: {
                ErrorView errorView = (ErrorView) this.target;
                // The error view is hidden before the callback receives the
                // clicked view.
                errorView.setVisibility(View.GONE);
                ValueCallback2 callback = errorView.callback;
                if (callback != null) {
                    callback.invoke(v);
                }
                return;
            }
            case 11: {
                DlnaCastFragment fragment = (DlnaCastFragment) this.target;
                // With no device in the registry, the click shows a toast and starts a new device
                // search instead of opening a list.
                if (DeviceRegistry.get(fragment.getCtx()).devices.size() < 1) {
                    App.Companion.toastRes(R.string.未发现设备);
                    fragment.refreshDevices();
                    return;
                }
                ArrayList devices = new ArrayList<>();
                for (Device device : (ArrayList<Device>) (ArrayList) DeviceRegistry.get(fragment.getCtx()).devices) {
                    // One list item per registered device, labelled with its friendly name; a
                    // device whose friendly name is null throws a NullPointerException here.
                    devices.add(new ListItem(Objects.requireNonNull(device.getDetails().getFriendlyName())));
                }
                // The popup opens at the clicked view's screen position.
                float x = ViewHelper.getScreenX(v).floatValue();
                float y = ViewHelper.getScreenY(v).floatValue();
                MultiLambda onSelect = new MultiLambda(fragment, devices, 25);
                ListCardBuilder listPopup = new ListCardBuilder(devices, 0, x, y, onSelect);
                App.Companion.withActivity(listPopup);
                return;
            }
            case 12: {
                CoderView coderView = (CoderView) this.target;
                // Closing the editor hides it and hands one NodeBuilder, holding the current code
                // type and source, to the registered listener.
                coderView.setVisibility(View.GONE);
                NodeBuilder builder = new NodeBuilder();
                builder.setNodeType(coderView.curCodeType);
                // When the visual editor is shown, the source is serialized
                // from its node tree; otherwise the raw editor text is used.
                if (coderView.getJianViewScroll().getVisibility() == View.VISIBLE) {
                    builder.setSource(coderView.getJianView().collectData().toStr(0));
                } else {
                    builder.source = String.valueOf(coderView.getCodeEdit().getCodeStr());
                }
                kotlin.jvm.functions.Function1 listener = coderView.getCoderListener();
                if (listener != null) {
                    listener.invoke(builder);
                }
                // The listener is cleared after one delivery, so a later click passes the result
                // to no one until a new listener is set.
                coderView.setCoderListener(null);
                ImageUtils.hideKeyboardFromView(coderView.getCodeEdit());
                return;
            }
            case 13: {
                VisualEditor visual = (VisualEditor) this.target;
                // The clicked view must be a JianView; it becomes the object the visual editor is
                // editing.
                visual.setCurEditObj((JianView) v);
                return;
            }
            case 14: {
                // Here the target is a root view, and the toggle acts on its btnHide and attrView
                // children found by id.
                View rootView = (View) this.target;
                int i3 = EvrAttrSetupView.DEFAULT_MODE;
                ViewHelper.toggleVisibility(rootView.findViewById(R.id.btnHide), rootView.findViewById(R.id.attrView));
                return;
            }
            case 15:
                ((PopupManager.DismissableDialog) this.target).dismiss();
                return;
            case 16:
                // Cases 16 to 18 toggle the clicked view together with the card's list view.
                ViewHelper.toggleVisibility(v, ((EventCardView) this.target).listView);
                return;
            case 17:
                ViewHelper.toggleVisibility(v, ((KrCardData) this.target).listView);
                return;
            case 18:
                ViewHelper.toggleVisibility(v, ((DataCardView) this.target).getListView());
                return;
            default: {
                // Reached by every type code outside 0 to 18, so any such code needs a
                // CompleteView target.
                CompleteView completeView = (CompleteView) this.target;
                ValueCallback2 callback = completeView.callback;
                if (callback != null) {
                    callback.invoke(v);
                }
                return;
            }
        }
    }
}
