/*
 * Handles a click by opening DialogUtils' number edit dialog with key and the starting value
 * position. The dialog is paired with a SeekValueValidator built from the seek bar, span, view and
 * tag. The validator's callback stores each value it receives through config.saveValue, together
 * with text.
 */
package app.jian;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obsavan.toolutils.utils.DialogUtils;

public final class ItemClickListener implements View.OnClickListener {
    public final String key;
    public final int span;
    public final SetupItemBuilder config;
    public final String text;
    public final TextView view;
    public final String tag;
    public final SeekBar seekBar;
    public final int position;

    public ItemClickListener(String key, int position, int span, SetupItemBuilder config, String text, TextView textView, String tag, SeekBar seekBar) {
        this.key = key;
        this.position = position;
        this.span = span;
        this.config = config;
        this.text = text;
        this.view = textView;
        this.tag = tag;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(View view) {
        // The first argument is the seek bar maximum plus span: a max of 90 with a span of 10
        // gives 100. The lambda returns Unit because the Kotlin callback type needs a value.
        app.ui.setup.SeekValueValidator action = new app.ui.setup.SeekValueValidator(this.seekBar.getMax() + this.span, this.span, this.view, this.tag, v -> { this.config.saveValue(v, this.text); return kotlin.Unit.INSTANCE; }, this.seekBar, 1);
        String str = this.key;
        // key fills both leading string arguments, and position is passed as its decimal text.
        DialogUtils.showNumberEditDialog(str, str, String.valueOf(this.position), action);
    }
}
