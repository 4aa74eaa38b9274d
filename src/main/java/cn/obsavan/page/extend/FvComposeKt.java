/*
 * Composes a page: a column holding three buttons, each bound to an action over the given list,
 * followed by a lazy column built from the same list. `changed` carries Compose's per-parameter
 * flags. The body is skipped when those flags show the list unchanged. Each button action and the
 * lazy-list content is kept in the composition's remembered slots and rebuilt only when the list
 * is reported different. On exit, a restart lambda is registered with the same list and flags so
 * Compose can re-run the page when state it reads changes.
 */
package cn.obsavan.page.extend;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.LazyListStateKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import cn.obsavan.factory.ExtDownloadTask;
import cn.obsavan.page.compose.TextOrListContent;
import helpers.ComposeHelpers;
import helpers.InlineHelpers;
import cn.obsavan.apps.App;
import app.task.TaskLambda;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FvComposeKt {
    /**
     * Bit 1 of changed forces execution; bits 1–3 describe list, and bit 8 means list is compared
     * by identity.
     */
    public static final void page(@NotNull List<TextStateHolder> list, @Nullable Composer composer, int changed) {
        Composer restarted = composer.startRestartGroup(-974698274);
        int dirty;
        // When the caller gave no verdict (bits 1–2 clear), the list is compared here:
        // changedInstance if bit 8 is set, otherwise changed (equals). It adds 4 if different, 2
        // if same.
        if ((changed & 6) == 0) {
            dirty = changed | (((changed & 8) == 0 ? restarted.changed(list) : restarted.changedInstance(list)) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // With changed = 0 and an equal list, dirty is 2, (2 & 3) == 2, so the body runs only if
        // the force bit asks for it; otherwise the group is skipped.
        if (!restarted.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            restarted.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-974698274, dirty, -1, "cn.obsavan.page.fv.page (FvTest.kt:71)");
            }
            // Scroll state is remembered across recompositions, starting at item 0 with offset 0.
            LazyListState rememberLazyListState = LazyListStateKt.rememberLazyListState(0, 0, restarted, 0, 3);
            App.Companion appCompanion = App.Companion;
            // Logged on every pass that runs the body, not on skipped passes.
            appCompanion.log("updata");
            Modifier.Companion companion = Modifier.Companion;
            MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), restarted, 0);
            int hashCode = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(restarted, 0));
            CompositionLocalMap currentCompositionLocalMap = restarted.getCurrentCompositionLocalMap();
            Modifier materializeModifier = ComposedModifierKt.materializeModifier(restarted, companion);
            ComposeUiNode.Companion companion2 = ComposeUiNode.Companion;
            Function0<ComposeUiNode> constructor = companion2.getConstructor();
            // A missing applier is reported as an invalid applier before any node is created.
            if (restarted.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            restarted.startReusableNode();
            // A new column node is created only on first insertion; later passes reuse the
            // existing one.
            if (restarted.getInserting()) {
                restarted.createNode(constructor);
            } else {
                restarted.useNode();
            }
            Composer updater = Updater.constructor_impl(restarted);
            // Measure policy, composition locals, modifier and key hash are written onto the
            // column node before its children are emitted.
            ComposeHelpers.setPolicyAndLocals(companion2, updater, columnMeasurePolicy, updater, currentCompositionLocalMap);
            Updater.set_impl(updater, materializeModifier, InlineHelpers.keyHashSetter(companion2, updater, hashCode, updater));
            ColumnScopeInstance columnScopeInstance = ColumnScopeInstance.INSTANCE;
            // Keeps only the list's three flag bits; 4 means the list was reported different.
            int listChanged = dirty & 0xe;
            boolean invalid = listChanged == 4 || ((dirty & 8) != 0 && restarted.changedInstance(list));
            Object rememberedValue = restarted.rememberedValue();
            // The four remembered slots are read in this fixed order on every pass. Reordering
            // them or reading one conditionally would pair a slot with the wrong value. Each slot
            // is rebuilt only when the list changed or the slot is still empty on first
            // composition, so the buttons keep the same onClick instance otherwise.
            if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new TaskLambda(list, 26);
                restarted.updateRememberedValue(rememberedValue);
            }
            ButtonKt.Button((Function0) rememberedValue, null, false, null, null, null, null, null, null, (Function3) ComposeLambdas.utilsLambda, restarted, 805306368, 510);
            boolean invalid2 = listChanged == 4 || ((dirty & 8) != 0 && restarted.changedInstance(list));
            Object rememberedValue2 = restarted.rememberedValue();
            if (invalid2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                rememberedValue2 = new ExtDownloadTask(list);
                restarted.updateRememberedValue(rememberedValue2);
            }
            ButtonKt.Button((Function0) rememberedValue2, null, false, null, null, null, null, null, null, (Function3) ComposeLambdas.pageLambda, restarted, 805306368, 510);
            boolean invalid3 = listChanged == 4 || ((dirty & 8) != 0 && restarted.changedInstance(list));
            Object rememberedValue3 = restarted.rememberedValue();
            if (invalid3 || rememberedValue3 == Composer.Companion.getEmpty()) {
                rememberedValue3 = new BackgroundAction(list, 8);
                restarted.updateRememberedValue(rememberedValue3);
            }
            ButtonKt.Button((Function0) rememberedValue3, null, false, null, null, null, null, null, null, (Function3) ComposeLambdas.pageLambda2, restarted, 805306368, 510);
            boolean invalid4 = listChanged == 4 || ((dirty & 8) != 0 && restarted.changedInstance(list));
            Object rememberedValue4 = restarted.rememberedValue();
            if (invalid4 || rememberedValue4 == Composer.Companion.getEmpty()) {
                rememberedValue4 = new SelectionCallback(list, 1);
                restarted.updateRememberedValue(rememberedValue4);
            }
            // The lazy column shares the remembered scroll state and takes its content from the
            // fourth remembered value.
            LazyDslKt.LazyColumn(null, rememberLazyListState, null, false, null, null, null, false, null, (Function1) rememberedValue4, restarted, 0, 509);
            // Closes the column node, so nothing after this point is placed inside it.
            restarted.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restarted.endRestartGroup();
        if (scope != null) {
            // The restart lambda receives the original changed flags, not dirty, so a re-run
            // recomputes the list comparison itself.
            scope.updateScope(new TextOrListContent(list, changed, 1));
        }
    }
}
