/*
 * Key listener for a child search page's text field, acting only on the Enter key code.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import app.files.CommonUtils;

public final class SearchKeyListener implements View.OnKeyListener {
    public final Context context;
    public final FvChildPageSearch searchPage;

    public SearchKeyListener(Context context, FvChildPageSearch fvChildPageSearch) {
        this.context = context;
        this.searchPage = fvChildPageSearch;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        final Context context = this.context;
        final FvChildPageSearch searchPage = this.searchPage;
        // No key action is checked, so a single Enter press runs this for both the down and the up
        // event.
        if(i == KeyEvent.KEYCODE_ENTER) {
            try {
                CommonUtils.toggleKeyboard(context, searchPage.getTd(), true);
                searchPage.getTd().clearFocus();
            } finally {
                searchPage.getTd().setText("");
            }
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }
}
