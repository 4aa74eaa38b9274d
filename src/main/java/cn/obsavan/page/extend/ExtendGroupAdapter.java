/*
 * Binds each extension group to a row whose LinearLayout gains or loses a nested two-column grid
 * as the group is expanded or collapsed. On expand, the grid is created once and wired to the
 * FvExtend page's tap, long-press and button handlers. It is then refilled from LitePal with the
 * non-hidden KuoZhanSql rows that the group id selects on every bind. On collapse, the grid and
 * the row's bottom padding are removed.
 */
package cn.obsavan.page.extend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.files.CommonUtils;
import app.text.ErrorLogger;
import app.ui.ListClickHandler;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickHandler;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import java.util.ArrayList;
import kotlin.text.StringsKt;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class ExtendGroupAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<ExtendGroup, com.chad.library.adapter.base.BaseViewHolder> {

    @NotNull
    public final ExtendHolder extendPage;

    /**
     * The group list is handed straight to the base adapter, so changes to it show after the
     * adapter is notified. The holder supplies the FvExtend page that the nested grids use.
     */
    public ExtendGroupAdapter(@NotNull ExtendHolder extendPage, @NotNull ArrayList<ExtendGroup> datas) {
        super(R.layout.fv_extend_group_item, datas);
        this.extendPage = extendPage;
    }

    @Override
    protected final void convert(com.chad.library.adapter.base.BaseViewHolder holder, ExtendGroup group) {
        if(holder == null || group == null) {
            return;
        }
        holder.setText(R.id.name, group.name);
        // The arrow icon follows the expanded flag and is set on every bind, so recycled rows
        // never keep a stale arrow.
        holder.setImageResource(R.id.ic1, group.expanded ? R.mipmap.xia : R.mipmap.you);

        View v = holder.itemView;
        int paddingBottom = CommonUtils.dpToPx(15);
        if(v instanceof LinearLayout) {
            if(group.expanded) {
                // A single child means the row holds only its header. Rows are recycled, so the
                // grid is added at most once per row view and reused on later binds.
                if(((LinearLayout) v).getChildCount() == 1) {
                    // no view
                    final ExtendHolder helper = extendPage;
                    FvExtend extend = helper.extend;
                    // requireNonNull throws if the extension page has no context at this point.
                    ListView view = new ListView(Objects.requireNonNull(extend.getContext()), null);
                    view.setupGrid(R.layout.fv_extend_manger_item, 2, false);
                    // Each listener is attached only when the grid already has an adapter. The
                    // buttonIds array limits child clicks to the R.id.button view.
                    com.chad.library.adapter.base.BaseQuickAdapter nAdapter = view.getNAdapter();
                    if (nAdapter != null) {
                        nAdapter.setOnItemClickListener(new ExtendItemListener(extend, view));
                    }
                    com.chad.library.adapter.base.BaseQuickAdapter nAdapter1 = view.getNAdapter();
                    if (nAdapter1 != null) {
                        nAdapter1.setOnItemLongClickListener(new ListClickHandler(extend, view, 8));
                    }
                    com.chad.library.adapter.base.BaseQuickAdapter nAdapter2 = view.getNAdapter();
                    if (nAdapter2 != null) {
                        nAdapter2.setOnItemChildClickListener(new MenuClickHandler(extend, view, 3));
                        ((listview.CheckableItem) nAdapter2).buttonIds = new int[]{R.id.button};
                    }
                    ((LinearLayout) v).addView(view);
                }
                final ExtendHolder helper = extendPage;
                // The query runs only when the second child really is the grid. This also holds
                // for a recycled row that already carried one.
                if(((LinearLayout) v).getChildAt(1) instanceof ListView) {
                    ListView l82 = ((ListView) ((LinearLayout) v).getChildAt(1));
                    long groupId = group.groupId;
                    FvExtend extend = helper.extend;
                    String notHidden = "ifnull(hidden,0)=0";
                    List<KuoZhanSql> list;
                    // Group -1 holds at most 6 rows where type = 1, newest syTime first.
                    if(groupId == -1L) {
                        // The isBlank test is on a non-blank literal, so the where clause is
                        // always "(type=?) and ifnull(hidden,0)=0" with "1" bound to the
                        // placeholder.
                        list = LitePal.limit(6).order("syTime desc")
                                .where(!StringsKt.isBlank("type=?") ? "(type=?) and ifnull(hidden,0)=0" : notHidden, "1")
                                .find(KuoZhanSql.class);
                    } else if(groupId == -2L) {
                        // Group -2 holds at most 30 rows, newest azTime first, with the
                        // always-true 1=1 filter plus the not-hidden rule.
                        list = LitePal.order("azTime desc")
                                .where(!StringsKt.isBlank("1=1") ? "(1=1) and ifnull(hidden,0)=0" : notHidden).limit(30)
                                .find(KuoZhanSql.class);
                    } else {
                        // For any other id, the filter is built from the "groupId=" prefix and the
                        // group's id, wrapped in parentheses and joined with the not-hidden rule.
                        // The rows come back in the page's current sort order.
                        String wh = ErrorLogger.surround(groupId, "groupId=", "");
                        list = LitePal.order(FvExtend.sortOrderOf(extend))
                                .where(!StringsKt.isBlank(wh) ? ErrorLogger.concat("(", wh, ") and ifnull(hidden,0)=0") : notHidden)
                                .find(KuoZhanSql.class);
                    }
                    // The list is cleared before it is filled, so repeated binds of the same row
                    // never duplicate entries. A null result leaves the grid empty.
                    l82.clearList();
                    if(list != null) {
                        for(KuoZhanSql sqlItem : list) {
                            ListItem listItem = new ListItem();
                            extend.bindSqlToItem(listItem, sqlItem);
                            l82.addItem(listItem);
                        }
                    }
                }

                ((LinearLayout) v).setPadding(0, 0, 0, paddingBottom);
            } else {
                // On collapse, the grid is removed only when it exists, which keeps this safe for
                // rows that were never expanded.
                if(((LinearLayout) v).getChildCount() == 2) {
                    // With view, remove the list.
                    ((LinearLayout) v).removeViewAt(1);
                    ((LinearLayout) v).setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    @NotNull
    @Override
    public final com.chad.library.adapter.base.BaseViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        return super.onCreateViewHolder(viewGroup, viewType);
    }
}
