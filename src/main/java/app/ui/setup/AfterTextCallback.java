/*
 * Adapts a TextWatcher to a DispatchAction, passing it the whole text once per edit, after the
 * change has been applied. The before-change and on-change hooks do nothing.
 */
package app.ui.setup;

import android.text.Editable;
import android.text.TextWatcher;

import app.studio.DispatchAction;

import org.jetbrains.annotations.Nullable;

public final class AfterTextCallback implements TextWatcher {
    public final DispatchAction callback;

    public AfterTextCallback(DispatchAction callback) {
        this.callback = callback;
    }

    @Override
    public final void beforeTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void onTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void afterTextChanged(@Nullable Editable editable) {
        // String.valueOf turns a null Editable into the string "null" rather than failing.
        callback.invoke(String.valueOf(editable));
    }
}
