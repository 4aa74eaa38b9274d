/*
 * Editor row for an ExIf node, built on JianTagGroup. initData or onNodeChanged binds an ExIf: its
 * statements go into statView, its condition into ifxView, and showMode rebuilds the header
 * children for the node's mode. getNodeOrEmpty reads the views back into a new ExIf and takes the
 * condition only in MODE_IF1 and MODE_WHEN1. measureCustom wraps the header children into lines
 * and adds statView as a final line when open, and onDraw then draws a vertical guide beside it.
 */
package app.editor.condition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import app.browser.ActionClickListener;
import app.browser.DispatchClickListener;
import jian.JianContext;

import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.obsavan.extend.studio.coder.editor.token.ExIf;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.token.ENodes;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian_view.utils.JianViewUtils;

import functions.ValueCallback2;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.ColorUtils;

@SuppressLint({"ViewConstructor"})
public final class ExIfView extends JianTagGroup {
    // Current ExIf mode constant. showMode sets it, and getNodeOrEmpty, measureCustom and onDraw
    // branch on it.
    public int mode;
    @NotNull
    public final ValueCallback2<ExIfView, Unit> delItemClickListener;
    @NotNull
    public JianNodeDataView ifxView;
    @NotNull
    public JianERView statView;

    public ExIfView(@NotNull Context context, @NotNull ValueCallback2<? super ExIfView, Unit> valueCallback2) {
        super(context, null);
        // The cast narrows the wildcard type so the field can be invoked with an ExIfView.
        this.delItemClickListener = (ValueCallback2<ExIfView, Unit>) valueCallback2;
        this.ifxView = new JianNodeDataView(context, null);
        this.statView = new JianERView(context, null);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the statement
        // guide line.
        setWillNotDraw(false);
        this.ifxView.resetLayoutSpacing();
    }

    public final int getDataMode() {
        return this.mode;
    }

    @NotNull
    public final ValueCallback2<ExIfView, Unit> getDelItemClickListener() {
        return this.delItemClickListener;
    }

    @Override // app.editor.condition.JianTagGroup
    @NotNull
    public final ExIf getNodeOrEmpty() {
        // A new ExIf is built on each call from the current views, so the result reflects edits
        // made since binding.
        ExIf exIf = new ExIf(this.mode, null, null);
        exIf.setStat(this.statView.collectData());
        int mode = this.mode;
        ExIf.Companion exIfCompanion = ExIf.Companion;
        exIfCompanion.getClass();
        // Only MODE_WHEN1 and MODE_IF1 reach setIfx. In MODE_IF0, for example, the method returns
        // after setStat, with ifx as the constructor left it.
        if (mode != ExIf.MODE_WHEN1) {
            exIfCompanion.getClass();
            if (mode != ExIf.MODE_IF1) {
                return exIf;
            }
        }
        exIf.setIfx(this.ifxView.getNodeOrDefault());
        return exIf;
    }

    @NotNull
    public final JianNodeDataView getViewIfx() {
        return this.ifxView;
    }

    @NotNull
    public final JianERView getViewStat() {
        return this.statView;
    }

    @Override // app.editor.condition.JianTagGroup
    public final void initData(@Nullable Node node, @NotNull JianContext jianContext, @NotNull LeiNode leiNode, @Nullable kotlin.jvm.functions.Function1<? super Node, Unit> valueCallback2) {
        // Throw NullPointerException for a null context or class object before any state is set.
        jianContext.getClass();
        leiNode.getClass();
        // Stored first because onNodeChanged reads them back through getJianCtx and getCData.
        setJianCtx(jianContext);
        getCData().setClassObject(leiNode);
        // A null node becomes a MODE_JIANVIEW ExIf with an empty J2Node body, so a fresh row shows
        // only the statement editor.
        if (node == null) {
            ExIf.Companion.getClass();
            node = new ExIf(ExIf.MODE_JIANVIEW, null, new J2Node());
        }
        onNodeChanged(node);
    }

    @Override // app.editor.condition.JianTagGroup, android.view.View
    public final void onDraw(@NotNull Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        // The guide is drawn only when the row is open and not in MODE_JIANVIEW. It runs from the
        // top of statView to the bottom of this view, at the left-right padding offset.
        if (getOpen()) {
            int mode = this.mode;
            ExIf.Companion.getClass();
            if (mode != ExIf.MODE_JIANVIEW) {
                float paddingLeft2Right = getPaddingLeft2Right();
                // Converted from 1 dp so the line keeps the same physical thickness across screen
                // densities.
                getPaint().setStrokeWidth(DisplayUtils.dpToPxFloat(1.0f));
                getPaint().setColor(JianViewUtils.keyColor);
                getMPath().moveTo(paddingLeft2Right, this.statView.getTop());
                getMPath().lineTo(paddingLeft2Right, getMeasuredHeight());
                canvas.drawPath(getMPath(), getPaint());
            }
        }
    }

