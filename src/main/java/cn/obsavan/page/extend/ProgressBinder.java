/*
 * Wires the controls of a dialog that contains a SeekBar once the dialog object is passed in as
 * obj. Moving the seek bar updates valueText. btn0 gets an ActionClickListener built with the
 * dialog, 4, the ItemValueCallback and valueText. btn1 gets a DismissClickListener built with the
 * dialog and 2.
 */
package cn.obsavan.page.extend;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obsavan.apps.utils.ActionClickListener;
import cn.obsavan.apps.utils.DismissClickListener;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ItemValueCallback;
import cn.obsavan.mbrowser.R;
import functions.ValueCallback2;
import kotlin.Unit;
import app.dialog.PopupManager;

public final class ProgressBinder implements ValueCallback2 {

    public final SeekBar seekBar;

    public final View view;

    public final TextView valueText;

    public final ItemValueCallback listener;

    public ProgressBinder(SeekBar seek, View view, TextView vt, ItemValueCallback mListener) {
        this.seekBar = seek;
        this.view = view;
        this.valueText = vt;
        this.listener = mListener;
    }

    @Override
    public final Object invoke(Object obj) {
        PopupManager.DismissableDialog dialog = (PopupManager.DismissableDialog) obj;
        TextView textView = this.valueText;
        // The label updates only on the first progress change after this call, because no initial
        // text is set here.
        this.seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(textView));
        View view = this.view;
        view.findViewById(R.id.btn0).setOnClickListener(new ActionClickListener(dialog, 4, this.listener, textView));
        view.findViewById(R.id.btn1).setOnClickListener(new DismissClickListener(dialog, 2));
        return Unit.INSTANCE;
    }
}
