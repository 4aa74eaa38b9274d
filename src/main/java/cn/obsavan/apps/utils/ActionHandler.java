/*
 * Implements a two-argument Kotlin function whose behavior is selected by id, using three captured
 * objects whose types depend on that id. Id 0 installs QItem files once a non-null record arrives
 * and shows any failure as a toast. Id 1 wires the two buttons of a dialog view, and id 3 prepares
 * a code editor inside a dialog. Ids 2 and 4 are Compose content bodies. Any other id performs a
 * plain or compound variable assignment for the interpreter. Every throwable passes through
 * rethrow, so checked exceptions leave invoke unwrapped.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import androidx.activity.ComponentDialog;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.Objects;

import app.dispatch.ActionCallback;
import app.renroto.JianEval;
import app.task.TaskLambda;
import app.ui.MultiLambda;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.extend.studio.mk._layout.sousuo.DialogDismissListener;
import cn.obsavan.extend.studio.qm2.QItem;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.compose.ScriptManagerUiKtKt;
import cn.obsavan.page.extend.ActionRunnable;
import cn.obsavan.page.extend.CodeEditView;
import cn.obsavan.page.extend.ComposeDialogHost;
import cn.nr19.jian.exception.ParserException;
import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.object.JianObject;
import cn.nr19.jian.token.FuzhiNode;
import cn.nr19.jian.token.Node;
import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.Unit;

public final class ActionHandler implements kotlin.jvm.functions.Function2 {
    /**
     * Picks the branch in invoke. The constructor accepts any value, and anything outside 0 to 4
     * runs the assignment branch.
     */
    public final int id;
    /**
     * The first, second and third fields are cast inside invoke, so a mismatch with id fails with
     * ClassCastException at call time, not at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments come in the order first, id, second, third, which differs from the field order.
     */
    public ActionHandler(Object first, int id, Object second, Object third) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            switch (this.id) {
                case 0:
                    QItem qItem = (QItem) this.first;
                    KuoZhanSql kuoZhanSql = (KuoZhanSql) this.second;
                    kotlin.jvm.functions.Function1 resultCallback = (kotlin.jvm.functions.Function1) this.third;
                    // The call-time record only gates the install. The captured kuoZhanSql, not
                    // kz, is what gets passed on.
                    KuoZhanSql kz = (KuoZhanSql) obj;
                    // obj2 is unboxed before the null check, so it must be a non-null Boolean even
                    // when kz is null.
                    boolean value = (Boolean) obj2;
                    if (kz != null) {
                        try {
                            ExtendUtils.INSTANCE.installQItemFiles(qItem, kuoZhanSql, value, resultCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Exceptions without a message fall back to toString, so the toast
                            // always has text.
                            String message = e.getMessage();
                            DialogUtils2.showResultToast(message == null ? e.toString() : message, false);
                        }
                    }
                    return Unit.INSTANCE;
                case 1:
                    View view = (View) this.first;
                    EdListView edListView = (EdListView) this.second;
                    kotlin.jvm.functions.Function1 listCallback = (kotlin.jvm.functions.Function1) this.third;
                    // Only obj, the dialog, is used here; obj2 is ignored.
                    Dialog dialog = (Dialog) obj;
                    // btn0 receives the list view, the result callback and the dialog, and btn1
                    // receives the dialog with tag 0. Both views must exist in the layout,
                    // otherwise findViewById returns null and this line throws.
                    view.findViewById(R.id.btn0).setOnClickListener(new ClickHandler(edListView, listCallback, dialog));
                    view.findViewById(R.id.btn1).setOnClickListener(new DialogDismissListener(dialog, 0));
                    return Unit.INSTANCE;
                case 2:
                    String text = (String) this.first;
                    ComponentDialog componentDialog = (ComponentDialog) this.second;
                    androidx.camera.camera2.config.b_2 handler = (androidx.camera.camera2.config.b_2) this.third;
                    Composer composer = (Composer) obj;
                    int intValue = (Integer) obj2;
                    // In Compose's changed bits, a low pair equal to 2 means nothing changed. For
                    // example, intValue 2 gives shouldExecute(false, 0), letting the composer
                    // skip, while 1 or 3 forces execution.
                    if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                        if (ComposerKt.isTraceInProgress()) {
                            // Tracing runs only while a trace is active, and every traceEventStart
                            // is paired with the traceEventEnd below.
                            ComposerKt.traceEventStart(1980986591, intValue, -1, "cn.obsavan.page.compose.\u6253\u5f00\u706b\u72d0\u6269\u5c55\u5185\u6838\u5f15\u5bfc.<anonymous>.<anonymous>.<anonymous> (\u706b\u72d0\u6269\u5c55\u5185\u6838\u5f15\u5bfc.kt:46)");
                        }
                        // The default mask 7 marks the three leading nulls as defaulted, so
                        // MaterialTheme keeps its own colors, shapes and typography. The content
                        // lambda is remembered under a fixed key and captures the text, dialog and
                        // handler.
                        MaterialThemeKt.MaterialTheme(null, null, null,
                                (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(-1145981557, true,
                                        new androidx.compose.foundation.text.input.internal.selection.d(text, 2, componentDialog, handler),
                                        composer, 54),
                                composer, 3072, 7);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        // Skipping reuses the previous output of this group unchanged.
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                case 3:
                    CodeEditView codeEditView = (CodeEditView) this.first;
                    String code = (String) this.second;
                    ActionCallback actionCallback = (ActionCallback) this.third;
                    Dialog dialog2 = (Dialog) obj;
                    // MultiLambda with tag 18 binds the dialog and the action callback into the
                    // editor's result callback.
                    codeEditView.setCallback((kotlin.jvm.functions.Function1) new MultiLambda(dialog2, actionCallback, 18));
                    codeEditView.setCode(code);
                    return Unit.INSTANCE;
                case 4:
                    ComposeDialogHost host = (ComposeDialogHost) this.first;
                    MutableIntState indexState = (MutableIntState) this.second;
                    MutableState defaultState = (MutableState) this.third;
                    Composer composer2 = (Composer) obj;
                    int intValue2 = (Integer) obj2;
                    if (composer2.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(2303318, intValue2, -1, "cn.obsavan.page.fv.FvScript.<no name provided>.onViewAttachedToWindow.<anonymous>.<anonymous> (FvScript.kt:31)");
                        }
                        // Reading both states during composition subscribes this group, so a
                        // change to either one recomposes it.
                        int index = indexState.getIntValue();
                        boolean isDefault = (Boolean) defaultState.getValue();
                        // Each remembered slot is rebuilt only when host is a different instance
                        // or the slot is still empty. The three rememberedValue reads must keep
                        // this order on every composition, because slots are matched by position.
                        boolean changedInstance = composer2.changedInstance(host);
                        Object remembered = composer2.rememberedValue();
                        if (changedInstance || remembered == Composer.Companion.getEmpty()) {
                            remembered = new androidx.camera.camera2.adapter.f(host, 20);
                            composer2.updateRememberedValue(remembered);
                        }
                        kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) remembered;
                        boolean changedInstance2 = composer2.changedInstance(host);
                        Object remembered2 = composer2.rememberedValue();
                        if (changedInstance2 || remembered2 == Composer.Companion.getEmpty()) {
                            remembered2 = new ActionRunnable(host, 3);
                            composer2.updateRememberedValue(remembered2);
                        }
                        kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) remembered2;
                        boolean changedInstance3 = composer2.changedInstance(host);
                        Object remembered3 = composer2.rememberedValue();
                        if (changedInstance3 || remembered3 == Composer.Companion.getEmpty()) {
                            remembered3 = new TaskLambda(host, 23);
                            composer2.updateRememberedValue(remembered3);
                        }
                        // The screen receives the current index, the default flag and three
                        // callbacks bound to host.
                        ScriptManagerUiKtKt.scriptManagerScreen(index, isDefault, callback, action, (kotlin.jvm.functions.Function0) remembered3, composer2, 0);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        composer2.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                default:
                    // fuzhiNode is the assignment, api evaluates its right side, and node is used
                    // to locate the unknown-operator error. obj is the assignment target and obj2
                    // is the variable name.
                    FuzhiNode fuzhiNode = (FuzhiNode) this.first;
                    JianLeiApi api = (JianLeiApi) this.second;
                    Node node = (Node) this.third;
                    String varName = (String) obj2;
                    Node right = fuzhiNode.getRight();
                    // A missing right side throws NullPointerException before anything is
                    // evaluated.
                    Objects.requireNonNull(right);
                    // The right side is evaluated once, before the target is inspected, so its
                    // side effects happen even if the assignment then fails.
                    Object newValue = JianEval.INSTANCE.evalNode(right, api);
                    // A two-character symbol counts as compound, and its first character is the
                    // operator. For example, "+=" yields "+", and the new value becomes
                    // add3(current, right).
                    if (fuzhiNode.getSymbol().length() == 2) {
                        // Compound assignment: apply the operator to the variable's current value.
                        if (obj instanceof JianLeiApi) {
                            JianLeiApi varTable = (JianLeiApi) obj;
                            Object item = varTable.getVar(varName);
                            // A variable with no current value is reported with its name,
                            // positioned at the assignment.
                            if (item == null) {
                                StringBuilder append = new StringBuilder().append("\u53d6\u53d8\u91cf ").append(varName).append(" \u5931\u8d25");
                                throw ParserException.Companion.create(append.toString(), fuzhiNode);
                            }
                            // If either operand is not a Number, no case matches and the method
                            // returns with the variable unchanged.
                            if ((item instanceof Number) && (newValue instanceof Number)) {
                                String str = fuzhiNode.getSymbol().substring(0, 1);
                                // The hash code of a one-character string equals its char code: 37
                                // is "%", 42 "*", 43 "+", 45 "-" and 47 "/". The equals check
                                // confirms each match.
                                switch (str.hashCode()) {
                                    case 37:
                                        if (str.equals("%")) {
                                            varTable.setVar(varName, JianEval.INSTANCE.remainder((Number) item, (Number) newValue));
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case 42:
                                        if (str.equals("*")) {
                                            varTable.setVar(varName, JianEval.INSTANCE.multiply((Number) item, (Number) newValue));
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case 43:
                                        if (str.equals("+")) {
                                            varTable.setVar(varName, JianEval.INSTANCE.add3((Number) item, (Number) newValue));
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case 45:
                                        if (str.equals("-")) {
                                            varTable.setVar(varName, JianEval.INSTANCE.subtract((Number) item, (Number) newValue));
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case 47:
                                        if (str.equals("/")) {
                                            varTable.setVar(varName, JianEval.INSTANCE.divide((Number) item, (Number) newValue));
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                }
                                // Any other operator character, for example "^" from "^=", is
                                // reported at node.
                                throw ParserException.Companion.create("\u4e0d\u61c2\u4e0d\u61c2\u4e0d\u61c2 \u4f60\u4ee3\u7801\u80af\u5b9a\u9519\u4e86", node);
                            }
                            return Unit.INSTANCE;
                        }
                    } else {
                        // For a plain assignment, a variable table gets setVar and an object gets
                        // setPar. A ParserException from either call is given the assignment's
                        // position before it propagates.
                        try {
                            if (obj instanceof JianLeiApi) {
                                ((JianLeiApi) obj).setVar(varName, newValue);
                                return Unit.INSTANCE;
                            }
                            if (obj instanceof JianObject) {
                                ((JianObject) obj).setPar(varName, newValue);
                                return Unit.INSTANCE;
                            }
                        } catch (ParserException e) {
                            e.setPosition(fuzhiNode.getPosition());
                            throw e;
                        }
                    }
                    // This is reached for any other target type, or for a compound symbol on a
                    // non-JianLeiApi target. The message includes the target's class name.
                    StringBuilder append2 = new StringBuilder().append("\u8be5\u5bf9\u8c61\u65e0\u6cd5\u8d4b\u503c \u3010 3135 ").append(obj.getClass().getName()).append(" \u3011");
                    throw ParserException.Companion.create(append2.toString(), fuzhiNode);
            }
        } catch (Throwable thrown) {
            // Every throwable, including ParserException and errors, reaches the caller as the
            // same object.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the evaluator without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast does nothing at runtime and the original throwable is thrown
        // as-is. The RuntimeException return type lets callers write "throw rethrow(...)" to
        // satisfy flow analysis.
        throw (T) thrown;
    }
}
