/*
 * Handles a confirmed name and URL for an RSS extension entry. When both strings are non-empty, it
 * writes them and the current time into the stored record and saves it. It then copies the pair
 * onto the list row, redraws the left list at the stored position and selects that row. If either
 * string is empty, it shows a toast and changes nothing.
 */
package androidx.compose.runtime.internal;

import androidx.compose.runtime.Composer;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.ExtendRss;
import cn.obsavan.page.extend.ExtendShopView;
import cn.obsavan.page.ivue.listview.ListView;

import functions.BiFunction;

import kotlin.Unit;

public final class b_2 implements BiFunction {
    public final int a;
    public final Object c;
    public final Object d;
    public final Object e;
    public final int b;

    /**
     * The position goes into b and the kind into a; since invoke has only a default branch, every
     * kind runs the same code.
     */
    public b_2(int position, int kind, Object first, Object second, Object third) {
        a = kind;
        c = first;
        d = second;
        e = third;
        b = position;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (a) {
            default:
                {
                    ExtendRss extendRss = (ExtendRss) this.c;
                    ListItem listItem = (ListItem) this.d;
                    ExtendShopView shopView = (ExtendShopView) this.e;
                    String name = (String) first;
                    String url = (String) second;
                    // The check runs before any write, so a blank name or URL leaves the record,
                    // the list row and the selection as they were.
                    if (name.length() == 0 || url.length() == 0) {
                        App.Companion.toastRes(cn.obsavan.mbrowser.R.string.值不可为空);
                    } else {
                        extendRss.setName(name);
                        extendRss.setUrl(url);
                        extendRss.setUptime(System.currentTimeMillis());
                        // The record is saved before the row is updated, so it already has its new
                        // uptime when the list redraws.
                        extendRss.save();
                        listItem.setName(name);
                        listItem.setUrl(url);
                        ListView leftList = shopView.getLeftList();
                        int position = b;
                        // The redraw comes before the select, so the selected row already shows
                        // the new name and URL.
                        leftList.re(position);
                        shopView.selectItem(position);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
