/*
 * Builds the private space page, with three tabs for hidden bookmarks, hidden extensions and
 * private-space settings. The constructor hides the sort and search controls, gives each list its
 * empty view and click and long-click handlers, adds the three tabs, and loads all of them once.
 * reload refreshes the lists only when the space is unlocked; otherwise it starts authentication
 * and returns. Each load method clears its list, rebuilds the items from LitePal queries limited
 * to hidden rows or from fixed entries, and then calls re() to refresh the view.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.UrlUtils;
import app.settings.SetupPrefs;
import app.text.CallbackDispatcher;
import app.text.StrFormat;
import app.ui.ListActionHandler;
import app.ui.TaggedCallbackAdapter;
import app.ui.edlist.EdListAdapter;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.PrivateSpace;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.LambdaDispatcher;
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickHandler;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.text.StringsKt;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import app.text.ErrorLogger;

public final class PrivateSpacePage extends ManagePageView {
    @NotNull
    public final ListView bookmarkList;
    @NotNull
    public final EdListView settingList;
    /**
     * Starts false, so the guarded block in the constructor always runs there once; nothing else
     * in this class reads it.
     */
    public boolean loaded;
    @NotNull
    public final ListView extendList;

    public PrivateSpacePage(@NotNull Context context) {
        super(context);
        this.bookmarkList = new ListView(context, null);
        this.extendList = new ListView(context, null);
        this.settingList = new EdListView(context);
        App.Companion companion = App.Companion;
        setName(companion.getString2(R.string.私密空间));
        View sortButton = findViewById(R.id.btnSort);
        if (sortButton != null) {
            // Sorting and searching are not offered on this page.
            sortButton.setVisibility(View.GONE);
        }
        View searchButton = findViewById(R.id.btnSearch);
        if (searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
        View searchInput = findViewById(R.id.tdSearch);
        if (searchInput != null) {
            searchInput.setVisibility(View.GONE);
        }
        View searchView = findViewById(R.id.searchView);
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
        View searchCloseButton = findViewById(R.id.btnSearchClose);
        if (searchCloseButton != null) {
            searchCloseButton.setVisibility(View.GONE);
        }
        View moreButton = findViewById(R.id.btnMore);
        if (moreButton != null) {
            moreButton.setOnClickListener(new FvClickHandler(1));
        }
        this.bookmarkList.setupGrid(R.layout.fv_userdata_item, 1, false);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = this.bookmarkList.getNAdapter();
        if (nAdapter != null) {
            String emptyText = companion.getString2(R.string.还没有私密书签);
            View inflate = View.inflate(context, R.layout.f_err_img, null);
            TextView textView = (TextView) inflate.findViewById(R.id.text);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.img);
            // The placeholder text is hidden in the layout until set here.
            textView.setVisibility(View.VISIBLE);
            textView.setText(emptyText);
            imageView.setImageResource(R.mipmap.shuqian);
            // The adapter shows this view in place of rows whenever the bookmark list is empty.
            nAdapter.setEmptyView(inflate);
        }
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter2 = this.bookmarkList.getNAdapter();
        if (nAdapter2 != null) {
            nAdapter2.setOnItemClickListener(new TaggedCallbackAdapter(this, 16));
        }
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter3 = this.bookmarkList.getNAdapter();
        if (nAdapter3 != null) {
            nAdapter3.setOnItemLongClickListener(new ListActionHandler(this, context, 5));
        }
        // Extensions use two columns, against one for bookmarks.
        this.extendList.setupGrid(R.layout.fv_extend_manger_item, 2, false);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter4 = this.extendList.getNAdapter();
        if (nAdapter4 != null) {
            String string22 = companion.getString2(R.string.还没有私密轻站);
            View inflate2 = View.inflate(context, R.layout.f_err_img, null);
            TextView textView2 = (TextView) inflate2.findViewById(R.id.text);
            ImageView imageView2 = (ImageView) inflate2.findViewById(R.id.img);
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(string22);
            imageView2.setImageResource(R.mipmap.qm);
            nAdapter4.setEmptyView(inflate2);
        }
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter5 = this.extendList.getNAdapter();
        if (nAdapter5 != null) {
            nAdapter5.setOnItemClickListener(new CallbackDispatcher(this, 21));
        }
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter6 = this.extendList.getNAdapter();
        if (nAdapter6 != null) {
            nAdapter6.setOnItemLongClickListener(new MenuClickHandler(this, context, 7));
        }
        // Tab indexes 0 to 2 follow the order in which the lists are added.
        addPage(this.bookmarkList, 0, companion.getString2(R.string.书签));
        addPage(this.extendList, 1, companion.getString2(R.string.轻站));
        addPage(this.settingList, 2, companion.getString2(R.string.设置));
        if (!this.loaded) {
            this.loaded = true;
            EdListAdapter nAdapter7 = this.settingList.getNAdapter();
            if (nAdapter7 != null) {
                nAdapter7.checkedCallback = (kotlin.jvm.functions.Function2) new LambdaDispatcher(this, 8);
            }
            com.chad.library.adapter.base.BaseQuickAdapter nAdapter8 = this.settingList.getNAdapter();
            if (nAdapter8 != null) {
                nAdapter8.setOnItemClickListener(new BookmarkAdapterListener(this, 7));
            }
        }
        // These first loads run without the unlock check that reload applies.
        loadBookmarks();
        loadExtends();
        loadSettings();
    }

    @Override // cn.obsavan.page.extend.ManagePageView
    public final void reload() {
        // The private space must be unlocked before its content is shown
        if (!PrivateSpace.unlocked) {
            // Returns without loading anything; what happens next is up to the two callbacks
            // passed to authenticate.
            PrivateSpace.authenticate(new BackgroundAction(this, 9)::invoke, new androidx.camera.camera2.adapter.i_2(12)::invoke);
            return;
        }
        loadBookmarks();
        loadExtends();
        loadSettings();
    }

    @Override // cn.obsavan.page.extend.ManagePageView
    public int getLayout() {
        return R.layout.fv_extend_manage;
    }

    public final void loadBookmarks() {
        this.bookmarkList.clearList();
        // isBlank("1=1") is false, so the clause is always (1=1) and ifnull(hidden,0)=1; ifnull
        // treats a null hidden column as 0, so only rows flagged hidden appear.
        Iterator iterator = StrFormat.findIterator(LitePal.order("position asc")
                .where(StringsKt.isBlank("1=1") ? "ifnull(hidden,0)=1" : "(1=1) and ifnull(hidden,0)=1"), Bookmark.class);
        while (iterator.hasNext()) {
            Bookmark bookmark = (Bookmark) iterator.next();
            ListItem item = new ListItem();
            item.setId((int) bookmark.getId());
            item.setName(bookmark.getName());
            item.setUrl(bookmark.getUrl());
            item.setDatatype(bookmark.getType());
            item.setMsg(bookmark.getUrl());
            // The subtitle defaults to the URL; type 2 shows its root domain instead, and types 5
            // and 15 show fixed labels.
            int type = bookmark.getType();
            if (type == 2) {
                item.setMsg(UrlUtils.getRootDomain(bookmark.getUrl()));
            } else if (type == 5) {
                item.setMsg(App.Companion.getString2(R.string.轻站));
            } else if (type == 15) {
                item.setMsg(App.Companion.getString2(R.string.文件夹));
            }
            // getImg must not be null here; with no stored image the icon comes from the type,
            // where 5, 15, 8 and 9 have their own mipmaps and every other type gets the browser
            // icon.
            if (bookmark.getImg().length() > 0) {
                item.setImg(bookmark.getImg());
            } else {
                int bookmarkType = bookmark.getType();
                item.setImgId(bookmarkType != 5 ? bookmarkType != 15 ? bookmarkType != 8 ? bookmarkType != 9 ? R.mipmap.browser : R.mipmap.yueduqi : R.mipmap.shiping : R.mipmap.wenjianjia : R.mipmap.qm);
            }
            this.bookmarkList.addItem(item);
        }
        this.bookmarkList.re();
    }

    public final void loadExtends() {
        this.extendList.clearList();
        // The clause resolves to (type=?) and ifnull(hidden,0)=1 with the argument "1", so only
        // hidden extensions of type 1 are listed.
        Iterator iterator = StrFormat.findIterator(LitePal.order("azTime desc")
                .where(StringsKt.isBlank("type=?") ? "ifnull(hidden,0)=1"
                        : ErrorLogger.concat("(", "type=?", ") and ifnull(hidden,0)=1"), "1"), KuoZhanSql.class);
        while (iterator.hasNext()) {
            KuoZhanSql kuoZhanSql = (KuoZhanSql) iterator.next();
            ListItem listItem = new ListItem();
            long id = kuoZhanSql.getId();
            // The long database id is cast to int to fit the list item.
            listItem.setId((int) id);
            listItem.setName(kuoZhanSql.getName());
            listItem.setImg(kuoZhanSql.getImg());
            listItem.setT(kuoZhanSql.getSign());
            listItem.setT2(kuoZhanSql.getType());
            // The subtitle is stored as HTML markup wrapped around the label string.
            listItem.setMsg("<font color='#2196F3'>" + App.Companion.getString2(R.string.轻站) + "</font>");
            this.extendList.addItem(listItem);
        }
        this.extendList.re();
    }

    public final void loadSettings() {
        this.settingList.clear();
        App.Companion companion = App.Companion;
        // The first argument is a row kind: both plain rows use 8, the password row 5, and the row
        // carrying a value 14.
        this.settingList.add(new EdListItem(8, companion.getString2(R.string.私密空间设置)));
        EdListView edListView = this.settingList;
        // The label depends on whether a password exists, so it only changes after loadSettings
        // runs again.
        String passwordLabel = PrivateSpace.hasPassword() ? companion.getString2(R.string.修改密码) : companion.getString2(R.string.设置私密空间密码);
        edListView.add(new EdListItem(5, passwordLabel));
        // The third argument is the current setting as "true" or "false", read from a setup key
        // that defaults to true.
        this.settingList.add(new EdListItem(14, companion.getString2(R.string.指纹或面容解锁),
                String.valueOf(SetupPrefs.getSetupBoolean("\u79c1\u5bc6\u7a7a\u95f4_\u6307\u7eb9", true)), null));
        this.settingList.add(new EdListItem(8, companion.getString2(R.string.私密空间说明)));
        this.settingList.re();
    }
}