    @Override // app.editor.condition.JianTagGroup
    public final void onNodeChanged(@NotNull Node node) {
        node.getClass();
        setOBJ(node);
        if (node instanceof ExIf) {
            ExIf exIf = (ExIf) node;
            this.statView.bindData(exIf.getStat(), getJianCtx(), getCData().getClassObject());
            ENodes eNodes;
            // ifxView needs an ENodes. An ENodes condition is used as is, a single other node is
            // wrapped into a new one, and a null condition gives an empty one.
            if (exIf.getIfx() instanceof ENodes) {
                Node ifx = exIf.getIfx();
                ifx.getClass();
                eNodes = (ENodes) ifx;
            } else {
                eNodes = new ENodes();
                if (exIf.getIfx() != null) {
                    Node ifx2 = exIf.getIfx();
                    ifx2.getClass();
                    eNodes.add(ifx2);
                }
            }
            JianNodeDataView jianNodeDataView = this.ifxView;
            JianContext jianCtx = getJianCtx();
            jianCtx.getClass();
            LeiNode classObject = getCData().getClassObject();
            classObject.getClass();
            jianNodeDataView.bindData(eNodes, jianCtx, classObject, null);
            // showMode receives the raw ifx, not the wrapped ENodes, so the IF0 and WHEN0 click
            // handlers get the original node or null.
            showMode(exIf.getIfx(), exIf.getMode());
        } else {
            // A node that is not an ExIf leaves the row with no children, yet init is still set.
            removeAllViews();
        }
        setInit(true);
    }

    // Only the field changes. The children stay as the last showMode built them, while
    // getNodeOrEmpty and measureCustom follow the new value.
    public final void setDataMode(int newMode) {
        this.mode = newMode;
    }

    // Replacing the view does not add it as a child; the next showMode for MODE_IF1 or MODE_WHEN1
    // does.
    public final void setViewIfx(@NotNull JianNodeDataView jianDataView) {
        jianDataView.getClass();
        this.ifxView = jianDataView;
    }

    public final void setViewStat(@NotNull JianERView jianERView) {
        jianERView.getClass();
        this.statView = jianERView;
    }

    // Rebuilds all children for mode newMode. statView is always added last, and measureCustom depends
    // on that. MODE_JIANVIEW shows only statView. node reaches the click handlers of the IF0 and
    // WHEN0 rows.
    public final void showMode(Node node, int newMode) {
        removeAllViews();
        this.mode = newMode;
        setData4UiIsUpdata(true);
        ExIf.Companion.getClass();
        if (newMode != ExIf.MODE_JIANVIEW) {
            if (newMode == ExIf.MODE_IF0 || newMode == ExIf.MODE_WHEN0) {
                addExpandButton();
                createTextTag("\u5426\u5219").setOnClickListener(new AddConditionClick(this, newMode, node));
                // bindClick attaches a handler built from this view, newMode and node to the "[ +
                // ]" tag.
                bindClick(createEditText("[ + ]", JianViewUtils.msgColor, "", 0, true), (kotlin.jvm.functions.Function1) new androidx.compose.foundation.n(this, newMode, node, 17));
            } else if (newMode == ExIf.MODE_IF1) {
                addExpandButton();
                createTextTag("\u5426\u5219\u5982\u679C").setOnClickListener(new DispatchClickListener(this, 25));
                createEditText("(", ColorUtils.getColor(R.color.name), "", 0, true);
                addView(this.ifxView);
                createEditText(")", ColorUtils.getColor(R.color.name), "", 0, true);
                // The {...} placeholder starts GONE; clicking it calls toggleOpen through
                // ExIfAction kind 0.
                View createText = createEditText("{...}", ColorUtils.getColor(R.color.suojin), "", 0, true);
                createText.setVisibility(View.GONE);
                bindClick(createText, new ExIfAction(this, 0));
                createPlainText("\u5219");
            } else if (newMode == ExIf.MODE_WHEN1) {
                addExpandButton();
                createTextTag("\u7b49\u4e8e").setOnClickListener(new ActionClickListener(this, 14));
                addView(this.ifxView);
                View createText2 = createEditText("{...}", ColorUtils.getColor(R.color.suojin), "", 0, true);
                createText2.setVisibility(View.GONE);
                bindClick(createText2, (kotlin.jvm.functions.Function1) new io.ktor.client.a_2(this, 9));
                createPlainText("\u5219");
            }
        }
        addView(this.statView);
    }

