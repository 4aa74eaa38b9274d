/*
 * Item-click handler for two kinds of owner, chosen by mode, so the owner must match its mode's
 * cast or a ClassCastException follows. Mode 0 treats the owner as QvSouSuoMianBan and starts a
 * search from the clicked row. Any other mode treats it as SearchInputCard and shows an edit and
 * delete menu for that row at the touch point.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo;

import app.files.ViewHelper;
import app.text.CommonHelpers;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.ListItemAction;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;


public final class SearchItemClickListener implements com.chad.library.adapter.base.listener.OnItemClickListener {
    public final int mode;

    public final Object owner;

    public SearchItemClickListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        switch (mode) {
            case 0:
                // The same as the panel's own list click: the keyboard is toggled, then the search
                // starts from this row.
                QvSouSuoMianBan panel = (QvSouSuoMianBan) owner;
                app.files.CommonUtils.toggleKeyboard(panel.getContext(), view, true);
                panel.onStartSearch(position);
                break;
            default:
                SearchInputCard card = (SearchInputCard) owner;
                EdListItem v = card.getMInputVf().getListView().getItemAt(position);
                // A position with no item does nothing.
                if(v!=null){

                    // 创建点击菜单
                    ArrayList<String> menus = new ArrayList<>();
                    App.Companion companion = App.Companion;
                    menus.addAll(CollectionsKt.listOf(new String[]{companion.getString2(R.string.编辑), companion.getString2(R.string.删除)}));

                    // x comes from the list's recorded touch-down x and y from the clicked view's
                    // screen y, so the menu opens near the tap.
                    float x = card.getMInputVf().getListView().getDownX();
                    float y = ViewHelper.getScreenY(view).floatValue();

                    // ListItemAction with mode 1 receives the labels, the item, the card and the
                    // position, so it can tell which entry was picked.
                    ListItemAction action = new ListItemAction(menus,v,card,position,1);
                    ArrayList texts = new ArrayList<>();
                    // Each label is added through CommonHelpers.addListItem to build the list that
                    // ListCardBuilder shows.
                    for(String text : menus) {CommonHelpers.addListItem(text, texts);}
                    App.Companion.withActivity(new ListCardBuilder(texts,0,x,y,action));
                }
                break;
        }
    }
}
