/*
 * Adapts two unrelated callbacks to Kotlin's three-argument function type, casting the captured
 * state and the arguments to whatever the fixed kind expects. Kind 0 answers a click on a
 * tips-view list item by opening a confirmation dialog through App.Companion.withActivity. Kind 1
 * is a composable row body that draws one semibold label and honours Compose's skip protocol. Any
 * other kind does nothing and returns Unit.
 */
package app.browser;

import android.view.View;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;

import app.list.DataItem;
import app.ui.CallbackDispatcher;

import cn.wellalix.page.web.WebKt;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.compose.界面态;
import cn.obsavan.page.web.WebUtils;
import cn.obsavan.theme.def.so1.FpSoADataTipsView;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

// One callback class shared by several call sites; kind picks the action.
public final class ComposeAction implements Function3 {
    /**
     * Fixed at construction and only read by the switch in invoke; values other than 0 and 1 fall
     * through to the no-op branch.
     */
    public final int kind;
    /**
     * Its type depends on kind: a FpSoADataTipsView for 0 and a 界面态.结果 for 1, so a mismatched pair
     * fails with ClassCastException on the first call.
     */
    public final Object state;

    public ComposeAction(Object state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        switch (kind) {
            case 0: {
                FpSoADataTipsView view = (FpSoADataTipsView) state;
                View v = (View) p1;
                int position = (Integer) p2;
                DataItem item = (DataItem) p3;
                int defaultFlag = FpSoADataTipsView.DEFAULT_FLAG;
                // Throws NullPointerException for a null item before its type field is read.
                item.getClass();
                // Type -1 gets the 删除所有记录 title and a dispatcher bound only to the view. Any other
                // item gets 删除确认 and a callback that also captures the item and its position, so
                // the confirm action knows which row to act on.
                if (item.type == -1) {
                    App.Companion app = App.Companion;
                    String title = app.getString2(R.string.删除所有记录);
                    CallbackDispatcher dispatcher =
                            new CallbackDispatcher(view, 8);
                    String confirm = app.getString2(R.string.确定);
                    String cancel = app.getString2(R.string.取消);
                    app.withActivity(
                            new ConfirmOrEditAction(null, title, confirm, cancel, dispatcher, 0));
                } else {
                    App.Companion app = App.Companion;
                    String title = app.getString2(R.string.删除确认);
                    androidx.compose.foundation.n lambda = new androidx.compose.foundation.n(item, view, position, 1);
                    String confirm = app.getString2(R.string.确定);
                    String cancel = app.getString2(R.string.取消);
                    app.withActivity(
                            new ConfirmOrEditAction(null, title, confirm, cancel, lambda, 0));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                界面态.结果 result = (界面态.结果) state;
                RowScope columnScope = (RowScope) p1;
                Composer composer = (Composer) p2;
                int flags = (Integer) p3;
                columnScope.getClass();
                // When the 0x11 bits of the Compose change flags equal exactly 0x10, the body may
                // be skipped. For example, flags 0x10 gives shouldRun false, while 0x11 or 0x00
                // gives true.
                boolean shouldRun = ((flags & 0x11) == 0x10) ^ true;
                if (composer.shouldExecute(shouldRun, flags & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                                -234356099,
                                flags,
                                -1,
                                "cn.obsavan.page.compose.结果页.<anonymous>.<anonymous> (火狐扩展安装弹窗.kt:488)");
                    }
                    // The label depends only on the result's 成功 flag: 完成 when it is true, 关闭
                    // otherwise.
                    String label = result.get成功()
                            ? App.Companion.getString2(R.string.完成)
                            : App.Companion.getString2(R.string.关闭);
                    FontWeight semibold = FontWeight.Companion.getSemiBold();
                    // Material3's Text (JVM name Text-Nvy7gAk, which Java can't call) through its Kotlin bridge.
                    cn.obsavan.page.compose.ComposeText.text(label, semibold, composer, 0);
                    // Closes the trace section opened above; both calls sit behind the same
                    // isTraceInProgress check.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // A skipped body must still move the composer past this group, or the
                    // following composition would read the wrong slots.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default:
                // nothing constructs ComposeAction; WebUtils.onWebAction isn't in the tree
                return Unit.INSTANCE;
        }
    }
}
