package cn.obsavan.page.extend;

import android.view.KeyEvent;
import android.view.View;

public final class OnEnterKeyListener implements View.OnKeyListener {
    public final HelpPanel owner;
    public OnEnterKeyListener(HelpPanel owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // It fires on both key down and key up, and returning false
        // lets other handlers still see the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            owner.setSearchVisible(false);
            return false;
        } else {
            return false;
        }
    }
}
