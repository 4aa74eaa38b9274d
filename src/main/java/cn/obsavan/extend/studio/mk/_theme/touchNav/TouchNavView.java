/*
 * Holds one of several nav button layouts, with one EONNode per button in datas giving that
 * button's icon and icon size. setStyle swaps in the layout for a style code and pads datas so
 * every button has an entry. It then attaches click and long-click listeners, redraws each icon
 * and clears the selection. List index i maps to icon id v(i+1), button id v(i+1)s and mark id
 * v(i+1)x, so icons and buttons stay in step with datas. Other classes in this package reach the
 * same datas and listener to edit entries and call updateIcon.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.browser.DispatchClickListener;
import app.editor.KrListener;
import app.files.CommonUtils;
import cn.obsavan.apps.utils.UtilityAdapter;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.extend.studio.mk._theme.nav.NavLongClickListener2;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.ImageUtils;
import cn.nr19.jian.token.EONNode;

import com.blankj.utilcode.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;


import org.jetbrains.annotations.NotNull;
import kotlin.collections.CollectionsKt;

@SuppressLint("ViewConstructor")
public final class TouchNavView extends FrameLayout {

    /**
     * Index of the selected button; resetIcons sets it to -1.
     */
    public int curSelect;
    @NotNull
    public FrameLayout frameContent;
    @NotNull
    public LinearLayout frameAttr;
    /**
     * One entry per button position, read by index in updateIcon; setStyle and updateAllIcons only
     * append to it.
     */
    @NotNull
    public final ArrayList<EONNode> datas;
    @NotNull
    public final KrListener listener;

    /**
     * The container layout must contain frameContent and frameAttr, since a missing one throws on
     * the null checks that follow.
     */
    public TouchNavView(@NotNull Context context, @NotNull KrListener listener) {
        super(context);
        context.getClass();
        listener.getClass();
        this.listener = listener;
        this.datas = new ArrayList<>();
        inflate(context, R.layout.kz_mk_touchnav_r_data, this);
        View findViewById = findViewById(R.id.frameContent);
        findViewById.getClass();
        this.frameContent = (FrameLayout) findViewById;
        View findViewById2 = findViewById(R.id.frameAttr);
        findViewById2.getClass();
        this.frameAttr = (LinearLayout) findViewById2;
    }

    /**
     * Icons v1 to v5 and marks v1x to v5x are looked up by resource name at runtime. Ids missing
     * from the current style are skipped, and a mark is hidden only when its icon exists as an
     * ImageView.
     */
    public final void resetIcons() {
        this.curSelect = -1;
        this.frameAttr.setVisibility(View.GONE);
        for (int i = 1; i < 6; i++) {
            View frameContent = this.frameContent;
            Context context = getContext();
            context.getClass();
            View iconView = frameContent.findViewById(context.getResources().getIdentifier("v" + i, "id", context.getPackageName()));
            if (iconView != null && (iconView instanceof ImageView)) {
                String str = ImageUtils.imagesDir;
                ImageUtils.setTint(iconView, ColorUtils.getColor(android.R.color.white));
                View frameContent2 = this.frameContent;
                Context context2 = getContext();
                context2.getClass();
                View markView = frameContent2.findViewById(context2.getResources().getIdentifier("v" + i + "x", "id", context2.getPackageName()));
                if (markView != null) {
                    markView.setVisibility(View.GONE);
                }
                iconView.requestLayout();
            }
        }
    }

    /**
     * Position i maps to view id v(i+1), so 0 maps to v1. datas must hold index i, or get throws.
     */
    public final void updateIcon(final int i) {
        Context context = getContext();

        ImageView iconView = (ImageView) findViewById(context.getResources().getIdentifier(UtilityAdapter.appendInt(i + 1, "v"), "id", context.getPackageName()));
        if (iconView != null) {
            ArrayList<EONNode> arrayList = this.datas;
            // A missing icon string leaves the current image in place, while the size below is
            // still applied.
            String str = arrayList.get(i).getStr("图标");
            if (str != null) {
                Context context2 = getContext();
                context2.getClass();
                Widget.setImageView(context2, iconView, str, true);
            }
            // Reads the same key IconSizeAdjuster writes, defaulting to 15. The value is treated
            // as dp and used for both width and height, so the icon stays square.
            int int_ = arrayList.get(i).int_("图标大小", 15);
            iconView.getLayoutParams().width = CommonUtils.dpToPx(int_);
            iconView.getLayoutParams().height = CommonUtils.dpToPx(int_);
            iconView.requestLayout();
        }
    }

    /**
     * Tags each button with its index and appends a placeholder entry whenever datas is shorter
     * than i+1, so updateIcon(i) never reads past the end of the list.
     */
    public final void updateAllIcons() {
        List<View> allBtn = getAllBtn();
        int size = allBtn.size();
        for (int i = 0; i < size; i++) {
            View view = allBtn.get(i);
            view.setTag(R.id.POSITION, Integer.valueOf(i));
            ArrayList<EONNode> arrayList = this.datas;
            if (arrayList.size() < i + 1) {
                arrayList.add(new EONNode("{图标:\"img:qm\",操作:''}"));
            }
            updateIcon(i);
        }
    }

    @NotNull
    public final List<View> getAllBtn() {
        // Buttons are collected in id order and collection stops at the first missing id. A layout
        // with only v1s to v3s yields three buttons, and any later ids would be ignored even if
        // present.
        List g = CollectionsKt.listOf(R.id.v1s, R.id.v2s, R.id.v3s, R.id.v4s, R.id.v5s);
        ArrayList<View> arrayList = new ArrayList();
        int size = g.size();
        for (int i = 0; i < size; i++) {
            View findViewById = frameContent.findViewById(((Number) g.get(i)).intValue());
            if (findViewById == null) break;
            arrayList.add(findViewById);
        }
        return arrayList;
    }

    /**
     * Clearing frameContent first keeps exactly one style layout inside it.
     */
    public final void setStyle(@NotNull String str) {
        View inflate;
        str.getClass();
        this.frameContent.removeAllViews();
        // The hashCode switch followed by an equals check picks the layout for A3, A5, L2 or R2.
        // Any other code, including a string with a matching hash, falls back to the a1 layout.
        switch (str.hashCode()) {
            case 2066:
                inflate = !str.equals("A3") ? View.inflate(getContext(), R.layout.kz_mk_nav2_a1, null) : View.inflate(getContext(), R.layout.kz_mk_nav2_a3, null);
                break;
            case 2068:
                inflate = !str.equals("A5") ? View.inflate(getContext(), R.layout.kz_mk_nav2_a1, null) : View.inflate(getContext(), R.layout.kz_mk_nav2_a5, null);
                break;
            case 2406:
                inflate = !str.equals("L2") ? View.inflate(getContext(), R.layout.kz_mk_nav2_a1, null) : View.inflate(getContext(), R.layout.kz_mk_nav2_l2, null);
                break;
            case 2592:
                inflate = !str.equals("R2") ? View.inflate(getContext(), R.layout.kz_mk_nav2_a1, null) : View.inflate(getContext(), R.layout.kz_mk_nav2_r2, null);
                break;
            default:
                inflate = View.inflate(getContext(), R.layout.kz_mk_nav2_a1, null);
                break;
        }
        inflate.getClass();

        this.frameContent.addView(inflate);
        List<View> allBtn = getAllBtn();
        // Pads datas until it has one more entry than there are buttons, so 5 buttons and an empty
        // list end with 6 entries, before listeners are attached.
        while (true) {
            ArrayList<EONNode> arrayList = this.datas;
            if (arrayList.size() > allBtn.size()) {
                int size = allBtn.size();
                for (int i = 0; i < size; i++) {
                    View view = allBtn.get(i);
                    view.setTag(R.id.POSITION, Integer.valueOf(i));
                    view.setOnClickListener(new DispatchClickListener(this, 5));
                    allBtn.get(i).setOnLongClickListener(new NavLongClickListener2(this, allBtn, 1));
                }
                // updateAllIcons redraws the new buttons first. resetIcons then restores the white
                // tint, hides the marks and the attr panel, and sets curSelect to -1.
                updateAllIcons();
                resetIcons();
                return;
            }
            arrayList.add(new EONNode("{图标:\"img:qm\",操作:''}"));
        }
    }

    @NotNull
    public final ArrayList<EONNode> getDatas() {
        return this.datas;
    }

    @NotNull
    public final KrListener getListener() {
        return this.listener;
    }

    public final int getCurSelect() {
        return this.curSelect;
    }

    public final void setCurSelect(int i) {
        this.curSelect = i;
    }

    @NotNull
    public final FrameLayout getFrameContent() {
        return this.frameContent;
    }

    public final void setFrameContent(@NotNull FrameLayout frameLayout) {
        frameLayout.getClass();
        this.frameContent = frameLayout;
    }

    @NotNull
    public final LinearLayout getFrameAttr() {
        return this.frameAttr;
    }

    public final void setFrameAttr(@NotNull LinearLayout linearLayout) {
        linearLayout.getClass();
        this.frameAttr = linearLayout;
    }
}
