/*
 * A single callback class with two behaviours, and each constructor fixes which one applies. Mode
 * 0 (the ArrayList constructor) handles a yes/no answer while collecting names; mode 1 builds and
 * shows a parameter input dialog. The fields are loosely typed and invoke casts them back to the
 * types that mode's constructor accepted, so a field means something only under its own mode.
 */
package cn.wellalix.page.web;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.obsavan.extend.ClickAction;
import cn.obsavan.gecko.ActivityInvoker;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.ConfirmDialogBinder;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

import app.ui.DispatchLambda;

public final class InputDialogFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final Object callback;
    public final Object extra;
    public final Serializable list;
    public final String name;
    public final kotlin.Function action;
    public final String value;

    /**
     * Mode 1: list and extra are plain strings that go to the confirm binder, and callback is the
     * handler for the btnText1 button.
     */
    public InputDialogFunction(String name, String value, kotlin.jvm.functions.Function1 callback, String list, String extra, kotlin.jvm.functions.Function4 action) {
        this.mode = 1;
        this.name = name;
        this.value = value;
        this.callback = callback;
        this.list = list;
        this.extra = extra;
        this.action = action;
    }

    @Override
    public final Object invoke(Object arg) {
        // Any mode other than 0 takes the dialog branch, and only 0 and 1 are ever set because
        // mode is final and fixed by the constructors.
        switch (this.mode) {
            case 0:
                {
                    ArrayList arrayList = (ArrayList) this.callback;
                    MVueChromeClient mVueChromeClient = (MVueChromeClient) this.extra;
                    ArrayList arrayList2 = (ArrayList) this.list;
                    Function0 onDone = (Function0) this.action;
                    // The unboxing throws NullPointerException on a null argument.
                    boolean booleanValue = (Boolean) arg;
                    // Only a true answer appends name to the collected list and then calls getPw
                    // with value, the second list, the collected list and onDone. A false answer
                    // leaves both lists untouched. Unit is returned in both cases.
                    if (booleanValue) { arrayList.add(this.name); mVueChromeClient.getPw(this.value, arrayList2, arrayList, onDone); } return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    kotlin.jvm.functions.Function1 onPick = (kotlin.jvm.functions.Function1) this.callback;
                    String listText = (String) this.list;
                    String extraText = (String) this.extra;
                    kotlin.jvm.functions.Function4 onConfirm = (kotlin.jvm.functions.Function4) this.action;
                    Activity activity = (Activity) arg;
                    // Throws NullPointerException on a null activity before any view is inflated.
                    activity.getClass();
                    View diaInput = View.inflate(activity, R.layout.diautils_input_select, null);
                    TextView nameLabel = (TextView) diaInput.findViewById(R.id.hint0);
                    TextView typeLabel = (TextView) diaInput.findViewById(R.id.hint1);
                    TextView nameText = (TextView) diaInput.findViewById(R.id.text0);
                    TextView valueText = (TextView) diaInput.findViewById(R.id.text1);
                    // The pick button is wired to a ClickAction that holds onPick, the value field
                    // and the constant 5.
                    diaInput.findViewById(R.id.btnText1).setOnClickListener(new ClickAction(onPick, valueText, 5));
                    // The labels and the title are fixed texts; only the two input fields carry
                    // this instance's name and value.
                    nameLabel.setText("名称");
                    typeLabel.setText("数据类型");
                    nameText.setText(this.name);
                    valueText.setText(this.value);
                    ((TextView) diaInput.findViewById(R.id.title)).setText("参数");
                    // The binder gets the two input fields themselves, not their starting text,
                    // together with listText, extraText and onConfirm.
                    ConfirmDialogBinder confirmDialogBinder = new ConfirmDialogBinder(diaInput, listText, extraText, onConfirm, nameText, valueText);
                    DispatchLambda dispatchLambda = new DispatchLambda(diaInput, confirmDialogBinder, 27);
                    // ThreadUtils.runOnUiThread runs the dialog display at once if this is the
                    // main thread and posts it there otherwise, so invoke may be called from a
                    // background thread.
                    ThreadUtils.runOnUiThread(new ActivityInvoker(dispatchLambda, 1));
                    return kotlin.Unit.INSTANCE;
                }
        }
    }

    public InputDialogFunction(ArrayList callback, String name, MVueChromeClient extra, String value, ArrayList list, Function0 action) {
        this.mode = 0;
        this.callback = callback;
        this.name = name;
        this.extra = extra;
        this.value = value;
        this.list = list;
        this.action = action;
    }
}
