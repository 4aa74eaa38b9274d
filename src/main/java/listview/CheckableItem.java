package listview;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.action.CheckChangeListener;
import app.ui.setup.TouchDispatcher;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.toolutils.utils.ImageUtils;
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;
import cn.wellalix.widget.listview.ListItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

import functions.BiFunction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Adapter of the page ListView: binds an item's name, msg, icon and selected flag to the row
 * views of the same ids (rows without such a view skip it). The check box reports through
 * onCheckedChange; a touch on a row goes to touchDownListener; onStartDrag is set by the ListView
 * when dragging is on. Rows take touches only while touchEnabled is set. Pages that load more rows
 * on reaching the end use the load-more module.
 */
public class CheckableItem extends BaseQuickAdapter<ListItem, MyItemBaseViewHolder> implements LoadMoreModule {
    public BiFunction<Boolean, Integer, Unit> onCheckedChange;
    public Function1<MyItemBaseViewHolder, Unit> touchDownListener;
    public Function1<RecyclerView.ViewHolder, Unit> onStartDrag;
    public ListView lv;
    // Run last for each bound row, with the row view and its item.
    public Function2<View, ListItem, Unit> onBindView;
    /** Long press on a row: gets the row view and its layout position (UaListDialog). */
    public Function2<? super View, ? super Integer, Unit> longClickListener;
    public boolean touchEnabled;
    // Whether a selected row shows its selected background.
    public boolean showSelectBg = true;
    // Name colours of selected and other rows; 0 keeps the layout's colour.
    public int selectedColor;
    public int textColor;
    // Colour of the msg text; 0 keeps the layout's colour.
    public int msgColor;
    // Ids of row views whose clicks go to the item child click listener.
    public int[] buttonIds;
    // Whether the list lets the user pick rows (for a batch action) rather than only open them.
    public boolean selectMode;
    // Whether rows size themselves to their content; pages with fixed-size cards turn it off.
    public boolean autoHeight = true;

    public CheckableItem(int layoutResId, List<ListItem> data) {
        super(layoutResId, data);
    }

    /** Binds this adapter to the list view that shows it. */
    public final void setLv(ListView listView) {
        this.lv = listView;
        listView.setAdapter(this);
    }

    /** Shows text in a TextView; rows whose layout lacks the view are skipped. */
    public final void setViewText(View view, String text) {
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    @Override
    protected void convert(MyItemBaseViewHolder holder, ListItem item) {
        if (holder == null || item == null) return;
        View name = holder.getViewOrNull(R.id.name);
        if (name instanceof TextView) {
            ((TextView) name).setText(item.getName());
            if (item.getNameColor() != 0) {
                ((TextView) name).setTextColor(item.getNameColor());
            } else if (item.isSelected() && selectedColor != 0) {
                ((TextView) name).setTextColor(selectedColor);
            } else if (textColor != 0) {
                ((TextView) name).setTextColor(textColor);
            }
        }
        View msg = holder.getViewOrNull(R.id.msg);
        if (msg instanceof TextView) {
            ((TextView) msg).setText(item.getMsg());
            msg.setVisibility(item.getMsg().isEmpty() ? View.GONE : View.VISIBLE);
            if (msgColor != 0) ((TextView) msg).setTextColor(msgColor);
        }
        View img = holder.getViewOrNull(R.id.img);
        if (img instanceof ImageView) {
            if (item.getImgId() != 0) {
                ((ImageView) img).setImageResource(item.getImgId());
            } else if (!item.getImg().isEmpty()) {
                ImageUtils.displayImage(getContext(), (ImageView) img, item.getImg());
            }
            if (item.getImgColor() != 0) ((ImageView) img).setColorFilter(item.getImgColor());
        }
        View check = holder.getViewOrNull(R.id.check);
        if (check instanceof CompoundButton) {
            ((CompoundButton) check).setOnCheckedChangeListener(null);
            ((CompoundButton) check).setChecked(item.isSelected());
            ((CompoundButton) check).setOnCheckedChangeListener(new CheckChangeListener(this, holder, 1));
        }
        // A row with a button label shows it on its btn view, whose clicks go to the item child
        // click listener (the download rows' pause, continue and retry).
        View btn = holder.getViewOrNull(R.id.btn);
        if (btn != null && !item.getButton().isEmpty()) {
            setViewText(btn, item.getButton());
            holder.addOnClickListener(R.id.btn);
        }
        if (buttonIds != null) holder.addOnClickListener(buttonIds);
        // A row view shows only where it is registered (a layout may keep it hidden for lists that take no click).
        if (buttonIds != null) for (int id : buttonIds) { View b = holder.getViewOrNull(id); if (b != null) b.setVisibility(View.VISIBLE); }
        holder.itemView.setSelected(showSelectBg && item.isSelected());
        if (touchEnabled) holder.itemView.setOnTouchListener(new TouchDispatcher(this, holder, 2));
        if (onBindView != null) onBindView.invoke(holder.itemView, item);
        if (longClickListener != null) holder.itemView.setOnLongClickListener(v -> { longClickListener.invoke(v, holder.getLayoutPosition()); return true; });
    }
}
