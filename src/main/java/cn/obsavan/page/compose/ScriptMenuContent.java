/*
 * Composable content of a dropdown menu whose items depend on pageState. Value 0 builds seven
 * items split by two dividers; any other value builds three items with one divider. Each item
 * pairs a text lambda, mostly held in ComposableLambdaHolderH, with an Action cached in the
 * composition slot and rebuilt only when its key input changes. Most actions capture
 * navigateCallback and menuExpanded; the two selection rows use their own states, and one
 * extension row uses onInstallAddon.
 */
package cn.obsavan.page.compose;

import androidx.compose.material3.AndroidMenu_androidKt;
import androidx.compose.material3.DividerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.action.LambdaDispatcher;
import app.task.DispatchLambda;

import functions.Action;
import functions.BiFunction;
import functions.ItemClickCallback;
import functions.ValueCallback2;

import kotlin.Unit;

public final class ScriptMenuContent implements ItemClickCallback {
    public final ValueCallback2 navigateCallback;
    /**
     * Selection states shown as the two toggle rows in the pageState 0 menu. Each one is also the
     * key for its row's action.
     */
    public final MutableState webViewSelected;
    public final MutableState firefoxSelected;
    public final Action onInstallAddon;
    /**
     * Integer state that chooses the item set: 0 versus anything else.
     */
    public final MutableState pageState;
    /**
     * Passed into most item actions alongside navigateCallback.
     */
    public final MutableState menuExpanded;

    public ScriptMenuContent(ValueCallback2 valueCallback2, MutableState mutableState, MutableState mutableState2, Action action, MutableState mutableState3, MutableState mutableState4) {
        this.navigateCallback = valueCallback2;
        this.webViewSelected = mutableState;
        this.firefoxSelected = mutableState2;
        this.onInstallAddon = action;
        this.pageState = mutableState3;
        this.menuExpanded = mutableState4;
    }

