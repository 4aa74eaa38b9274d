/*
 * Shows one editor node as a row: a notes TextView on top, and below it a data view lying over a
 * left and a right tool strip. bindNode chooses the data view and strip items from the node's type
 * and wires their callbacks. The SwipeTouchListener built here slides the data view sideways,
 * using moveX, moveStata and showToolVar, to uncover a strip. onMeasure caches its size in
 * drawData and reuses it until data4UiIsUpdata is set again; notifyParentUpdate sets that flag
 * before asking the parent to refresh.
 */
package app.editor.condition;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.player.CallbackDispatcher;
import app.ui.SwitchCallback;
import app.ui.SwitchConsumer;
import jian.JianContext;
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView;
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JianNodeDataView;
import cn.obsavan.extend.studio.coder.editor.token.ExIf;
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.obsavan.toolutils.utils.ImageUtils;
import cn.nr19.jian.token.ExNode;
import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.Node;
import functions.ValueCallback2;
import kotlin.Unit;

import com.blankj.utilcode.util.ColorUtils;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.KeyboardUtils;

public final class NodeSwipeView extends ViewGroup {
    /**
     * Which strip is open: -1 means left, 0 means none, 1 means right. SwipeTouchListener reads it
     * at the start of a drag and sets it when the drag ends.
     */
    public int showToolVar;

    @Nullable
    public JianTagGroup dataView;

    @NotNull
    public final TextView ttNotes;

    @NotNull
    public final TextRowLayout leftView;

    @NotNull
    public final TextRowLayout rightView;

    /**
     * Horizontal offset of the data view during a drag, kept between minus the right strip's width
     * and plus the left strip's width.
     */
    public float moveX;

    /**
     * Direction lock for the current gesture: 0 is undecided, 1 is a horizontal swipe, -1 is
     * vertical. It is reset on each touch down.
     */
    public int moveStata;

    @NotNull
    public final SwipeTouchListener touchListener;

    @Nullable
    public ItemClickListener itemClickListener;
    /**
     * When true, the next onMeasure measures the children again instead of reusing drawData. It
     * starts true and is cleared after each full measure.
     */
    public boolean data4UiIsUpdata;

    @NotNull
    public final MeasureCache drawData;


