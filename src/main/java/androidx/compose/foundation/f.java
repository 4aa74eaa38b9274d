/*
 * Bundles three unrelated two-argument callbacks in one class, with the kind in a choosing the
 * body on each invoke. Every body reads the same two captured objects and one captured int. Kind 1
 * composes a lazy layout item, and kind 3 recomposes an extension icon. Any other kind writes a
 * number and a string into a list item before calling re on the list view.
 */
package androidx.compose.foundation;

import android.graphics.Bitmap;

import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactoryKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import cn.obsavan.page.compose.ExtensionInstallPages;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class f implements kotlin.jvm.functions.Function2 {
    // Selects which captured lambda body invoke runs.
    public final int a;
    public final Object c;
    /**
     * Item index for kind 1, changed flags for kind 3, and the argument to re for every other
     * kind.
     */
    public final int b;
    public final Object d;

    public f(LazyLayoutItemProvider first, Object second, int index) {
        a = 1;
        this.c = first;
        this.b = index;
        this.d = second;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (a) {
            case 1:
                {
                    // The item's content: the provider composes the item at index b with key d,
                    // unless the composer may skip it.
                    LazyLayoutItemProvider first = (LazyLayoutItemProvider) this.c;
                    Composer composer = (Composer) arg1;
                    int changed = (Integer) arg2;
                    // Example: changed 2 makes the first argument false, so skipping is allowed;
                    // changed 3 or 0 makes it true and forces execution.
                    if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                        first.Item(b, this.d, composer, 0);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 3:
                {
                    Bitmap icon = (Bitmap) this.c;
                    String name = (String) this.d;
                    Composer composer = (Composer) arg1;
                    ((Integer) arg2).intValue();
                    // The incoming flags are ignored. The captured flags get bit 0 set before
                    // going through updateChangedFlags, so the icon call is forced to recompose.
                    ExtensionInstallPages.extensionIcon(icon, name, composer, RecomposeScopeImplKt.updateChangedFlags(b | 1));
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    EdListItem first = (EdListItem) this.c;
                    EdListView second = (EdListView) this.d;
                    int value = (Integer) arg1;
                    String text = (String) arg2;
                    // Throws NullPointerException on a null text before the item is touched.
                    text.getClass();
                    first.setValue(text);
                    first.setValue2(value);
                    // Called only after both values have been set on the item.
                    second.re(b);
                    return kotlin.Unit.INSTANCE;
                }
        }
    }

    public f(Object first, Object second, int changedFlags, int kind) {
        this.a = kind;
        this.c = first;
        this.d = second;
        this.b = changedFlags;
    }
}
