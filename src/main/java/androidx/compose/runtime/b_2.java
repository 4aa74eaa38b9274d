/*
 * Each of kinds 10 to 12 draws one localized text label inside a composable lambda. It unpacks the
 * Composer and the Integer change flags, and asks the composer whether the body must run. When it
 * must, the label is drawn between a matching trace start and end, the trace running only while
 * tracing is on. Otherwise the composer skips to the group end, so its slot positions stay aligned
 * either way.
 */
package androidx.compose.runtime;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.saveable.SaverScope;
import androidx.compose.ui.text.EmojiSupportMatch;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.Savers_androidKt;
import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.font.FontSynthesis;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.intl.LocaleList;
import androidx.compose.ui.text.style.Hyphens;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.unit.TextUnitType;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import java.util.List;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.EmptyCoroutineContext;


import kotlin.jvm.functions.Function2;
import kotlin.Unit;

/**
 * Two-argument callback picked by a: cases 10 to 12 are composable labels; any other kind returns
 * the first argument.
 */
public final class b_2 implements Function2 {
    public final int a;

    public b_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object obj3 = obj;
        switch (this.a) {
            case 10:
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The low two bits equal to 2 report no parameter change, e.g. flags 2 or 6 give
                // false and let the composer skip, while flags 0 give true. Bit 0 is passed along
                // as the second argument.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // The numeric key and the text identify this lambda in trace output;
                        // traceEventEnd below must close it.
                        ComposerKt.traceEventStart(-1661140565, intValue, -1, "cn.obsavan.page.compose.ComposableSingletons$脚本管理界面Kt.lambda$-1661140565.<anonymous> (脚本管理界面.kt:185)");
                    }
                    cn.obsavan.page.compose.ComposeText.text(App.Companion.getString2(R.string.安装火狐扩展), null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // When the body is skipped, the composer moves past this group's stored slots
                    // so later groups still line up.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 11:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                if (composer2.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1862892757, intValue2, -1, "cn.obsavan.page.compose.ComposableSingletons$脚本管理界面Kt.lambda$-1862892757.<anonymous> (脚本管理界面.kt:347)");
                    }
                    cn.obsavan.page.compose.ComposeText.text(App.Companion.getString2(R.string.删除), null, composer2, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Same pattern as kinds 10 and 11, with its own trace key and the update-check label.
            case 12:
                Composer composer3 = (Composer) obj;
                int intValue3 = ((Integer) obj2).intValue();
                if (composer3.shouldExecute((intValue3 & 3) != 2, intValue3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-916005294, intValue3, -1, "cn.obsavan.page.compose.ComposableSingletons$脚本管理界面Kt.lambda$-916005294.<anonymous> (脚本管理界面.kt:153)");
                    }
                    cn.obsavan.page.compose.ComposeText.text(App.Companion.getString2(R.string.检测更新), null, composer3, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
        // Kinds outside 10 to 12 return the first argument unchanged.
        return obj;
    }
}
