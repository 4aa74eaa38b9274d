/*
 * Bundles several unrelated one-argument callbacks in one class. caseId picks the branch, and
 * first and second carry two captured objects whose types depend on that branch. Each branch casts
 * both fields and the argument to the types it expects, so a mismatched construction throws
 * ClassCastException only when invoked. The branches rename an import, open a node data dialog,
 * show a node popup, open a dialog for a url, copy or change an item value, edit a NetItem, and
 * pick a type from a category list.
 */
package app.editor.condition;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.action2.ResultDispatcher;
import app.action4.EditorNodeUtils;
import app.editor.ExtendEditView;
import app.editor.MkItemView;
import app.files.CommonUtils;
import app.files.ViewHelper;
import app.fragment.ButtonDialogFragment;
import app.fragment2.BaseTabFragment;
import app.text.CommonHelpers;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.extend.item.NetItem;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.dia.FvDiaMg;
import cn.obsavan.page.extend.HelpPanel;
import cn.obsavan.page.ivue.NetItemEditer;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.token.IMPORT;
import cn.nr19.jian.token.Node;
import cn.nr19.u.view.list.list_ed.EdListItem;

import java.util.ArrayList;

import cn.obsavan.page.local.LocalVueFrame;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ValueCallback2 implements Function1 {
    // selects which of the grouped callback bodies runs
    public final int caseId;
    /**
     * Cast differently in each branch: the IMPORT in case 0, the url string in case 3, the
     * MkItemView in case 6.
     */
    public final Object first;
    public final Object second;

    public ValueCallback2(Object first, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixed to case 1. The data view goes into second and the node into first, the reverse of the
     * parameter order.
     */
    public ValueCallback2(JianNodeDataView jianNodeDataView, Node node) {
        this.caseId = 1;
        this.second = jianNodeDataView;
        this.first = node;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.caseId) {
            case 0: {
                IMPORT importNode = (IMPORT) this.first;
                TextView textView = (TextView) this.second;
                String str = (String) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                // Sets the import's name and the label text from the same string, so both show the
                // new value.
                importNode.setName(str);
                textView.setText(str);
                break;
            }
            case 1: {
                JianNodeDataView jianNodeDataView = (JianNodeDataView) this.second;
                Node node = (Node) this.first;
                View view = (View) obj;
                int i2 = JianNodeDataView.DEFAULT_INDEX;
                // Opens the data dialog for the captured node at the clicked view. The
                // NodeViewCallback with caseId 1 loads any Node it is later invoked with back into
                // this data view.
                jianNodeDataView.showDataDialogAt(view, node, 0, new NodeViewCallback(jianNodeDataView, 1));
                break;
            }
            case 2: {
                JianTagGroup jianTagGroup = (JianTagGroup) this.first;
                TextView textView = (TextView) this.second;
                View anchor = (View) obj;
                int i3 = JianTagGroup.NO_STATE;
                // The label is wrapped in an ActionHandler with id 1, and that handler is wrapped
                // again with id 17 as the popup's callback. The popup is placed at the anchor's
                // screen coordinates.
                ActionHandler actionHandler = new ActionHandler(jianTagGroup, textView, 1);
                jianTagGroup.showNodePopup(DisplayUtils.getScreenX(anchor), DisplayUtils.getScreenY(anchor), null,
                        (kotlin.jvm.functions.Function1) new cn.obsavan.page.extend.ActionHandler(actionHandler, jianTagGroup, 17));
                break;
            }
            case 3: {
                String url = (String) this.first;
                LocalVueFrame baseCodeView = (LocalVueFrame) this.second;
                BaseTabFragment baseTabFragment = (BaseTabFragment) obj;
                FvDiaMg fvDiaMg = new FvDiaMg();
                fvDiaMg.setArguments(new Bundle());
                // A leading "dia:" is cut off before storing the url argument, so "dia:abc" is
                // stored as "abc". The tag given to show keeps the full string.
                if (StringsKt.startsWith(url, "dia:", false)) {
                    Bundle requireArguments = fvDiaMg.requireArguments();
                    String substring = url.substring(4);
                    requireArguments.putString("url", substring);
                } else {
                    fvDiaMg.requireArguments().putString("url", url);
                }
                // sign is stored as an empty string for every url.
                fvDiaMg.requireArguments().putString("sign", "");
                fvDiaMg.show(baseTabFragment.getCtx().getSupportFragmentManager(), url);
                // The dismiss listener is attached after show and captures both the dialog and the
                // LocalVueFrame.
                fvDiaMg.setDismissListener((functions.Action) new androidx.camera.camera2.config.b_2(fvDiaMg, baseCodeView, 27));
                break;
            }
            case 4: {
                EdListItem edListItem = (EdListItem) this.first;
                ExtendEditView extendEditView = (ExtendEditView) this.second;
                int intValue = ((Integer) obj).intValue();
                // Choice 0 copies the item's value to the clipboard. Choice 1 first asks for
                // confirmation. Any other choice does nothing.
                if (intValue != 0) {
                    if (intValue == 1) {
                        App.Companion companion = App.Companion;
                        String changeText = companion.getString(R.string.修改);
                        String cancelText = companion.getString(R.string.取消);
                        cn.obsavan.page.extend.ActionHandler pageActionHandler = new cn.obsavan.page.extend.ActionHandler(edListItem, extendEditView, 20);
                        // Shows a confirmation through withActivity with the two button labels.
                        // The item and editor are wrapped in the handler with id 20 that is handed
                        // over with them.
                        companion.withActivity(new ConfirmOrEditAction(null, "标识是区分扩展的唯一标识，不建议修改。且是随机生成，更换后无法恢复。是否确定修改标识。", changeText, cancelText, pageActionHandler, 0));
                        break;
                    }
                } else {
                    CommonUtils.copyToClipboard(edListItem.getValue());
                    break;
                }
                break;
            }
            case 5: {
                NetItem netItem = (NetItem) this.first;
                functions.ValueCallback2 callback = (functions.ValueCallback2) this.second;
                FragmentActivity fragmentActivity = (AppCompatActivity) obj;
                // The editor reports back through a ResultDispatcher with id 5 that wraps the
                // captured callback. The dialog is shown without a tag.
                NetItemEditer netItemEditer = new NetItemEditer(netItem, new ResultDispatcher(callback, 5));
                FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                netItemEditer.show(supportFragmentManager, (String) null);
                break;
            }
            case 6: {
                MkItemView mkItemView = (MkItemView) this.first;
                View anchor = (View) this.second;
                int choice = ((Integer) obj).intValue();
                // Choice 0 sets the custom type directly. Choices 1 to 4 pick the layout, list,
                // viewer and nav category names in turn. Any other value, negatives included,
                // falls back to the list names.
                if (choice == 0) {
                    mkItemView.setType(App.Companion.getString(R.string.自定义));
                } else {
                    Iterable list;
                    if (choice != 1) {
                        if (choice == 2) {
                            list = EditorNodeUtils.listCategoryNames;
                        } else if (choice == 3) {
                            list = EditorNodeUtils.viewerCategoryNames;
                        } else if (choice != 4) {
                            list = EditorNodeUtils.listCategoryNames;
                        } else {
                            list = EditorNodeUtils.navCategoryNames;
                        }
                    } else {
                        list = EditorNodeUtils.layoutCategoryNames;
                    }
                    // The card appears at the list view's recorded touch-down X and the anchor's
                    // screen Y.
                    float downX = mkItemView.info.getListView().getDownX();
                    float floatValue = ViewHelper.getScreenY(anchor).floatValue();
                    io.ktor.util.d switchLambda = new io.ktor.util.d(mkItemView, list, 14);
                    ArrayList arrayList = new ArrayList();
                    // Each name becomes one row, in list order. The selection lambda with id 14
                    // captures the same list the rows were built from.
                    for (String name : (Iterable<String>) list) {
                        CommonHelpers.addListItem(name, arrayList);
                    }
                    ListCardBuilder listCardBuilder = new ListCardBuilder(arrayList, 0, downX, floatValue, switchLambda);
                    App.Companion.withActivity(listCardBuilder);
                }
                // Returns directly instead of breaking; the caller receives the same Unit either
                // way.
                return Unit.INSTANCE;
            }
            default: {
                // kind 7 (default): nothing constructs it; HelpPanel.start isn't in the tree
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
