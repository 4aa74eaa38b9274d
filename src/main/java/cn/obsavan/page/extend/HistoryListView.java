/*
 * Shows history records in a list with two row layouts, one for entries and one for time headers,
 * and reloads them when a search runs. The constructor sets up the adapter, the layout manager,
 * touch handling, an empty-state view, and the click and long-click handlers. It also records
 * today's date as a month-day title. search stores the trimmed key, clears the list, queues an
 * activity callback, resets timeItemSize to zero and then starts a background load.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dispatch.ActionCallback;
import app.files.CommonUtils;
import app.page.flist.FListAdapter;
import app.page.flist.FListTouchListener;
import app.ui.ListActionHandler;
import app.ui.TaggedCallbackAdapter;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.flist.FListItem;
import cn.obsavan.toolutils.manager.ILinearLayoutManager;
import cn.nr19.u.view.list.f.FListView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;

public final class HistoryListView extends FListView {

    @NotNull
    public final String dateTitle;
    @Nullable
    public Function0<Unit> onOpenPageListener;

    @NotNull
    public String query = "";

    @NotNull
    public String searchKey = "";

    public int timeItemSize;

    public final ReentrantReadWriteLock.WriteLock lock = new ReentrantReadWriteLock().writeLock();

    /**
     * A null key returns at once and keeps the current list and key. A key made only of spaces
     * becomes the empty string after trimming.
     */
    public final void search(@Nullable String key) {
        if (key == null) return;

        searchKey = StringsKt.trim(key).toString();
        // The list is emptied before the activity callback is queued and before the background
        // action starts.
        getList().clear();
        App.Companion companion = App.Companion;
        companion.withActivity(new ActionCallback(this, 9));
        // The time-header count is reset before the background load starts, so the load begins
        // counting from zero.
        timeItemSize = 0;
        companion.runOnSecondaryThread(new BackgroundAction(this, 5));
    }
    public HistoryListView(@NotNull Context context) {
        super(context, null);
        ArrayList<FListItem> items = getList();
        // Index 0 is the entry layout and index 1 is the time-header layout. The loop registers
        // each index as an item type, so rows of type 0 or 1 get the matching layout.
        int[] layouts = Arrays.copyOf(new int[]{R.layout.fv_userdata_item, R.layout.fv_userdata_item_time}, 2);
        HistoryAdapter historyAdapter = new HistoryAdapter(0, items);
        historyAdapter.layouts = layouts;
        historyAdapter.multiLayout = true;
        int layoutCount = layouts.length;
        for (int i = 0; i < layoutCount; i++) {
            historyAdapter.addItemType(i, historyAdapter.layouts[i]);
        }
        setNAdapter(historyAdapter);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setAdapter(getNAdapter());
        setLayoutManager(new ILinearLayoutManager(getContext()));
        addOnItemTouchListener(new FListTouchListener(this));

        // The empty view shows the no-records text and the history icon whenever the list has no
        // rows.
        com.chad.library.adapter.base.BaseQuickAdapter adapter = getNAdapter();
        if (adapter != null) {
            String err = App.Companion.getString2(R.string.没有记录);

            View emptyView = inflate(context, R.layout.f_err_img, null);
            TextView textView = emptyView.findViewById(R.id.text);
            ImageView imageView = emptyView.findViewById(R.id.img);

            textView.setVisibility(View.VISIBLE);
            textView.setText(err);
            imageView.setImageResource(R.mipmap.lishi);

            adapter.setEmptyView(emptyView);
        }

        // The adapter is set on the view a second time before the handlers are attached. Item
        // clicks go to TaggedCallbackAdapter code 15, and long clicks go to ListActionHandler code
        // 2, which also receives the context.
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = this.getNAdapter();
        this.setAdapter(nAdapter);
        nAdapter = this.getNAdapter();
        nAdapter.setOnItemClickListener(new TaggedCallbackAdapter(this, 15));
        nAdapter = this.getNAdapter();
        nAdapter.setOnItemLongClickListener(new ListActionHandler(this, context, 2));

        // Formatted once at construction as month and day, from the current time.
        String date = CommonUtils.formatTime(System.currentTimeMillis(), "MM月dd日");
        this.dateTitle = date;
    }

    public final ReentrantReadWriteLock.WriteLock getLock() {
        return this.lock;
    }

    @Nullable
    public final Function0<Unit> getOnOpenPageListener() {
        return this.onOpenPageListener;
    }

    @NotNull
    public final String getSearchKey() {
        return this.searchKey;
    }

    public final int getTimeItemSize() {
        return this.timeItemSize;
    }

    public final void setOnOpenPageListener(@Nullable Function0<Unit> onOpenPageAction) {
        this.onOpenPageListener = onOpenPageAction;
    }

    public final void setSearchKey(@NotNull String value) {
        this.searchKey = value;
    }

    public final void setTimeItemSize(int value) {
        this.timeItemSize = value;
    }

    /**
     * Binds each row through FListAdapter and then hides the row's check view when the layout has
     * one, so history rows show no checkbox.
     */
    public final class HistoryAdapter extends FListAdapter {
        public HistoryAdapter(int dataLayoutId, List items) {
            super(dataLayoutId, items);
        }

        @Override
        public final void convert(@Nullable com.chad.library.adapter.base.BaseViewHolder holder, @Nullable FListItem item) {
            super.convert(holder, item);
            if (holder != null) {
                View check = holder.getView(R.id.check);

                if (check != null) {
                    check.setVisibility(View.GONE);
                }
            }
        }
    }
}