    /**
     * Called by the menu with its scope, the Composer and a change mask; the scope argument is not
     * used.
     */
    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Composer $composer = (Composer) obj2;
        int $changed = ((Number) obj3).intValue();
        // Skips the menu body when (changed & 17) equals 16, that is, bit 4 set and the forced bit
        // 0 clear.
        if (!$composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            $composer.skipToGroupEnd();
        } else {
            // Tracing hooks run only while a trace is active and must stay paired with
            // traceEventEnd below.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1001014410, $changed, -1, "cn.obsavan.page.compose.脚本管理界面.<anonymous>.<anonymous>.<anonymous>.<anonymous> (脚本管理界面.kt:140)");
            }
            // Reading pageState here subscribes the scope, so a change of page rebuilds the menu
            // with the other item set.
            int pageStateValue = ((Number) this.pageState.getValue()).intValue();
            ValueCallback2 valueCallback2 = this.navigateCallback;
            MutableState mutableState = this.menuExpanded;
            if (pageStateValue == 0) {
                // Each branch runs in its own replace group with a distinct key, so the two sets
                // of remembered slots never overlap. Inside a branch, the rememberedValue calls
                // must keep their order, because slots are matched by position.
                $composer.startReplaceGroup(-1262247772);
                ComposableLambda rememberComposableLambda = ComposableLambdaHolderH.firstScriptItem;
                // Keyed on navigateCallback only. A new callback instance rebuilds the handler,
                // while menuExpanded stays as captured at the last build.
                boolean changedInstance = $composer.changed(valueCallback2);
                Object value = $composer.rememberedValue();
                if (changedInstance || value == Composer.Companion.getEmpty()) {
                    value = new UninstallActionHandler(valueCallback2, mutableState);
                    $composer.updateRememberedValue(value);
                }
                // Mask 6 flags the text lambda as static (3 << 1). 508 has bits 2 to 8 set
                // (4+8+16+32+64+128+256), so every parameter after onClick takes its default.
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda, (Action) value, null, null, null, false, null, null, null, $composer, 6, 508);
                ComposableLambda rememberComposableLambda2 = ComposableLambdaHolderH.secondScriptItem;
                boolean changedInstance2 = $composer.changed(valueCallback2);
                Object value2 = $composer.rememberedValue();
                if (changedInstance2 || value2 == Composer.Companion.getEmpty()) {
                    value2 = new LambdaDispatcher(valueCallback2, mutableState, 20);
                    $composer.updateRememberedValue(value2);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda2, (Action) value2, null, null, null, false, null, null, null, $composer, 6, 508);
                ComposableLambda rememberComposableLambda3 = ComposableLambdaHolderH.thirdScriptItem;
                boolean changedInstance3 = $composer.changed(valueCallback2);
                Object value3 = $composer.rememberedValue();
                if (changedInstance3 || value3 == Composer.Companion.getEmpty()) {
                    value3 = new DispatchLambda(valueCallback2, mutableState, 23);
                    $composer.updateRememberedValue(value3);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda3, (Action) value3, null, null, null, false, null, null, null, $composer, 6, 508);
                ComposableLambda rememberComposableLambda4 = ComposableLambdaHolderH.fourthScriptItem;
                // No key here: the UpdateCheckAction is built on first composition and reused
                // afterwards.
                Object value4 = $composer.rememberedValue();
                Composer.Companion companion = Composer.Companion;
                if (value4 == companion.getEmpty()) {
                    value4 = new UpdateCheckAction(mutableState, 0);
                    $composer.updateRememberedValue(value4);
                }
                // 54 is 6 plus 3 << 4 = 48, marking onClick as static as well, because this action
                // is never rebuilt.
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda4, (Action) value4, null, null, null, false, null, null, null, $composer, 54, 508);
                // Mask 7 leaves the divider's first three parameters at their defaults.
                DividerKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, $composer, 0, 7);
                final MutableState mutableState2 = this.webViewSelected;
                // The label is a ScriptToggleLambda over webViewSelected, wrapped by
                // rememberComposableLambda under a fixed key. That keeps one lambda instance
                // across recompositions and updates its captured block.
                ComposableLambda rememberComposableLambda5 = ComposableLambdaKt.rememberComposableLambda(-1745654287, true, new ScriptToggleLambda(mutableState2, 0), $composer, 54);
                // The ToggleAction is rebuilt when webViewSelected becomes a different instance.
                boolean changedInstance4 = $composer.changed(mutableState2);
                Object value5 = $composer.rememberedValue();
                if (changedInstance4 || value5 == companion.getEmpty()) {
                    value5 = new ToggleAction(mutableState2, 1);
                    $composer.updateRememberedValue(value5);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda5, (Action) value5, null, null, null, false, null, null, null, $composer, 6, 508);
                final MutableState mutableState3 = this.firefoxSelected;
                // Same pattern for firefoxSelected, with a ComposeLambda label and an
                // UpdateCheckAction of kind 1 as the action.
                ComposableLambda rememberComposableLambda6 = ComposableLambdaKt.rememberComposableLambda(1719664016, true, new ComposeLambda(mutableState3, 2), $composer, 54);
                boolean changedInstance5 = $composer.changed(mutableState3);
                Object value6 = $composer.rememberedValue();
                if (changedInstance5 || value6 == companion.getEmpty()) {
                    value6 = new UpdateCheckAction(mutableState3, 1);
                    $composer.updateRememberedValue(value6);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda6, (Action) value6, null, null, null, false, null, null, null, $composer, 6, 508);
                // The second divider separates the selection rows from the last item.
                DividerKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, $composer, 0, 7);
                ComposableLambda rememberComposableLambda7 = ComposableLambdaHolderH.lastScriptItem;
                boolean changedInstance6 = $composer.changed(valueCallback2);
                Object value7 = $composer.rememberedValue();
                if (changedInstance6 || value7 == companion.getEmpty()) {
                    value7 = new androidx.camera.camera2.config.b_2(valueCallback2, mutableState, 18);
                    $composer.updateRememberedValue(value7);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda7, (Action) value7, null, null, null, false, null, null, null, $composer, 6, 508);
                $composer.endReplaceGroup();
            } else {
                // Non-zero pageState builds three items, cached the same way.
                $composer.startReplaceGroup(-1260181963);
                ComposableLambda rememberComposableLambda8 = ComposableLambdaHolderH.firstExtensionItem;
                boolean changedInstance7 = $composer.changed(valueCallback2);
                Object value8 = $composer.rememberedValue();
                if (changedInstance7 || value8 == Composer.Companion.getEmpty()) {
                    // ExtensionClickAction kinds 1 and 0 back the first and last items.
                    value8 = new ExtensionClickAction(valueCallback2, mutableState, 1);
                    $composer.updateRememberedValue(value8);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda8, (Action) value8, null, null, null, false, null, null, null, $composer, 6, 508);
                ComposableLambda rememberComposableLambda9 = ComposableLambdaHolderH.secondExtensionItem;
                Action action = this.onInstallAddon;
                // This item is keyed on onInstallAddon instead of navigateCallback.
                boolean changedInstance8 = $composer.changed(action);
                Object value9 = $composer.rememberedValue();
                if (changedInstance8 || value9 == Composer.Companion.getEmpty()) {
                    value9 = new androidx.camera.camera2.config.b_2(action, mutableState, 17);
                    $composer.updateRememberedValue(value9);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda9, (Action) value9, null, null, null, false, null, null, null, $composer, 6, 508);
                // Divider between the install item and the last extension item.
                DividerKt.HorizontalDivider_9IZ8Weo(null, 0.0f, 0L, $composer, 0, 7);
                ComposableLambda rememberComposableLambda10 = ComposableLambdaHolderH.lastExtensionItem;
                boolean changedInstance9 = $composer.changed(valueCallback2);
                Object value10 = $composer.rememberedValue();
                if (changedInstance9 || value10 == Composer.Companion.getEmpty()) {
                    value10 = new ExtensionClickAction(valueCallback2, mutableState, 0);
                    $composer.updateRememberedValue(value10);
                }
                AndroidMenu_androidKt.DropdownMenuItem((BiFunction) rememberComposableLambda10, (Action) value10, null, null, null, false, null, null, null, $composer, 6, 508);
                $composer.endReplaceGroup();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
