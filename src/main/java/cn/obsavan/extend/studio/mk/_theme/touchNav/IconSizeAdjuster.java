/*
 * Acts as a two-argument callback whose behaviour depends on kind, with target, host and position
 * read as different types in each mode. Kind 0 takes an Integer and a TextView and applies a new
 * icon size to one entry of a TouchNavView. It shows the number, stores it in the entry's EONNode
 * and then redraws that icon. Any other kind renders ExtensionInstallPages.ResultItem with a
 * Composer and the captured result and action.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav;

import android.widget.TextView;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import cn.obsavan.page.compose.ExtensionInstallPages;
import cn.obsavan.page.compose.界面态;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.NumNode;

import functions.Action;
import functions.BiFunction;

public final class IconSizeAdjuster implements BiFunction {

    /**
     * Picks the branch in invoke, so callers must pass target and host of the types that branch
     * casts to.
     */
    public final int kind;

    public final Object target, host;

    public final int position;

    public IconSizeAdjuster(Object target, Object host, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.host = host;
        this.position = position;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                EONNode eONNode = (EONNode) this.target;
                TouchNavView touchNavView = (TouchNavView) this.host;
                int intValue = ((Integer) obj).intValue();
                TextView textView = (TextView) obj2;
                textView.getClass();
                // The incoming value is offset by 5 before use, so an incoming 10 both shows and
                // stores 15.
                int i = intValue + 5;
                textView.setText(String.valueOf(i));
                eONNode.put("图标大小", new NumNode(Integer.valueOf(i)));
                // updateIcon rereads the stored entry, so the put above must come first for the
                // new size to take effect.
                touchNavView.updateIcon(this.position);
                return kotlin.Unit.INSTANCE;
            default:
                界面态.结果 result = (界面态.结果) this.target;
                Action action = (Action) this.host;
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // In this mode position carries the Compose changed flags, and its low bit is set
                // before they are passed on.
                ExtensionInstallPages.ResultItem(result, action, composer, RecomposeScopeImplKt.updateChangedFlags(this.position | 1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
