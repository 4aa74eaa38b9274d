/*
 * Handles key events on a search field and acts only on an ENTER key-down, so the matching key-up
 * does not trigger the action a second time. Kind 0 treats the target as a SearchPanel and calls
 * submitKeyword; any other kind treats it as a SearchTipsPage and calls search. Both branches
 * return false, so the event still reaches other handlers.
 */
package app.browser;

import android.view.KeyEvent;
import android.view.View;

import app.page.fragment.SimpleViewFragment;
import app.page.search.SearchTipsPage;

/**
 * Key listener that runs one of several actions, chosen by {@link #kind},
 * on the captured {@link #target}.
 */
public final class EnterKeyListener implements View.OnKeyListener {

    public final int kind;
    /**
     * Declared as SimpleViewFragment but cast in onKey to SearchPanel or SearchTipsPage, so it
     * must be an instance of the type the kind expects.
     */
    public final SimpleViewFragment target;

    public EnterKeyListener(SimpleViewFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
        case 0: {
            SearchPanel pan = (SearchPanel) target;
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // 回车，提交
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    pan.submitKeyword();
                }
                break;
            }
            return false;
        }
        default: {
            SearchTipsPage __this = (SearchTipsPage) target;
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                __this.search();
            }
            return false;
        }
        }
    }
}
