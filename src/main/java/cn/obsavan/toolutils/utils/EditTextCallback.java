/*
 * Wraps an EditText so that, when called, it hides the soft keyboard and passes the field's
 * current text to another ValueCallback2.
 */
package cn.obsavan.toolutils.utils;

import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;

import functions.ValueCallback2;

// 参数为弹窗对象，此处不使用
public final class EditTextCallback implements ValueCallback2 {
    public final EditText editText;
    public final ValueCallback2 callback;

    public EditTextCallback(EditText editText, ValueCallback2 callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object dialog) {
        EditText etm = editText;
        // The keyboard is hidden before the text is read, so it is already dismissed when the
        // callback runs.
        KeyboardUtils.hideSoftInput(etm);
        String text = etm.getText().toString();
        callback.invoke(text);
        return kotlin.Unit.INSTANCE;
    }

}
