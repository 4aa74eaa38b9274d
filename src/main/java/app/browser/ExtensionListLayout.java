/*
 * Horizontal row holding a weighted tag grid and a fixed-width "more" icon. The constructor wires
 * the grid's adapter with select mode, click and long-click handlers, and colours.
 * reloadExtensions refills the grid from the LitePal rows of type 5. The refill runs only off the
 * main thread, under a per-instance write lock. A call from the main thread does no database work
 * and instead hands a task to App.Companion.runOnSecondaryThread.
 */
package app.browser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.files.CommonUtils;
import app.files.ViewHelper;
import app.ui.DispatchListener;
import app.ui.TaggedCallbackAdapter;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

// Row of extension tags with a "more" button at its end.
public final class ExtensionListLayout extends LinearLayout {
    @NotNull
    public ListView mLv;
    @NotNull
    public ImageView mMore;
    /**
     * Optional item callback taking the clicked view, position and ListItem. It may be null, and
     * the getter casts it to the exact generic type.
     */
    @Nullable
    public Function3<? super View, ? super Integer, ? super ListItem, Unit> listener;
    /**
     * Lock owned by this instance so two background reloads cannot interleave the clear-and-fill
     * sequence on mLv.
     */
    public final ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();

    public ExtensionListLayout(Context context) {
        super(context, null);
        mLv = new ListView(context, null);
        LinearLayout.LayoutParams lvParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 lets the list take all space the more button leaves, so the
        // button always stays at the row's end.
        lvParams.weight = 1.0f;
        addView(mLv, lvParams);

        mMore = new ImageView(context);
        mMore.setImageResource(R.mipmap.you);
        ImageView moreView = mMore;
        // Ten dp converted to pixels is applied as equal padding on all four sides of the icon.
        int pad = CommonUtils.dpToPx(10);
        moreView.setPadding(pad, pad, pad, pad);
        ViewHelper.setTint(mMore, App.Companion.getColor(R.color.name));
        { int[] attrs = new int[1]; attrs[0] = android.R.attr.selectableItemBackground; android.content.res.TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs); mMore.setBackground(ta.getDrawable(0)); ta.recycle(); }
        mMore.setOnClickListener(new ActionClickListener(this, 0));
        LinearLayout.LayoutParams moreParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(mMore, moreParams);
        // Sets a one-column grid of o_tag items before any adapter access; each access below is
        // null-checked, so with no adapter the select mode, handlers and colours are skipped.
        mLv.setupGrid(R.layout.o_tag, 1, true);
        if (mLv.getNAdapter() != null) mLv.getNAdapter().selectMode = true;
        listview.CheckableItem nAdapter = mLv.getNAdapter();
        if (nAdapter != null) nAdapter.setOnItemClickListener(new DispatchListener(this, 6));
        listview.CheckableItem nAdapter2 = mLv.getNAdapter();
        if (nAdapter2 != null) nAdapter2.setOnItemLongClickListener(new TaggedCallbackAdapter(this, 5));
        if (mLv.getNAdapter() != null)
            mLv.getNAdapter().selectedColor = App.Companion.getColor(R.color.select);
        if (mLv.getNAdapter() != null)
            mLv.getNAdapter().textColor = App.Companion.getColor(R.color.text);
    }

    @NotNull
    public final ListView getMLv() { return mLv; }
    /**
     * getClass() throws NullPointerException on null, so mLv can never be set to null through this
     * setter.
     */
    public final void setMLv(@NotNull ListView v) { v.getClass(); mLv = v; }

    @NotNull
    public final ImageView getMMore() { return mMore; }
    public final void setMMore(@NotNull ImageView v) { v.getClass(); mMore = v; }

    @Nullable
    public final Function3<View, Integer, ListItem, Unit> getListener() { return (Function3<View, Integer, ListItem, Unit>) listener; }
    public final void setListener(@Nullable Function3<? super View, ? super Integer, ? super ListItem, Unit> v) { listener = v; }

    // Reloads the type-5 extension rows under the write lock.
    public final void reloadExtensions() {
        // The database query must not run on the main thread, so this branch is taken only from a
        // background thread.
        if (!CommonUtils.isMainThread()) {
            ReentrantReadWriteLock.WriteLock wl = writeLock;
            // Locked before clearing and released in the finally block, so a failing query cannot
            // leave the lock held.
            wl.lock();
            try {
                mLv.clearList();
                // The row cap depends on the converted status-bar height: a value above 500 allows
                // 60 rows, while for example 72 gives 30.
                int limit = CommonUtils.dpToPx(AppData.statusBarHeight) > 500 ? 60 : 30;
                // Only the id, name and type columns are loaded, for type 5 rows in ascending
                // position order.
                List<KuoZhanSql> all = LitePal.select("id", "name", "type")
                        .limit(limit)
                        .where("type=5")
                        .order("position asc")
                        .find(KuoZhanSql.class);
                all.getClass();
                for (KuoZhanSql s : all) {
                    ListItem item = new ListItem((int) s.getId(), s.getName(), null);
                    mLv.addItem(item);
                }
                // After a non-empty load the first tag is selected; an empty result leaves the
                // grid cleared with nothing selected.
                if (mLv.getList().size() > 0) mLv.setSelected(0);
            } finally {
                wl.unlock();
            }
        } else {
            App.Companion.runOnSecondaryThread(new androidx.camera.camera2.adapter.b_2(this, 15));
        }
    }
}
