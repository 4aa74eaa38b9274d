/*
 * Settings view that takes all its behaviour from HeadDialogView, passing the context and
 * attributes through unchanged.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.util.AttributeSet;

public final class FvSettingsView extends HeadDialogView {
    public FvSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
