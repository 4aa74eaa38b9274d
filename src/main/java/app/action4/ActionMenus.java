/*
 * Builds popup list menus anchored at a screen point (startX, startY) and shows each through
 * App.Companion.withActivity. showActionMenu chooses the menu from the action name k1. Player and
 * web-page actions offer two entries whose pick goes to a d wrapper around the caller's callback.
 * "读源码" opens an ActionHandler on a NetItem parsed from k2, "其它" runs an h task, and "打开" lists
 * ten targets and routes the pick through a ListDialogAction. showFunctionMenu does the same for
 * four function entries through a ListPickerDialog.
 */
package app.action4;

import app.text.CommonHelpers;
import androidx.compose.animation.core.h;

import app.editor.FileHost;
import app.editor.KrListener;
import app.editor.ListDialogAction;

import editor.NodeBuilder;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.apps.utils.ListPickerDialog;
import cn.obsavan.apps.utils.TaskLambda;
import cn.obsavan.extend.item.NetItem;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.ActionHandler;

import io.ktor.util.d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import functions.ValueCallback2;

import org.jetbrains.annotations.NotNull;
import kotlin.collections.CollectionsKt;

/**
 * 动作自选菜单
 */
public final class ActionMenus {

    /**
     * If k1 matches none of the cases, the switch falls through and nothing is shown; k2 is read
     * only by the "读源码" case.
     */
    public static void showActionMenu(float startX, float startY, @NotNull KrListener listener, @NotNull String k1, @NotNull String k2, @NotNull ValueCallback2 valueCallback2) {
        switch (k1) {
            case "打开播放器":
            case "打开网页": {
                d valueCallback22 = new d(valueCallback2, k1, 20);
                String[] arr = new String[]{"地址", "其它"};
                ArrayList list = new ArrayList();
                // The loop bound 2 must stay equal to arr.length, or labels are dropped or the
                // loop throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 2; i++) CommonHelpers.addListItem(arr[i], list);
                App.Companion.withActivity(new ListCardBuilder(list, 0, startX, startY, valueCallback22));
                return;
            }
            case "读源码": {
                NetItem netItem;
                // Any exception while parsing k2, including a malformed value, falls back to an
                // empty NetItem so the handler still opens.
                try { netItem = new NetItem(k2); } catch (Exception e) { netItem = new NetItem(); }
                App.Companion.withActivity(new ActionHandler(netItem, valueCallback2, 22));
                return;
            }
            case "其它": { App.Companion.withActivity(new h(valueCallback2, 5)); return; }

            case "打开": {
                // The first three labels are localized resource strings and the other seven are
                // fixed "#"-prefixed names; ListDialogAction gets the same list, so both see the
                // labels in this order.
                String[] arr = new String[]{App.Companion.getString2(R.string.变量), App.Companion.getString2(R.string.地址), App.Companion.getString2(R.string.文件), "#播放器", "#链接管理", "#浏览框", "#悬浮播放器", "#信息框", "#图片", "#搜索"};
                List list = CollectionsKt.listOf(arr);
                ListDialogAction listDialogAction = new ListDialogAction(listener, startX, startY, valueCallback2, list);
                String[] arr1 = ((String[]) list.toArray(new String[0]));
                // The menu entries are built from a copy of the list's array, so the entry order
                // matches the list handed to listDialogAction.
                String[] arr2 = Arrays.copyOf(arr1, arr1.length);
                ArrayList list1 = new ArrayList();
                for (int i = 0; i < arr2.length; i++) CommonHelpers.addListItem(arr2[i], list1);
                App.Companion.withActivity(new ListCardBuilder(list1, 0, startX, startY, listDialogAction));
                return;
            }
        }
    }

    /**
     * The menu holds four entries: the script entry, choose function, app function and clear. The
     * loop bound 4 must match arr.length; the pick is handled by the ListPickerDialog built from
     * l, nb and host.
     */
    public static void showFunctionMenu(float startX, float startY, @NotNull TaskLambda l, @NotNull NodeBuilder nb, @NotNull FileHost host) {
        ListPickerDialog listPickerDialog = new ListPickerDialog(startX, startY, l, nb, host);
        String[] arr = new String[]{"Jian Script", App.Companion.getString2(R.string.选择函数), App.Companion.getString2(R.string.应用功能), App.Companion.getString2(R.string.置空)};
        ArrayList list = new ArrayList();
        for (int i = 0; i < 4; i++) CommonHelpers.addListItem(arr[i], list);
        App.Companion.withActivity(new ListCardBuilder(list, 0, startX, startY, listPickerDialog));
    }
}
