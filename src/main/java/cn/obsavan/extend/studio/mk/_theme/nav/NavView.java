/*
 * Edits a row of nav items. vsFrame holds one child view per item, items holds that item's EON
 * config at the same index, and each child carries its index in R.id.TAG. addButton and
 * addSearchBox append to both lists and bind the new view. refreshTags renumbers the tags after
 * items are reordered or removed, and showAttributes fills the attribute panel for the chosen
 * position.
 */
package cn.obsavan.extend.studio.mk._theme.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewGroupKt;

import app.browser.DispatchClickListener;
import app.callback.ClickListener;
import app.compat.CompatFns;
import app.editor.KrListener;
import app.files.CommonUtils;
import app.jian.SetupItemBuilder;
import app.ui.setup.SetupItemFactory;

import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.ActionClickListener;
import cn.obsavan.apps.utils.ClickHandler;
import cn.obsavan.apps.utils.ViewActionClickListener;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DiaUtils;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.object.EON;
import cn.nr19.jian.token.StrNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.ColorUtils;
import kotlin.collections.CollectionsKt;

@SuppressLint({"ViewConstructor"})
public final class NavView extends LinearLayout {
    // Handed to the attribute rows, and used by NavItemConverter to resolve paths.
    @NotNull
    public final KrListener listener;
    public final View root;
    public final LinearLayout vsFrame;
    public final View frameData;
    public final LinearLayout frameAttr;
    public final ImageView viewPosition;
    // Item configs, kept index-aligned with the children of vsFrame. NavItemAction edits both
    // lists together and depends on this.
    @NotNull
    public final ArrayList<EON> items = new ArrayList<>();
    // Position whose attributes were last opened. It starts at -1, meaning none.
    public int curSelPosition;

    public NavView(@Nullable Context context, @NotNull KrListener listener) {
        super(context);
        this.listener = listener;
        View inflate = View.inflate(context, R.layout.kz_mk_nav_r_layout, this);
        this.root = inflate;
        this.vsFrame = (LinearLayout) inflate.findViewById(R.id.vsFrame);
        this.frameData = inflate.findViewById(R.id.frameData);
        this.frameAttr = (LinearLayout) inflate.findViewById(R.id.frameAttr);
        this.viewPosition = (ImageView) inflate.findViewById(R.id.viewPosition);
        inflate.findViewById(R.id.btnAdd).setOnClickListener(new DispatchClickListener(this, 4));
        // The attribute panel stays hidden until an item is selected.
        this.frameData.setVisibility(View.GONE);
        this.curSelPosition = -1;
    }

    @NotNull
    public final KrListener getListener() {
        return this.listener;
    }

    public final View getView() {
        return this.root;
    }

    public final LinearLayout getVsFrame() {
        return this.vsFrame;
    }

    public final View getFrameData() {
        return this.frameData;
    }

    public final LinearLayout getFrameAttr() {
        return this.frameAttr;
    }

    @NotNull
    public final ArrayList<EON> getItemdata() {
        return this.items;
    }

    public final int getCurSelPositoin() {
        return this.curSelPosition;
    }

    public final void setCurSelPositoin(int i) {
        this.curSelPosition = i;
    }

    public final ImageView getViewPositionTips() {
        return this.viewPosition;
    }

    public final void setLeft2RightPadding(int padding) {
        // The padding is given in dp and applied only to the left and right sides; top and bottom
        // are set to 0.
        int left = CommonUtils.dpToPx(padding);
        int right = CommonUtils.dpToPx(padding);
        this.vsFrame.setPadding(left, 0, right, 0);
    }

    public final void refreshTags() {
        // Sets each child's R.id.TAG to its current index. Call this after any remove or move in
        // vsFrame, because NavItemLongClickListener reads the tag to find the item.
        int index = 0;
        for (Iterator<View> iterator = ViewGroupKt.getChildren(this.vsFrame).iterator(); iterator.hasNext();) {
            View view = iterator.next();
            view.setTag(R.id.TAG, Integer.valueOf(index));
            index++;
        }
    }

