/*
 * Click listener that stores four untyped arguments and an action code, then in onClick casts them
 * back according to that code and runs one of three dialog flows. Code 0 saves a KuoZhanSql record
 * under a new sign. Code 1 opens an input dialog to edit an integer held on an EONNode. Any other
 * code passes a dialog's text fields to a four-argument callback. Each argument must have the type
 * its case casts to; a wrong type shows up only as a ClassCastException when the click happens.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.nr19.jian.token.EONNode;
import app.action4.EditorNodeUtils;
import app.jian.SetupItemBuilder;
import app.browser.MultiAction;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.KeyboardUtils;
import cn.obsavan.toolutils.utils.InputDialogBuilder;
import cn.obsavan.toolutils.utils.InputResultHandler;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Argument order matters: first through fourth are read as different types in each case of
     * onClick, and the action code comes last.
     */
    public ActionClickListener2(Object first, Object second, Object third, Object fourth, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        Object fourth = this.fourth;
        // Codes 0 and 1 have their own branches; any other code, including the 2 fixed by the
        // second constructor, falls to default.
        switch (action) {
            case 0:
                Dialog dialog = (Dialog) first;
                KuoZhanSql x = (KuoZhanSql) second;
                Function2<KuoZhanSql, Boolean, Object> callback = (Function2<KuoZhanSql, Boolean, Object>) third;
                CompoundButton view2 = (CompoundButton) fourth;

                // Because dismiss runs first, the dialog is already closed if save or the callback
                // throws. The exception is printed and shown as a failure toast, using its message
                // or its toString when the message is null.
                try {
                    dialog.dismiss();
                    // A new random key is set before save, so each click saves the record under a
                    // fresh sign.
                    x.setSign(EditorNodeUtils.newRandomKey());
                    x.save();
                    // The callback receives the record and the checkbox state as read at click
                    // time.
                    callback.invoke(x, view2.isChecked());
                } catch (Exception err) {
                    err.printStackTrace();
                    String e = err.getMessage();
                    DialogUtils2.showResultToast(e != null ? e : err.toString(), false);
                }
                return;
            case 1:
                String key = (String) first;
                EONNode node = (EONNode) second;
                View view3 = (View) third;
                SetupItemBuilder item = (SetupItemBuilder) fourth;
                ErrorPostTask callback2 = new ErrorPostTask(node, key, view3, view, item, 2);
                // The dialog is prefilled with the node's integer under key, with -1 passed as
                // int_'s fallback, so the text is "-1" in that case.
                String content = String.valueOf(node.int_(key, -1));
                InputResultHandler inputCallback = new InputResultHandler(
                        new MultiAction(new androidx.compose.runtime.snapshots.f(callback2, 1), 3)::invoke);
                // The input dialog is shown through App.withActivity with key, the hint text, the
                // prefill and inputCallback, which is built on callback2.
                App.Companion.withActivity(new InputDialogBuilder(
                        key,                              // key
                        "-1=拉伸，-2=自适应内容，其它值则固定大小",        // label
                        content,                          // defValue
                        12290,                            // input type
                        null,
                        null,
                        null,
                        null,
                        inputCallback
                ));

                return;
            default:
                Function4 callback3 = (Function4) second;
                Dialog dialog2 = (Dialog) first;
                TextView e2 = (TextView) third;
                TextView url = (TextView) fourth;
                KeyboardUtils.hideSoftInput(view);
                // The keyboard is hidden first; the callback then gets the constant 2, the dialog,
                // the first field's text trimmed and the second field's text untrimmed.
                callback3.invoke(2, dialog2, StringsKt.trim(e2.getText().toString()).toString(), url.getText().toString());
        }
    }
    /**
     * Convenience constructor for the default branch: it puts the dialog first and the callback
     * second, and fixes the action at 2.
     */
    public ActionClickListener2(Function4 callback, Dialog dialog, TextView textView, TextView textView2) {
        this(dialog, callback, textView, textView2, 2);
    }
}
