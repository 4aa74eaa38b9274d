/*
 * Renders one lazy-list row for a given index. The row is a 55 dp high Text showing the current
 * value of that item's state holder. Compose's change flags for the item scope and the index
 * decide whether the row can be skipped. Reading the MutableState inside composition makes the row
 * recompose when that state changes, and each pass that runs logs the index and value.
 */
package cn.obsavan.page.extend;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import cn.obsavan.apps.App;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class FvItemsIndexedContent implements Function4 {
    public final List items;

    public FvItemsIndexedContent(List list) {
        this.items = list;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        LazyItemScope itemScope = (LazyItemScope) obj;
        int intValue = ((Number) obj2).intValue();
        Composer currentComposer = (Composer) obj3;
        int intValue2 = ((Number) obj4).intValue();
        byte scopeFlag = 2;
        // Bits 1–2 describe the item scope: when the caller left them clear, 4 is added if the
        // scope changed and 2 if not.
        if ((intValue2 & 6) == 0) {
            if (currentComposer.changed(itemScope)) {
                scopeFlag = 4;
            }
            intValue2 |= scopeFlag;
        }
        // Bits 4–5 do the same for the index, adding 32 when it changed and 16 when it didn't.
        if ((intValue2 & 48) == 0) {
            intValue2 |= currentComposer.changed(intValue) ? (byte) 32 : (byte) 16;
        }
        // Skipping also needs the caller to have set bit 128. For example, incoming flags 0 with
        // scope and index both unchanged give 2 | 16 = 18, and 18 & 147 = 18 ≠ 146, so the body
        // still runs.
        if (!currentComposer.shouldExecute((intValue2 & 147) != 146, intValue2 & 1)) {
            currentComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2039820996, intValue2, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)");
            }
            // The index must be within the list; List.get throws otherwise.
            TextStateHolder textStateHolder = (TextStateHolder) this.items.get(intValue);
            currentComposer.startReplaceGroup(-578657215);
            App.Companion companion = App.Companion;
            int index = textStateHolder.index;
            MutableState<String> state = textStateHolder.state;
            companion.log("up", Integer.valueOf(index), state.getValue());
            // The state is read again here, so the row shows the same value just logged unless it
            // changes between the two reads.
            TextKt.Text_Nvy7gAk(state.getValue(), SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(55)), 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, currentComposer, 48, 0, 262140);
            currentComposer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
