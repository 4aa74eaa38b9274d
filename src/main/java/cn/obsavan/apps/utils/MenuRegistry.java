/*
 * Holds the browser's menu entries plus helpers for pages and menu actions. The static block fills
 * menuItems once, on first use of the class, and each entry pairs a numeric action id with a label
 * and an icon. getImgIdForId looks icons up by that id, and dispatchMenuAction hands the id on to
 * be handled with the activity. findBookmark returns the stored Bookmark, if any, that matches a
 * page.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.wellalix.page.web.WebPage;
import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.extend.studio.mk.MKLayoutView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.QmPage;
import cn.obsavan.theme.app.Page;
import app.text.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;
import kotlin.text.StringsKt;

public final class MenuRegistry {
    @NotNull
    public static final ArrayList menuItems = new ArrayList();

    static {
        // ofResource takes (id, label string, icon) in that order; ofName below takes (id, icon,
        // literal label).
        menuItems.add(ListItem.ItemFactory.ofResource(1, R.string.窗口管理, R.mipmap.chuangkou));

        menuItems.add(ListItem.ItemFactory.ofResource(2, R.string.后退, R.mipmap.houtui));

        menuItems.add(ListItem.ItemFactory.ofResource(10, R.string.前进, R.mipmap.qianjin));

        menuItems.add(ListItem.ItemFactory.ofResource(3, R.string.首页, R.mipmap.zhuye));

        menuItems.add(ListItem.ItemFactory.ofResource(4, R.string.菜单, R.mipmap.caidan));
        menuItems.add(ListItem.ItemFactory.ofResource(7, R.string.刷新, R.mipmap.shuaxin));

        menuItems.add(ListItem.ItemFactory.ofResource(8, R.string.关闭, R.mipmap.x));

        menuItems.add(ListItem.ItemFactory.ofResource(17, R.string.退出, R.mipmap.tuichu));


        menuItems.add(ListItem.ItemFactory.ofResource(16, R.string.分享, R.mipmap.fenxiang));

        menuItems.add(ListItem.ItemFactory.ofResource(11, R.string.书签, R.mipmap.shuqian));

        menuItems.add(ListItem.ItemFactory.ofResource(47, R.string.书签历史, R.mipmap.shuqian));

        menuItems.add(ListItem.ItemFactory.ofResource(12, R.string.历史, R.mipmap.lishi));

        menuItems.add(ListItem.ItemFactory.ofName(50, R.mipmap.jiaoben, "网页脚本"));

        App.Companion app = App.Companion;

        // Entries added through ErrorLogger.addMenuItem pass App.Companion, then (label, id, icon)
        // and the target list.
        ErrorLogger.addMenuItem(app, R.string.悬浮视频, 34, R.mipmap.xuanfushiping, menuItems);

        ErrorLogger.addMenuItem(app, R.string.过滤广告, 35, R.mipmap.lanjieguanggao, menuItems);

        ErrorLogger.addMenuItem(app, R.string.无痕, 36, R.mipmap.yinsimoshi, menuItems);

        ErrorLogger.addMenuItem(app, R.string.电脑版, 37, R.mipmap.diannaomoshi, menuItems);

        ErrorLogger.addMenuItem(app, R.string.添加书签, 23, R.mipmap.tianjiashuqian, menuItems);

        ErrorLogger.addMenuItem(app, R.string.下载, 14, R.mipmap.xiazai, menuItems);

        ErrorLogger.addMenuItem(app, R.string.审查元素, 38, R.mipmap.shenchayuanshu, menuItems);

        ErrorLogger.addMenuItem(app, R.string.扩展, 39, R.mipmap.qm, menuItems);

        ErrorLogger.addMenuItem(app, R.string.设置, 18, R.mipmap.shezhi, menuItems);

        ErrorLogger.addMenuItem(app, R.string.网站设置, 24, R.mipmap.wangzhanshezhi, menuItems);


        ErrorLogger.addMenuItem(app, R.string.无图模式, 40, R.mipmap.wutumoshi, menuItems);

        ErrorLogger.addMenuItem(app, R.string.夜间, 41, R.mipmap.yejianmoshi, menuItems);

        ErrorLogger.addMenuItem(app, R.string.阅读, 27, R.mipmap.yuedumoshi, menuItems);

        ErrorLogger.addMenuItem(app, R.string.全屏, 42, R.mipmap.quanping, menuItems);

        ErrorLogger.addMenuItem(app, R.string.加载日记, 25, R.mipmap.jiazairiji, menuItems);

        ErrorLogger.addMenuItem(app, R.string.页内查找, 28, R.mipmap.yeneichazhao, menuItems);

        ErrorLogger.addMenuItem(app, R.string.E2调试, 43, R.mipmap.e2, menuItems);

        ErrorLogger.addMenuItem(app, R.string.切换UA, 44, R.mipmap.uashezhi, menuItems);

        // These three are built with ItemFactory again between the addMenuItem entries, so they
        // keep this position in the list.
        menuItems.add(ListItem.ItemFactory.ofResource(21, R.string.查看源码, R.mipmap.yuanma));

        menuItems.add(ListItem.ItemFactory.ofResource(19, R.string.翻译, R.mipmap.fanyi));

        menuItems.add(ListItem.ItemFactory.ofResource(45, R.string.投屏, R.mipmap.touping));

        ErrorLogger.addMenuItem(app, R.string.简手册, 48, R.mipmap.e3help, menuItems);

        ErrorLogger.addMenuItem(app, R.string.简调试, 49, R.mipmap.e3debug, menuItems);
    }

    @Nullable
    public static Bookmark findBookmark(@NotNull Page page) {
        if (page instanceof WebPage) {
            String url = ((WebPage) page).getUrl();
            // Web pages match only bookmarks with type 2; an empty url returns null without a
            // query.
            if (url.length() > 0) {
                // The first array element is the SQL condition and the next fills its ?
                // placeholder, so the url is bound as a value.
                return LitePal.where(new String[]{"url=? and type=2", url}).findFirst(Bookmark.class);
            }
        } else if (page instanceof QmPage) {
            // A QmPage whose root is an MKLayoutView asks that view first. PAGE_URL is used only
            // when the view yields null, and that query has no type filter.
            View l = ((QmPage) page).getMroot();
            MKLayoutView layoutView = l instanceof MKLayoutView ? (MKLayoutView) l : null;
            if (layoutView != null) {
                Bookmark it2 = layoutView.findBookmark();
                if (it2 != null) {
                    return it2;
                }
            }

            String it3 = page.getPAGE_URL();
            if (it3.length() > 0) {
                return LitePal.where(new String[]{"url=?", it3}).findFirst(Bookmark.class);
            }
        } else {
            String pageUrl = page.getPAGE_URL();
            // Other pages are looked up only when PAGE_URL is non-empty and starts with neither
            // "m:" nor ":". For example, "m:home" returns null.
            if (pageUrl.length() > 0 && !StringsKt.startsWith(pageUrl, "m:", false) && !StringsKt.startsWith(pageUrl, ":", false)) {
                return LitePal.where(new String[]{"url=?", pageUrl}).findFirst(Bookmark.class);
            }
        }

        return null;
    }

    /**
     * Linear scan that returns the icon of the first item with the given id. For example, 10 gives
     * the 前进 icon, and an id not in the list gives 0.
     */
    public static final int getImgIdForId(int id) {
        Iterator imgId = ((Iterable) menuItems).iterator();

        ListItem item;
        do {
            if (!imgId.hasNext()) {
                return 0;
            }

            item = (ListItem) imgId.next();
        } while (item.getId() != id);

        return item.getImgId();
    }

    public static final void dispatchMenuAction(final int id) {
        App.Companion app = App.Companion;
        // 点击菜单事件
        WrappedCallbackFunction action = new WrappedCallbackFunction(new PageMenuAction(id), 2);
        app.withActivity(action);
    }
}
