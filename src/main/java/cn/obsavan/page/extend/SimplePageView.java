package cn.obsavan.page.extend;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 简单页面视图，继承自HeadDialogView
 */
public final class SimplePageView extends HeadDialogView {

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性集合
     */
    public SimplePageView(Context context, AttributeSet attrs) {
        // No extra setup; all layout comes from HeadDialogView.
        super(context, attrs);
    }

}
