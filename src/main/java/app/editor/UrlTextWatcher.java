/*
 * Forwards every edit of one of a type 0 row's four fields to the adapter's shared
 * textChangeListener, passing the new text, the field and the row's current layout position. The
 * before and after hooks do nothing, and edits are dropped when no listener is set.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.browser.MultiAction;
import com.chad.library.adapter.base.BaseViewHolder;

public final class UrlTextWatcher implements TextWatcher {
    public final SearchEngineView.EngineAdapter adapter;
    public final EditText editText;
    public final BaseViewHolder holder;

    public UrlTextWatcher(SearchEngineView.EngineAdapter engineAdapter, EditText editText, BaseViewHolder hVar) {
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
        // The field is passed along with the text because one watcher type serves four fields. The
        // position is read at each change, so a recycled holder gives the row it is bound to now.
        String value = String.valueOf(s);
        MultiAction multiAction = this.adapter.textChangeListener;
        if (multiAction != null) {
            multiAction.invoke(value, this.editText, this.holder.getLayoutPosition());
        }
    }
}