    public NodeSwipeView(Context context) {
        super(context, null);
        TextView textView = new TextView(context);
        this.ttNotes = textView;
        this.leftView = new TextRowLayout(context);
        this.rightView = new TextRowLayout(context);
        this.touchListener = new SwipeTouchListener(this);

        textView.setTextColor(ColorUtils.getColor(R.color.msg));
        textView.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), 0);
        textView.setTextSize(16.0f);

        // The group draws nothing itself; only its children draw.
        setWillNotDraw(true);
        this.data4UiIsUpdata = true;
        drawData = new MeasureCache();
    }


    /**
     * Rebuilds the row for a node. It first clears all children and strip listeners, then chooses
     * by type. An ExIf gets an ExIfView, with strip items only when its mode is not MODE_JIANVIEW.
     * An ExJ2Par gets a JianNodeDataView with no strip items. An ExNode is unwrapped and bound
     * again through its obj, or returns with no children when obj is null. Any other node gets a
     * JianNodeDataView with both strips filled.
     */
    public final void bindNode(@NotNull Node node, @NotNull JianContext jianContext, @NotNull LeiNode leiNode, @NotNull ValueCallback2<? super List<? extends Node>, Unit> valueCallback2) {
        removeAllViews();
        leftView.removeAllViews();
        leftView.onItemClickListener = null;
        rightView.removeAllViews();
        rightView.onItemClickListener = null;
        if (node instanceof ExIf) {
            dataView = new ExIfView(Objects.requireNonNull(getContext()), ifView -> (Unit) new CallbackDispatcher(this, 5).invoke(ifView));
            int mode = ((ExIf) node).getMode();
            // In MODE_JIANVIEW both strips stay without items.
            if (mode != ExIf.MODE_JIANVIEW) {
                CallbackAction updateAction = new CallbackAction(this, 0);
                TextRowLayout leftTextRowLayout = leftView;
                leftTextRowLayout.textColor = ColorUtils.getColor(R.color.bai);
                leftTextRowLayout.setBackgroundColor(ColorUtils.getColor(R.color.kuanlv));
                leftTextRowLayout.onItemClickListener = updateAction;
                // The left strip's labels are move up, move down and insert, added in that order;
                // the right strip holds only delete.
                leftTextRowLayout.addTextView("上移");
                leftTextRowLayout.addTextView("下移");
                leftTextRowLayout.addTextView("插入");
                DeleteAction parseAction = new DeleteAction(this, 0);
                TextRowLayout rightTextRowLayout = rightView;
                rightTextRowLayout.textColor = ColorUtils.getColor(R.color.bai);
                rightTextRowLayout.setBackgroundColor(ColorUtils.getColor(R.color.red));
                rightTextRowLayout.onItemClickListener = parseAction;
                rightTextRowLayout.addTextView("删除");
            }
        } else if (node instanceof ExJ2Par) {
            // ExJ2Par rows get a plain data view and no strip items.
            dataView = new JianNodeDataView(Objects.requireNonNull(getContext()), null);
        } else {
            if (!(node instanceof ExNode)) {
                dataView = new JianNodeDataView(Objects.requireNonNull(getContext()), null);
                leftView.textColor = ColorUtils.getColor(R.color.bai);
                leftView.setBackgroundColor(ColorUtils.getColor(R.color.kuanlv));
                leftView.onItemClickListener = new SwitchConsumer(this, 24);
                leftView.addTextView("上移");
                leftView.addTextView("下移");
                leftView.addTextView("插入");
                rightView.textColor = ColorUtils.getColor(R.color.bai);
                rightView.setBackgroundColor(ColorUtils.getColor(R.color.red));
                // Right-strip taps on index 0 (the typed-by-hand item) and index 1 (delete) go to
                // NodeParseAction in mode 0. That action carries the context, class node and
                // callback needed to reparse typed code.
                rightView.onItemClickListener = new NodeParseAction(jianContext, this, valueCallback2, leiNode);
                rightView.addTextView("手打").setBackgroundColor(ColorUtils.getColor(R.color.kuanlv));
                rightView.addTextView("删除");
            } else if (((ExNode) node).getObj() != null) {
                Node obj = ((ExNode) node).getObj();
                // The recursive call does all the setup for the wrapped node, so this call returns
                // at once and does not add children a second time.
                bindNode(obj, jianContext, leiNode, valueCallback2);
                return;
            } else {
                return;
            }
        }
        // Adding the data view last makes it draw over both strips, which onLayout places at the
        // same top.
        addView(ttNotes);
        addView(leftView);
        addView(rightView);
        addView(dataView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        JianTagGroup data = dataView;
        if (data != null) data.setDispatchTouchCallback(new ViewUpdateAction(this, 1));
        leftView.setDispatchTouchCallback(new CallbackAction(this, 1));
        rightView.setDispatchTouchCallback(new DeleteAction(this, 1));

        JianTagGroup data2 = dataView;
        data2.initData(node, jianContext, leiNode, (kotlin.jvm.functions.Function1) new SwitchCallback(this, valueCallback2, 28));
    }

    /**
     * Marks the cached measure as stale, then asks an enclosing JianERView to refresh or an
     * enclosing JianTagGroup to redraw. Any other parent is not told.
     */
    public final void notifyParentUpdate() {
        this.data4UiIsUpdata = true;
        ViewParent parent = getParent();
        if (parent instanceof JianERView) {
            ((JianERView) parent).refresh();
        } else if (parent instanceof JianTagGroup) {
            ((JianTagGroup) parent).requestRedraw();
        }
    }

    public final boolean getData4UiIsUpdata() {
        return this.data4UiIsUpdata;
    }

    @Nullable
    public final JianTagGroup getDataView() {
        return this.dataView;
    }

    @NotNull
    public final MeasureCache getDrawData() {
        return this.drawData;
    }

    @Nullable
    public final ItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    @NotNull
    public final TextRowLayout getLeftView() {
        return this.leftView;
    }

    public final int getMoveStata() {
        return this.moveStata;
    }

    public final float getMoveX() {
        return this.moveX;
    }

    @NotNull
    public final TextRowLayout getRightView() {
        return this.rightView;
    }

    public final int getShowToolVar() {
        return this.showToolVar;
    }

    @NotNull
    public final SwipeTouchListener getTouchListener() {
        return this.touchListener;
    }

    @NotNull
    public final TextView getTtNotes() {
        return this.ttNotes;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.dataView == null) {
            return;
        }
        int rightAdd0 = right - left;
        ttNotes.layout(0, 0, rightAdd0, ttNotes.getMeasuredHeight());
        int leftAdd0 = (ttNotes.getVisibility() == View.GONE) ? 0 : ttNotes.getMeasuredHeight();
        leftView.layout(0, leftAdd0, leftView.getMeasuredWidth(), leftAdd0 + leftView.getMeasuredHeight());
        rightView.layout(rightAdd0 - rightView.getMeasuredWidth(), leftAdd0, rightAdd0, leftAdd0 + rightView.getMeasuredHeight());
        View view = this.dataView;
        int i12 = rightAdd0;
        View view2 = this.dataView;
        view.layout(0, leftAdd0, i12, leftAdd0 + view2.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        Activity activity = ImageUtils.findActivity(this);
        if (activity != null && KeyboardUtils.isSoftInputVisible(activity)) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (this.dataView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Remeasure when the flag is set or the width spec differs from the cached one.
        if (!(!this.data4UiIsUpdata && drawData.cachedWidthSpec == widthMeasureSpec)) {
            measureChild(ttNotes, widthMeasureSpec, heightMeasureSpec);
            measureChild(this.dataView, widthMeasureSpec, heightMeasureSpec);
            // The strips are made as tall as the data view and remeasured only when that height
            // changes, so they keep their last measure if only the width changed. The first pass
            // always enters here, because ViewGroup's default params give WRAP_CONTENT, a negative
            // value that no measured height equals.
            if (leftView.getLayoutParams().height != this.dataView.getMeasuredHeight()) {
                ViewGroup.LayoutParams layoutParams = leftView.getLayoutParams();
                View view = this.dataView;
                layoutParams.height = view.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams2 = rightView.getLayoutParams();
                View view2 = this.dataView;
                layoutParams2.height = view2.getMeasuredHeight();
                measureChild(leftView, widthMeasureSpec, heightMeasureSpec);
                measureChild(rightView, widthMeasureSpec, heightMeasureSpec);
            }
            drawData.cachedWidthSpec = widthMeasureSpec;
            drawData.cachedWidth = size;
            // Total height is the notes (unless GONE) plus the data view; the strips add nothing
            // because they share the data view's row. Example: notes 60 and data 120 give 180.
            int measuredHeight = ttNotes.getVisibility() == View.GONE ? 0 : ttNotes.getMeasuredHeight();
            View view3 = this.dataView;
            drawData.cachedHeight = measuredHeight + view3.getMeasuredHeight();
            setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight);
            this.data4UiIsUpdata = false;
            return;
        }
        // A cachedWidth of 0 means nothing usable was cached, so the default measure is used.
        if (drawData.cachedWidth != 0) {
            setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void setData4UiIsUpdata(boolean z10) {
        this.data4UiIsUpdata = z10;
    }

    public final void setDataView(@Nullable JianTagGroup jianTagGroup) {
        this.dataView = jianTagGroup;
    }

    public final void setItemClickListener(@Nullable ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final void setMoveStata(int i10) {
        this.moveStata = i10;
    }

    public final void setMoveX(float f10) {
        this.moveX = f10;
    }

    public final void setShowToolVar(int i10) {
        this.showToolVar = i10;
    }


    /**
     * Row actions supplied by the owner. NodeParseAction calls delete and onEdit from right-strip
     * taps, and passes the notes text and a ViewUpdateAction to onEdit.
     */
    public interface ItemClickListener {
        void onEdit(@NotNull String str, @NotNull ViewUpdateAction viewUpdateAction);

        void delete();

        void onInsert();

        void onMoveDown();

        void onMoveUp();
    }

}
