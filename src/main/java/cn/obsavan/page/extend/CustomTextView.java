/*
 * A LocalVueFrame subclass that only adds the two-argument constructor used when inflating from
 * layout XML.
 */
package cn.obsavan.page.extend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import cn.obsavan.page.local.LocalVueFrame;

@SuppressLint({"SetTextI18n"})
public final class CustomTextView extends LocalVueFrame {

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