    // Wraps all children but the statement view into lines, then puts the statement view on its own line when open.
    @Override // app.editor.condition.JianTagGroup
    public final boolean measureCustom(int sizeWidth, int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft2Right;
        // IF0 and IF1 header lines start at x 0, while the other modes indent them by the
        // left-right padding.
        int mode = this.mode;
        ExIf.Companion exIfCompanion = ExIf.Companion;
        exIfCompanion.getClass();
        if (mode != ExIf.MODE_IF0) {
            exIfCompanion.getClass();
            if (mode != ExIf.MODE_IF1) {
                paddingLeft2Right = getPaddingLeft2Right();
            } else {
                paddingLeft2Right = 0;
            }
        } else {
            paddingLeft2Right = 0;
        }
        ArrayList<View> arrayList = new ArrayList<>();
        // rowWidths gets each row's starting x, one entry pushed when the row begins; this is the
        // first row's.
        getDrawData().rowWidths.add(Integer.valueOf(paddingLeft2Right));
        // With one child or none there are no header children, because the last child is statView.
        if (getChildCount() > 1) {
            // The last child is left out here because it is statView, which gets its own line
            // below.
            int childCount = getChildCount() - 1;
            int lineWidth = paddingLeft2Right;
            int lineHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                int leftMargin = marginLayoutParams != null ? marginLayoutParams.leftMargin : 0;
                int topMargin = marginLayoutParams != null ? marginLayoutParams.topMargin : 0;
                int rightMargin = marginLayoutParams != null ? marginLayoutParams.rightMargin : 0;
                int bottomMargin = marginLayoutParams != null ? marginLayoutParams.bottomMargin : 0;
                int right = childAt.getMeasuredWidth() + lineWidth + leftMargin;
                int childHeight = childAt.getMeasuredHeight() + topMargin + bottomMargin;
                // Wrap once this child would reach width sizeWidth, unless it is first on its line, so an
                // over-wide child still gets a line of its own. For example, with sizeWidth = 300, a line
                // at 250 and a child 60 wide with no margins, right is 310 and the child starts a
                // new line.
                if (right >= sizeWidth && lineWidth != paddingLeft2Right) {
                    getDrawData().rowHeights.add(Integer.valueOf(lineHeight));
                    getDrawData().childViews.add(arrayList);
                    getDrawData().rowWidths.add(Integer.valueOf(paddingLeft2Right));
                    arrayList = new ArrayList<>();
                    arrayList.add(childAt);
                    lineHeight = childHeight;
                    // The new line counts the child's full margins plus the start offset. For
                    // example, start 0 and a child 60 wide with margins 4 and 4 give 68.
                    lineWidth = childAt.getMeasuredWidth() + leftMargin + rightMargin + paddingLeft2Right;
                } else {
                    if (lineHeight < childHeight) {
                        lineHeight = childHeight;
                    }
                    arrayList.add(childAt);
                    lineWidth = right + rightMargin;
                }
            }
            // Flushes the unfinished last line; its rowWidths entry was already added when the
            // line began.
            if (arrayList.size() > 0) {
                getDrawData().rowHeights.add(Integer.valueOf(lineHeight));
                getDrawData().childViews.add(arrayList);
            }
        }
        ExIf.Companion.getClass();
        // Forcing open in MODE_JIANVIEW means its statements are measured and shown in that mode.
        if (this.mode == ExIf.MODE_JIANVIEW) {
            setOpen(true);
        }
        if (getOpen()) {
            this.statView.setVisibility(View.VISIBLE);
            int paddingLeft2Right2 = getPaddingLeft2Right();
            ArrayList<View> arrayList2 = new ArrayList<>();
            getDrawData().rowWidths.add(Integer.valueOf(paddingLeft2Right2));
            // statView gets the full width minus the indent before measuring, e.g. 300 - 16 = 284.
            // Its layout params must exist, so it must already be a child.
            this.statView.getLayoutParams().width = sizeWidth - paddingLeft2Right2;
            measureChild(this.statView, widthMeasureSpec, heightMeasureSpec);
            arrayList2.add(this.statView);
            getDrawData().rowHeights.add(Integer.valueOf(this.statView.getMeasuredHeight()));
            getDrawData().childViews.add(arrayList2);
        } else {
            // When closed, statView stays a child but is hidden, and no row is added for it.
            this.statView.setVisibility(View.GONE);
        }
        // Each non-zero row adds its height plus one line margin, and the trailing margin is then
        // removed. For example, rows 40 and 30 with margin 8 give 48, then 86, then 78. With no
        // such rows the total stays 0.
        Iterator<Integer> it = getDrawData().rowHeights.iterator();
        int totalHeight = 0;
        while (it.hasNext()) {
            int intValue = it.next().intValue();
            if (intValue != 0) {
                totalHeight = getLineMargin() + intValue + totalHeight;
            }
        }
        if (totalHeight > getLineMargin()) {
            totalHeight -= getLineMargin();
        }
        // Vertical padding is counted twice, once above and once below; the width is taken whole
        // from sizeWidth.
        setMeasuredDimension(sizeWidth, (getPaddingTop2Bottom() * 2) + totalHeight);
        return true;
    }
}
