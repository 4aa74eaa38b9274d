/*
 * Caps a FrameLayout's height at a limit fixed in the constructor: the optional height attribute,
 * but never more than maxHeightRatio of the display height. With a 2000 px display and ratio 0.6
 * the limit is 1200 px, even if 1500 px is set. onMeasure then rewrites only the height spec
 * before handing it to FrameLayout.
 */
package cn.obsavan.toolutils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.image.glide.AttrIds;

public class MaxFrameLayout extends FrameLayout {

    
    /**
     * 有最大高度
     */
    public float maxHeight = 0;

    public float maxHeightRatio = 0.6f;

    public MaxFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrIdsSecondary);
        int n = a.getIndexCount();
        // Indices are positions in AttrIds.attrIdsSecondary: 1 is the ratio and 0 the height
        // dimension.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == 1) { // 最大高比例
                maxHeightRatio = a.getFloat(attr, 0.6f);
                continue;
            }
            if (attr == 0) { // 最大高
                maxHeight = a.getDimension(attr, 0);
                continue;
            }

        }
        a.recycle();
        if (maxHeight <= 0) {
            maxHeight = maxHeightRatio * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        } else {
            maxHeight = Math.min(maxHeight, maxHeightRatio * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
        }
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Despite the names, these hold the height mode and size; the width spec passes through
        // unchanged.
        int mowidth = MeasureSpec.getMode(heightMeasureSpec);
        int mwidth = MeasureSpec.getSize(heightMeasureSpec);
        if (mowidth == MeasureSpec.EXACTLY ) {//固定宽高
            if (!(mwidth <= maxHeight)) {
                mwidth = (int) maxHeight;
            }
        }
        // UNSPECIFIED becomes AT_MOST maxHeight, so the content may be shorter but never taller.
        if (mowidth == MeasureSpec.UNSPECIFIED ) {//不是固定宽高
            mwidth = (int) maxHeight;
            mowidth = MeasureSpec.AT_MOST;

        }
        if (mowidth == MeasureSpec.AT_MOST ) {//不是固定宽高
            if (!(mwidth <= maxHeight)) {
                mwidth = (int) maxHeight;
            }
        }
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mwidth, mowidth));

    }

    /**
     * Sets the limit directly, without the display-ratio cap; it applies from the next measure
     * pass.
     */
    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }
}
