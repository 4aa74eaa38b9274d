/*
 * Filters a list as the user types, passing the whole current text to ListView.filter on every
 * change.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

import cn.obsavan.toolutils.listview.ListView;

public class ListSearchWatcher implements TextWatcher{
    public final  ListView list;

    public ListSearchWatcher(ListView list) {
        this.list = list;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The full text is passed, not only the changed span; String.valueOf turns a null sequence
        // into "null".
        this.list.filter(String.valueOf(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
