/*
 * Captures the nine arguments of ExtensionInstallPages.confirmPage and replays that call when
 * Compose invokes it with a Composer as first argument; the second argument is ignored.
 */
package cn.obsavan.page.compose;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;

public final class ImagePanelContent
        implements kotlin.jvm.functions.Function2 {
    public final String url;
    public final List items;
    public final String title;
    public final String path;
    public final Bitmap icon;
    public final boolean visible;
    public final kotlin.jvm.functions.Function0 onClick;
    public final kotlin.jvm.functions.Function0 onLongClick;
    public final int flags;
    /**
     * The three strings keep one order from constructor to confirmPage call, title then path then
     * url; only the field declarations list url first.
     */
    public ImagePanelContent(String s, String string2, String string3, List list, Bitmap bitmap, boolean bl, kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function02, int n) {
        this.title = s;
        this.path = string2;
        this.url = string3;
        this.items = list;
        this.icon = bitmap;
        this.visible = bl;
        this.onClick = function0;
        this.onLongClick = function02;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        // flags | 0x1 forces the call to run, and every other stored argument is passed through
        // unchanged.
        ExtensionInstallPages.confirmPage(this.title, this.path, this.url, this.items, this.icon, this.visible, this.onClick, this.onLongClick, composer,  RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
