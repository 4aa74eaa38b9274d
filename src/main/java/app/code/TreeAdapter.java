/*
 * Binds TreeItem objects to list rows, setting each row's title, background colour for selection,
 * left indent from the dot-free path depth, and an expand or collapse icon. The adapter keeps no
 * tree state of its own beyond indentWidth; every visual choice is read from the TreeItem fields,
 * so callers change an item and ask the adapter to refresh it.
 */
package app.code;

import android.view.View;
import android.widget.LinearLayout;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;


import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;

public final class TreeAdapter extends BaseQuickAdapter<TreeItem, BaseViewHolder> {

    /**
     * Left padding per nesting level, in raw pixels because setPadding takes pixels, not
     * density-independent units.
     */
    public int indentWidth = 15;

    public TreeAdapter(@Nullable ArrayList<TreeItem> items, int layoutResId) {
        super(layoutResId, items);
    }

    @Override
    public final void convert(BaseViewHolder holder, TreeItem data) {
        TreeItem item = data;
        if (holder != null && item != null) {
            holder.setText(R.id.text, (CharSequence) item.title);
            if (item.selected) {
                holder.setBackgroundColor(R.id.back, App.Companion.getColor(R.color.selectBack));
            } else {
                holder.setBackgroundColor(R.id.back, App.Companion.getColor(R.color.back2));
            }

            View view = holder.getView(R.id.back);
            LinearLayout back = (LinearLayout) view;
            // Depth is the count of '-'-separated parts, so path "1-4-2" gives 3 parts and padding
            // (3-1)*15 = 30. A path with no '-' is top level, and its padding is reset to 0
            // explicitly because recycled row views keep their old padding.
            if (StringsKt.contains(item.path, "-", false)) {
                // indent by the number of path segments
                Iterator parts = StringsKt.split(item.path, new String[]{"-"}, false, 0).iterator();
                int depth = 0;

                while (parts.hasNext()) {
                    parts.next();
                    ++depth;
                }

                back.setPadding((depth - 1) * this.indentWidth, 0, 0, 0);
            } else {
                back.setPadding(0, 0, 0, 0);
            }

            if (item.hasChildren) {
                holder.getView(R.id.icon).setVisibility(View.VISIBLE);
                if (item.expanded) {
                    holder.setImageResource(R.id.icon, R.mipmap.shousuo);
                } else {
                    holder.setImageResource(R.id.icon, R.mipmap.zhankai);
                }

                // Only expandable rows register the icon, so the adapter's child-click callback
                // fires for those rows alone.
                holder.addOnClickListener(R.id.icon);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so leaf titles line up with
                // expandable ones.
                holder.getView(R.id.icon).setVisibility(View.INVISIBLE);
            }

        }
    }
}
