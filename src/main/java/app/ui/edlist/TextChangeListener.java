/*
 * Reports each text change of a row's EditText to the adapter's textCallback, passing the full
 * current text and the holder's layout position at the moment of the change. Only onTextChanged
 * acts; the other two TextWatcher hooks are empty.
 */
package app.ui.edlist;

import android.text.Editable;
import android.text.TextWatcher;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextChangeListener implements TextWatcher {
    public final EdListAdapter adapter;

    public final BaseViewHolder holder;

    public TextChangeListener(EdListAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Function2<? super String, ? super Integer, Unit> callback = this.adapter.textCallback;
        if (callback != null) {
            // The position is read at change time, so it follows the row if items above it were
            // added or removed since binding.
            callback.invoke(String.valueOf(charSequence), Integer.valueOf(this.holder.getLayoutPosition()));
        }
    }
}
