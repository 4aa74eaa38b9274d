/*
 * Forwards every edit of an engine row's name field to the adapter's shared textChangeListener,
 * passing the new text, the field and the row's layout position. The before and after hooks do
 * nothing, and edits are dropped when no listener is set.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.browser.MultiAction;
import com.chad.library.adapter.base.BaseViewHolder;

public final class NameTextWatcher implements TextWatcher {
    public final SearchEngineView.EngineAdapter adapter;
    public final EditText editText;
    public final BaseViewHolder holder;

    public NameTextWatcher(SearchEngineView.EngineAdapter engineAdapter, EditText editText, BaseViewHolder hVar) {
        this.adapter = engineAdapter;
        this.editText = editText;
        this.holder = hVar;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String value = String.valueOf(s);
        MultiAction multiAction = this.adapter.textChangeListener;
        if (multiAction != null) {
            // The position is read at each change rather than stored, so a recycled holder reports
            // the row it is bound to now.
            multiAction.invoke(value, this.editText, this.holder.getLayoutPosition());
        }
    }
}
