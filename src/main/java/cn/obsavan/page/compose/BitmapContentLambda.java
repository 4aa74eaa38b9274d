/*
 * Holds every argument of one pluginRow call so the row can be composed again later with the same
 * values; invoke replays that call on whichever composer it is given.
 */
package cn.obsavan.page.compose;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class BitmapContentLambda implements kotlin.jvm.functions.Function2 {
    /**
     * First changed-flag word for pluginRow; invoke ORs in 1 to set its lowest bit, which marks
     * the replayed call as forced so it is not skipped.
     */
    public final int $$changed;
    /**
     * pluginRow has twelve value parameters, more than one flag word covers at three bits per
     * parameter and ten per word, so the rest travel in this second word, passed on without the
     * forced bit.
     */
    public final int $$changed1;
    /**
     * Bitmask of which pluginRow parameters take their default values, passed through unchanged.
     */
    public final int $$default;
    public final boolean $checked;
    public final boolean $enable;
    public final kotlin.jvm.functions.Function2 $end;
    public final boolean $expand;
    public final Bitmap $icon;
    public final kotlin.jvm.functions.Function1 $onCheck;
    public final kotlin.jvm.functions.Function1 $onItemSwitchClick;
    public final kotlin.jvm.functions.Function0 $onShortClick;
    public final String $subTitle;
    public final boolean $switch;
    public final String $title;
    public final String $url;

    public BitmapContentLambda(String $title, String $subTitle, boolean $checked, Bitmap $icon, String $url, boolean $enable, boolean $switch, kotlin.jvm.functions.Function1 $onCheck, kotlin.jvm.functions.Function0 $onShortClick, boolean $expand, kotlin.jvm.functions.Function1 $onItemSwitchClick, kotlin.jvm.functions.Function2 $end, int $$changed, int $$changed1, int $$default) {
        this.$title = $title;
        this.$subTitle = $subTitle;
        this.$checked = $checked;
        this.$icon = $icon;
        this.$url = $url;
        this.$enable = $enable;
        this.$switch = $switch;
        this.$onCheck = $onCheck;
        this.$onShortClick = $onShortClick;
        this.$expand = $expand;
        this.$onItemSwitchClick = $onItemSwitchClick;
        this.$end = $end;
        this.$$changed = $$changed;
        this.$$changed1 = $$changed1;
        this.$$default = $$default;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        Composer $composer2 = (Composer) $composer;
        Composer $composer3 = $composer2;
        ((Integer) $changed).intValue();
        脚本管理界面Kt.pluginRow(this.$title, this.$subTitle, this.$checked, this.$icon, this.$url, this.$enable, this.$switch, this.$onCheck, this.$onShortClick, this.$expand, this.$onItemSwitchClick, this.$end, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), RecomposeScopeImplKt.updateChangedFlags(this.$$changed1), this.$$default);
        return Unit.INSTANCE;
    }
}
