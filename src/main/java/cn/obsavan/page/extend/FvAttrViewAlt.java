/*
 * Adds nothing to HeadDialogView; its constructor passes context and attributes straight through.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.util.AttributeSet;

public final class FvAttrViewAlt extends HeadDialogView {

    public FvAttrViewAlt(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
