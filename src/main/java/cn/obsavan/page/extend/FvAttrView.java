/*
 * A HeadDialogView subclass that only forwards context and XML attributes to its parent.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.util.AttributeSet;

public final class FvAttrView extends HeadDialogView {

    public FvAttrView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