    public final void addButton(@NotNull EON eon) {
        // Marks the caller's EON as type 按钮 before it is stored.
        eon.put("类型", (Object) new StrNode("按钮"));
        NavButtonView btn = new NavButtonView(Objects.requireNonNull(getContext()));
        btn.setTag(R.id.TAG, Integer.valueOf(this.vsFrame.getChildCount()));
        // addView(view, width, height): width 0, height MATCH_PARENT. The
        // button is appended, so its index equals the tag set above and its new items entry.
        this.vsFrame.addView(btn, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        this.items.add(eon);
        btn.setOnClickListener(new ClickListener(this, btn, 1));
        btn.setOnLongClickListener(new NavItemLongClickListener(this, btn));
        // Binding after the add lets bindDataView find the new button at the last index.
        bindDataView(this.vsFrame.getChildCount() - 1, eon);
    }

    public final void addSearchBox(@NotNull EON eon) {
        // Same append as addButton, with four differences: the EON is marked 搜索框, the view is
        // added with default layout params, its ttAd part is hidden, and it gets a different
        // long-click handler.
        eon.put("类型", (Object) new StrNode("搜索框"));
        NavCardView searchBox = new NavCardView(Objects.requireNonNull(getContext()));
        searchBox.getTtAd().setVisibility(View.GONE);
        searchBox.setTag(R.id.TAG, Integer.valueOf(this.vsFrame.getChildCount()));
        this.vsFrame.addView(searchBox);
        this.items.add(eon);
        searchBox.setOnClickListener(new ClickListener(this, searchBox, 1));
        searchBox.setOnLongClickListener(new NavLongClickListener(this, 0, searchBox));
        bindSearchView(this.vsFrame.getChildCount() - 1, eon);
    }

    public final void setNavHeight(int height) {
        ViewGroup vf = this.vsFrame;
        // A value up to 1 is used as raw pixels or as a layout constant. -1 and -2 (MATCH_PARENT,
        // WRAP_CONTENT) pass through unchanged, and anything below -2 becomes 0.
        if (height <= 1) {
            if (height < -2) {
                height = 0;
            }
            ViewGroup.LayoutParams layoutParams = vf.getLayoutParams();
            layoutParams.height = height;
        } else {
            // A larger value is taken as dp and scaled by 1 - dp(40)/statusBarHeight. At density 2
            // with a 160 px status bar, newh is 80/160 = 0.5, so height 50 gives 100 - 100*0.5 =
            // 50 px.
            float newh = CommonUtils.dpToPx(40.0f);
            newh /= AppData.statusBarHeight;
            ViewGroup.LayoutParams layoutParams2 = vf.getLayoutParams();
            layoutParams2.height = (int) (CommonUtils.dpToPx(height) - (CommonUtils.dpToPx(height) * newh));
        }
        // The layout params are changed in place, so requestLayout is needed before the new height
        // shows.
        vf.requestLayout();
    }

    // curPosition must be a valid index into both items and vsFrame, or items.get throws.
    public final void showAttributes(int curPosition) {
        // Choosing the item already shown toggles the panel closed. Otherwise the panel is rebuilt
        // for the new position.
        if (this.frameData.getVisibility() == View.VISIBLE && this.curSelPosition == curPosition) {
            this.frameData.setVisibility(View.GONE);
            return;
        }
        this.frameData.setVisibility(View.VISIBLE);
        this.curSelPosition = curPosition;
        EON item = this.items.get(curPosition);
        View card = this.vsFrame.getChildAt(curPosition);
        // points the position marker at the middle of the selected item
        this.viewPosition.setX((DisplayUtils.getScreenX(card) + ((float) (card.getWidth() / 2))) - CommonUtils.dpToPx(45));
        // The panel is rebuilt from scratch on each selection, so no rows of the previous item
        // remain.
        this.frameAttr.removeAllViews();
        new View(getContext()).setBackgroundColor(ColorUtils.getColor(R.color.red));
        Context context = getContext();
        androidx.camera.camera2.adapter.b_2 upListener = new androidx.camera.camera2.adapter.b_2(this, 19);
        // Rows are appended to frameAttr and built against this item's EON, with the view's
        // listener.
        SetupItemBuilder builder = new SetupItemBuilder();
        builder.context = context;
        builder.parent = this.frameAttr;
        builder.listener = this.listener;
        builder.eon = item;
        builder.uplistener = (kotlin.jvm.functions.Function0) upListener;
        builder.addSeekBarItem("权重", 1, 10, 1, "权重", "");
        SetupItemFactory.addDefaultDivider(builder);
        // A search card gets rows for colour, corner, height, font size, alignment and content. A
        // button gets icon rows instead.
        if (this.vsFrame.getChildAt(curPosition) instanceof NavCardView) {
            builder.addColorItem("底色");
            builder.addColorItem("暗色底色");
            SetupItemFactory.addDefaultDivider(builder);
            builder.addSeekBarItem("圆角", 0, 100, 0, "圆角", "");
            builder.addSeekBarItem("高度", 8, 100, 8, "高度", "");
            builder.addSeekBarItem("字体大小", 8, 35, 15, "字体大小", "");
            builder.addTagChoiceItem("文本对齐", "左", "左", "中", "右");
            builder.addTagChoiceItem("显示内容", "标题", "标题", "地址");
        } else {
            // The icon row shows the item's 图标 value, with img:setup as the fallback.
            String icon = builder.getEon().str("图标", "img:setup");
            View iconItem = builder.addClickValueItem("图标", icon);
            iconItem.setOnClickListener(new ActionClickListener(builder, 11, icon, iconItem));
            builder.addSeekBarItem("图标大小", 8, 50, 16, "图标大小", "");
        }
        // Adds four spacing rows, 左间距, 上间距, 右间距 and 下间距, each built with the same 0, 30, 0
        // arguments.
        for (Object side : CollectionsKt.listOf(new String[]{"左", "上", "右", "下"})) {
            String name = CompatFns.concat((String) side, "间距");
            builder.addSeekBarItem(name, 0, 30, 0, name, "");
        }
        SetupItemFactory.addDefaultDivider(builder);
        // Shows the item's current 上滑 value, or an empty string when it is not set.
        View slideItem = builder.addClickValueItem("上滑展示模块", item.str("上滑", ""));
        // Its click offers to pick a 手势导航 module (.mk) for 上滑 or to clear it.
        slideItem.setOnClickListener(v -> DiaUtils.INSTANCE.showRadioForView(v, new IconPickHandler(builder, slideItem, item, "上滑"), "选择模块", "清除"));
        SetupItemFactory.addDefaultDivider(builder);
        // Only a button gets a 点击 row. The 长按 row that follows is added for every item.
        if (!(this.vsFrame.getChildAt(curPosition) instanceof NavCardView)) {
            builder.addClickItem("点击", "被点击操作");
            SetupItemFactory.addDefaultDivider(builder);
        }
        builder.addClickItem("长按", "被长按时操作");
    }

    public final void bindDataView(int position, @NotNull EON eon) {
        // ViewGroupKt.get throws IndexOutOfBoundsException for a position outside vsFrame. A child
        // that is not a NavButtonView is left unbound.
        View view = ViewGroupKt.get(this.vsFrame, position);
        if (!(view instanceof NavButtonView)) {
            return;
        }
        // A binding error is caught and shown in an alert prefixed error0, so it does not reach
        // callers such as addButton. The type-1 converter passed to bindItem resolves paths
        // through the listener.
        try {
            ((NavButtonView) view).bindItem(eon, new NavItemConverter(this, 1));
            ((NavButtonView) view).requestLayout();
        } catch (Exception e1) {
            e1.printStackTrace();
            DialogUtils.showAlert("error0:\n" + e1);
        }
    }

    public final void bindSearchView(int position, @NotNull EON eon) {
        // Works like bindDataView for search cards: only a NavCardView takes the config, and
        // errors are shown with the prefix error2.
        View view = ViewGroupKt.get(this.vsFrame, position);
        if (!(view instanceof NavCardView)) {
            return;
        }
        try {
            ((NavCardView) view).applyConfig(eon);
            ((NavCardView) view).requestLayout();
        } catch (Exception e1) {
            e1.printStackTrace();
            DialogUtils.showAlert("error2 :\n" + e1);
        }
    }
}
