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

import kotlinx.coroutines.b2_2;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

/**
 * Two-argument callback picked by a: cases 1 to 9 are text savers, 10 to 12 are composable labels,
 * 13 folds a coroutine context, and the default counts b2_2 elements.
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
            case 0:
                return ComposableSingletons$CompositionKt.b((Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return SaversKt.W((SaverScope) obj3, (FontWeight) obj2);
            case 2:
                return SaversKt.g0((SaverScope) obj3, (List) obj2);
            case 3:
                return SaversKt.C((SaverScope) obj3, (TextAlign) obj2);
            case 4:
                return SaversKt.c((SaverScope) obj3, (Hyphens) obj2);
            case 5:
                return SaversKt.i((SaverScope) obj3, (FontSynthesis) obj2);
            case 6:
                return SaversKt.u((SaverScope) obj3, (TextUnitType) obj2);
            case 7:
                return SaversKt.M((SaverScope) obj3, (LocaleList) obj2);
            case 8:
                return SaversKt.j((SaverScope) obj3, (SpanStyle) obj2);
            case 9:
                return Savers_androidKt.i((SaverScope) obj3, (EmojiSupportMatch) obj2);
            case 10:
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The body runs unless the low two bits equal 2 (e.g. 2 skips, while 0, 1 and 3
                // run); a skip keeps the earlier output through skipToGroupEnd.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    // traceEventStart and traceEventEnd are both guarded by the same check, so
                    // they stay paired.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1661140565, intValue, -1, "cn.obsavan.page.compose.ComposableSingletons$脚本管理界面Kt.lambda$-1661140565.<anonymous> (脚本管理界面.kt:185)");
                    }
                    TextKt.Text_Nvy7gAk(App.Companion.getString2(R.string.安装火狐扩展), null, 0, null, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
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
                    TextKt.Text_Nvy7gAk(App.Companion.getString2(R.string.删除), null, 0, null, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer2, 0, 0, 262142);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 12:
                Composer composer3 = (Composer) obj;
                int intValue3 = ((Integer) obj2).intValue();
                if (composer3.shouldExecute((intValue3 & 3) != 2, intValue3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-916005294, intValue3, -1, "cn.obsavan.page.compose.ComposableSingletons$脚本管理界面Kt.lambda$-916005294.<anonymous> (脚本管理界面.kt:153)");
                    }
                    TextKt.Text_Nvy7gAk(App.Companion.getString2(R.string.检测更新), null, 0, null, 0, null, null, null, 0, null, null, 0, 0, false, 0, 0, null, null, composer3, 0, 0, 262142);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 13:
                kotlin.coroutines.e context = (kotlin.coroutines.e) obj3;
                kotlin.coroutines.e.a_2 element = (kotlin.coroutines.e.a_2) obj2;
                element.getClass();
                context.getClass();
                // The new element replaces any existing element with the same key.
                kotlin.coroutines.e minusKey = context.minusKey(element.getKey());
                EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
                // If nothing else remains, the result is the element alone.
                if (minusKey == emptyCoroutineContext) {
                    return element;
                }
                kotlin.coroutines.d.a_2 key = kotlin.coroutines.d.a_2.a;
                // The interceptor is always moved to the outermost position, e.g. (A, Interceptor)
                // plus B gives ((A, B), Interceptor).
                kotlin.coroutines.d interceptor = minusKey.get(key);
                if (interceptor == null) {
                    return new CombinedContext(minusKey, element);
                }
                kotlin.coroutines.e minusKey2 = minusKey.minusKey(key);
                return minusKey2 == emptyCoroutineContext ? new CombinedContext(element, interceptor) : new CombinedContext(new CombinedContext(minusKey2, element), interceptor);
            default:
                // A non-Integer accumulator counts as 1, so the first b2_2 gives 2; an accumulator
                // of 0 returns the element itself.
                kotlin.coroutines.e.a_2 element2 = (kotlin.coroutines.e.a_2) obj2;
                if (element2 instanceof b2_2) {
                    Integer num;
                    if (obj3 instanceof Integer) {
                        num = (Integer) obj3;
                    } else {
                        num = null;
                    }
                    int intValue4 = num != null ? num.intValue() : 1;
                    if (intValue4 != 0) {
                        return Integer.valueOf(intValue4 + 1);
                    }
                    return element2;
                }
                break;
        }
        // Elements that are not b2_2 leave the accumulator unchanged.
        return obj;
    }
}
