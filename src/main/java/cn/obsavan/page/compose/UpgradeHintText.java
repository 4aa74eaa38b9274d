/*
 * Row content for a button label: it draws one of two string resources in semibold, 免下载升级 when
 * fromResource is true and 去下载升级 otherwise.
 */
package cn.obsavan.page.compose;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class UpgradeHintText implements Function3 {
    public final boolean fromResource;

    public UpgradeHintText(boolean fromResource) {
        this.fromResource = fromResource;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        invoke((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope rowScope, Composer composer, int i) {
        // This is only a null check, since getClass throws NullPointerException on a null scope.
        rowScope.getClass();
        // With changed = 16, 16 & 17 = 16, so the composer may skip and this returns early,
        // keeping the earlier text. With 17 or 0 the text is drawn again.
        if (!composer.shouldExecute((i & 17) != 16, i & 1)) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1255647162, i, -1,
                    "cn.obsavan.page.compose.\u5347\u7ea7\u5185\u5bb9.<anonymous>.<anonymous> (\u706b\u72d0\u5185\u6838\u5347\u7ea7\u5f39\u7a97.kt:171)");
        }
        // Both labels go through App.Companion.getString2; only the resource id depends on
        // fromResource.
        ComposeText.text(this.fromResource ? App.Companion.getString2(R.string.免下载升级) : App.Companion.getString2(R.string.去下载升级), FontWeight.Companion.getSemiBold(), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
