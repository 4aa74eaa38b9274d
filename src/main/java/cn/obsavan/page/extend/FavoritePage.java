/*
 * Two-tab page with bookmarks at index 0 and history at index 1, a search field, and bookmark,
 * add, sort, search and search-close buttons. The constructor registers both tabs and wires every
 * listener. Typing filters whichever tab is current. updateButtons picks the visible buttons from
 * three states: search open, edit mode on the bookmark tab, or normal browsing on either tab.
 * goBack unwinds edit mode, then search, then folder depth, and only after that leaves the back
 * press to the host.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.ActionClickListener;
import app.browser.DispatchClickListener;
import app.browser.ViewClickListener;
import app.files.CommonUtils;
import app.ui.SwitchCallable;
import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.item.OItem;
import cn.obsavan.extend.studio.mk.MkKeyListener;
import cn.obsavan.mbrowser.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FavoritePage extends ManagePageView {

    @NotNull
    public final FvBookmark listBookmark;

    @NotNull
    public final HistoryListView listHistory;

    public FavoritePage(@NotNull Context context) {
        super(context);
        this.listBookmark = new FvBookmark(context);
        this.listHistory = new HistoryListView(context);
        App.Companion instance = App.Companion;
        // The tab indexes given here are the ones checked later with getCurPageIndex: 0 for
        // bookmarks and 1 for history.
        addPage(listBookmark, 0, instance.getString2(R.string.书签));
        addPage(listHistory, 1, instance.getString2(R.string.历史));
        listBookmark.setOnOpenPageListener(new SwitchCallable(this, 18));
        listHistory.setOnOpenPageListener(new SwitchCallable(this, 18));
        final FavoritePage this$0 = FavoritePage.this;
        // this$0 is the same object as this. The edit-mode listener gets a ThemeIconCallback of
        // type 1 on this page.
        listBookmark.setOnEditModeListener(new ThemeIconCallback(this$0, 1));
        btnBookmark.setOnClickListener(new DispatchClickListener(this, 7));
        btnAdd.setOnClickListener(new ExtendClickListener(this, 2));
        btnSearchClose.setOnClickListener(new ActionClickListener(this, 2));
        btnSearch.setOnClickListener(new cn.obsavan.page.extend.ActionClickListener(this, 1));
        btnSort.setOnClickListener(new ViewClickListener(this, 3));
        // The sort button icon reflects the bookmark list's current layout style. Any style
        // outside the three cases throws.
        switch (listBookmark.getCurStyle()) {
            case 单列:
                btnSort.setImageResource(R.mipmap.danlie);
                break;
            case 方块:
                btnSort.setImageResource(R.mipmap.fangkuai);
                break;
            case 长方块:
                btnSort.setImageResource(R.mipmap.changfangkuai);
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        tdSearch.setOnKeyListener(new MkKeyListener(this, 1));
        tdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = String.valueOf(s);
                FavoritePage this$2 = FavoritePage.this;
                // Typed text filters only the current tab. Any other tab index is ignored.
                if (this$2.getCurPageIndex() == 0) {
                    this$2.getListBookmark().search(string);
                } else if (this$2.getCurPageIndex() == 1) {
                    this$2.getListHistory().search(string);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        updateButtons();

    }

    @Override
    public void onCurPageChanged(int i) {
        // Leaving a tab while search is open clears the field and resets the filters on both
        // lists, so neither tab stays filtered.
        if (tdSearch.getVisibility() == View.VISIBLE) {
            tdSearch.setText("");
            listBookmark.search("");
            listHistory.search("");
        }
        tdSearch.setVisibility(View.GONE);
        btnSearchClose.setVisibility(View.GONE);
        CommonUtils.toggleKeyboard(getContext(), tdSearch, true);
        // Leaving the bookmark tab in edit mode turns edit mode off and returns here, without
        // calling updateButtons.
        if (i != 0 && listBookmark.getEditMode()) {
            listBookmark.setEditMode(false);
            return;
        }
        updateButtons();
    }

    @Override
    public void onResume() {
        // On resume, the current bookmark folder is reloaded and the last history search key is
        // applied again, so both lists show current data.
        listBookmark.loadFolder(listBookmark.getCurFolderId());
        listHistory.search(listHistory.searchKey);
        App.Companion.withActivity(new WrappedCallbackFunction(new ThemeIconCallback( FavoritePage.this, 0), 2));
    }

    public final void updateButtons() {
        // While the search field is visible, all four toolbar buttons are hidden and the icon
        // callback is skipped.
        if (tdSearch.getVisibility() == View.VISIBLE) {
            btnBookmark.setVisibility(View.GONE);
            btnSort.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            return;
        }
        // In edit mode on the bookmark tab, the sort and search buttons stay visible with other
        // icons, while bookmark and add are hidden. This branch also returns before the icon
        // callback.
        if (listBookmark.getEditMode() && getCurPageIndex() == 0) {
            btnBookmark.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            btnSort.setVisibility(View.VISIBLE);
            btnSort.setImageResource(R.mipmap.qingli);
            btnSearch.setVisibility(View.VISIBLE);
            btnSearch.setImageResource(R.mipmap.x);
            return;
        } else {
            btnSearch.setImageResource(R.mipmap.sousuo);
            btnSearch.setVisibility(View.VISIBLE);
            // The bookmark tab shows every button and sets the sort icon from the layout style.
            // Any style outside the three cases throws.
            if (getCurPageIndex() == 0) {
                btnSort.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                btnBookmark.setVisibility(View.VISIBLE);
                switch (listBookmark.getCurStyle()) {
                    case 单列:
                        btnSort.setImageResource(R.mipmap.danlie);
                        break;
                    case 方块:
                        btnSort.setImageResource(R.mipmap.fangkuai);
                        break;
                    case 长方块:
                        btnSort.setImageResource(R.mipmap.changfangkuai);
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
            } else {
                // The history tab shows only the bookmark and search buttons.
                btnAdd.setVisibility(View.GONE);
                btnSort.setVisibility(View.GONE);
                btnBookmark.setVisibility(View.VISIBLE);
            }
        }
        // Only the normal browsing branch reaches this line.
        App.Companion.withActivity(new WrappedCallbackFunction(new ThemeIconCallback(this, 0), 2));
    }

    @Override
    public boolean goBack() {
        // Edit mode is checked before search, so one back press leaves edit mode even while the
        // search field is open.
        if (listBookmark.getEditMode()) {
            listBookmark.setEditMode(false);
            return true;
        }
        if (tdSearch.getVisibility() == View.VISIBLE) {
            tdSearch.setText("");
            CommonUtils.toggleKeyboard(getContext(), tdSearch, true);
            tdSearch.setVisibility(View.GONE);
            btnSearchClose.setVisibility(View.GONE);
            updateButtons();
            return true;
        }
        if (getCurPageIndex() == 0) {
            if (listBookmark.getEditMode()) {
                listBookmark.setEditMode(false);
                return true;
            } else if (listBookmark.getCurFolderId() != 0) {
                final ListItem i = listBookmark.listFolder.getItem(listBookmark.listFolder.getList().size() - 2);
                listBookmark.loadFolder(i != null ? i.getId() : 0);
                return true;
            }
        }
        // false leaves the back press to the caller.
        return false;
    }

    @Override
    public void loadParams(@Nullable ArrayList list) {
        // Only a list with exactly one item is used. That item's value must parse as an int folder
        // id, or parseInt throws NumberFormatException.
        if(list != null && list.size() == 1) {
            int id = Integer.parseInt(((OItem) list.get(0)).getV());
            listBookmark.loadFolder(id);
        }
    }

    public final View getBtnAdd() {
        return this.btnAdd;
    }

    public final ImageView getBtnBookmark() {
        return this.btnBookmark;
    }

    public final ImageView getBtnSearch() {
        return this.btnSearch;
    }

    public final View getBtnSearchClose() {
        return this.btnSearchClose;
    }

    public final ImageView getBtnSort() {
        return this.btnSort;
    }

    @NotNull
    public final FvBookmark getListBookmark() {
        return this.listBookmark;
    }

    @NotNull
    public final HistoryListView getListHistory() {
        return this.listHistory;
    }

    public final TextView getTdSearch() {
        return this.tdSearch;
    }

    
    @Override
    public int getLayout() {
        return R.layout.fv_userdata;
    }

    
    /**
     * These initializers run right after super(context) returns and before the constructor body.
     * The layout's views must therefore exist by the end of the superclass constructor, or
     * findViewById returns null.
     */
    public final View btnAdd = findViewById(R.id.btnAdd);

    
    public final ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);

    
    public final ImageView btnBookmark = (ImageView) findViewById(R.id.btnBookmark);

    
    public final ImageView btnSort = (ImageView) findViewById(R.id.btnSort);

    
    public final TextView tdSearch = (TextView) findViewById(R.id.tdSearch);

    
    public final View btnSearchClose = findViewById(R.id.btnSearchClose);
}
