/*
 * Reacts to an index picked from a popup menu, in one of two modes fixed by the constructor used.
 * Mode 0 serves a result row in NetRuleView: it matches the picked entry's name against string
 * resources and then shows the full text, copies it, moves it into the text field, opens it as
 * source or in a new page, or turns the row's JSON list of sub-expressions into a card menu. Mode
 * 1 serves an editable row: choice 0 sets a fixed value, and choice 1 opens the editor's path
 * picker. Fields are stored as Object and cast back by mode.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;

import app.action2.UrlRouter;
import app.editor.ExtendEditView;
import app.editor.SearchBoxPositionCallback;
import app.files.CommonUtils;
import app.files.ViewHelper;
import app.text.CommonHelpers;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.apps.utils.UiSetupCallback;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;
import com.google.gson.Gson;
import functions.ValueCallback2;
import kotlin.Unit;
import studio.lantafen.DataCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ListItemClickAction implements ValueCallback2 {
    /**
     * 0 comes from the NetRuleView constructor and 1 from the edit-list one; invoke casts owner,
     * items and context according to it.
     */
    public final int mode;
    public final Object owner;
    /**
     * Row index in the result list for mode 0, or in the data card list for mode 1.
     */
    public final int position;
    public final Object items;
    public final Object context;
    public final View view;

    public ListItemClickAction(NetRuleView netRuleView, int position, ArrayList arrayList, Context context, View view) {
        this.mode = 0;
        this.owner = netRuleView;
        this.position = position;
        this.items = arrayList;
        this.context = context;
        this.view = view;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        int mode = this.mode;
        Object contextObj = this.context;
        int position = this.position;
        Object itemsObj = this.items;
        Object owner = this.owner;
        switch (mode) {
            case 0:
                NetRuleView netRuleView = (NetRuleView) owner;
                ArrayList items = (ArrayList) itemsObj;
                Context context = (Context) contextObj;
                // obj indexes items, the menu entries, while position is the result row the menu
                // was opened for.
                int index = ((Integer) obj).intValue();
                ListItem item = netRuleView.getListResults().getItem(position);
                // A missing row or row name ends the action with nothing done.
                if (item != null) {
                    String t = item.getName();
                    if (t != null) {
                        String name = ((ListItem) items.get(index)).getName();
                        if (name == null) {
                            return Unit.INSTANCE;
                        }
                        App.Companion companion = App.Companion;
                        // Entries are matched by their text against the current string resources,
                        // so a name matching none of them does nothing.
                        if (name.equals(companion.getString2(R.string.完整内容))) {
                            String copyText = companion.getString2(R.string.复制);
                            String cancelText = companion.getString2(R.string.取消);
                            ActionHandler actionHandler = new ActionHandler(context, t, 0);
                            // Shows the text in a confirm dialog with copy and cancel labels, and
                            // ActionHandler receives the context and the text.
                            companion.withActivity(new ConfirmOrEditAction(null, t, copyText, cancelText, actionHandler, 0));
                        } else if (name.equals(companion.getString2(R.string.复制内容))) {
                            CommonUtils.copyToClipboard(context, t);
                        } else if (name.equals(companion.getString2(R.string.转为源文本))) {
                            netRuleView.getTtText().setText(t);
                        } else if (name.equals(companion.getString2(R.string.转为源码))) {
                            // Long text is passed through a temporary file instead of the address
                            if (t.length() > 100) {
                                HashMap<String, Boolean> hashMap = UrlRouter.tempFiles;
                                netRuleView.loadUrl("m:code/" + UrlRouter.resolveTempText(t));
                            } else {
                                netRuleView.loadUrl("m:code?text=" + t);
                            }
                        } else if (name.equals(companion.getString2(R.string.新页解析))) {
                            HashMap<String, Boolean> hashMap2 = UrlRouter.tempFiles;
                            // The new page is opened with the value UrlRouter.cacheText returns
                            // for the text.
                            UrlRouter.openInApp("m:e2/" + UrlRouter.cacheText(t));
                        } else if (name.equals(companion.getString2(R.string.子表达式))) {
                            Gson gson = new Gson();
                            ListItem row = netRuleView.getListResults().getItem(position);
                            if (row == null) {
                                return Unit.INSTANCE;
                            }
                            // The row's t field holds the JSON list of sub-expressions; a row
                            // without it ends the action.
                            String childrenJson = row.getT();
                            if (childrenJson == null) {
                                return Unit.INSTANCE;
                            }
                            // The type from StringListHolder tells Gson which list type to build
                            // from the JSON.
                            Object parsed = gson.fromJson(childrenJson, new StringListHolder().getType());
                            List children = (List) parsed;
                            float downX = netRuleView.getListResults().getDownX();
                            float floatValue = ViewHelper.getScreenY(this.view).floatValue();
                            UiSetupCallback uiSetupCallback = new UiSetupCallback(children, netRuleView, this.view, context, 2);
                            ArrayList arrayList = new ArrayList();
                            // Each child string becomes one item of the card menu, which opens at
                            // the list's last touch X and the anchor view's screen Y.
                            Iterator it = children.iterator();
                            while (it.hasNext()) {
                                CommonHelpers.addListItem((String) it.next(), arrayList);
                            }
                            companion.withActivity(new ListCardBuilder(arrayList, 0, downX, floatValue, uiSetupCallback));
                        }
                        return Unit.INSTANCE;
                    }
                }
                return Unit.INSTANCE;
            default:
                EdListItem edItem = (EdListItem) owner;
                DataCardView dataCardView = (DataCardView) itemsObj;
                ExtendEditView editor = (ExtendEditView) contextObj;
                int which = ((Integer) obj).intValue();
                // Choice 0 stores a fixed value and redraws only that row, choice 1 opens the path
                // picker at the touch point, and other choices do nothing.
                if (which != 0) {
                    if (which == 1) {
                        float downX2 = dataCardView.getListView().getDownX();
                        float floatValue2 = ViewHelper.getScreenY(this.view).floatValue();
                        SearchBoxPositionCallback searchBoxPositionCallback = new SearchBoxPositionCallback(edItem, dataCardView, position, 2);
                        editor.pickPath(downX2, floatValue2, searchBoxPositionCallback);
                    }
                } else {
                    edItem.setValue("通用底栏");
                    dataCardView.getListView().re(position);
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Mode 1 reuses the shared fields: items holds the data card view and context holds the
     * editor.
     */
    public ListItemClickAction(EdListItem edListItem, DataCardView dataCardView, int position, ExtendEditView extendEditView, View view) {
        this.mode = 1;
        this.owner = edListItem;
        this.items = dataCardView;
        this.position = position;
        this.context = extendEditView;
        this.view = view;
    }
}
