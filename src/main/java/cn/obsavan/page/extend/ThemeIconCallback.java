/*
 * Acts for a FavoritePage according to its mode. Mode 0 takes a BaseTabFragment and styles the
 * bookmark button from the current page. Any other mode calls updateButtons.
 */
package cn.obsavan.page.extend;

import android.widget.ImageView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.MenuRegistry;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.app.Page;
import app.fragment2.BaseTabFragment;
import functions.ValueCallback2;
import kotlin.Unit;

public final class ThemeIconCallback implements ValueCallback2 {
    public final int mode;
    public final FavoritePage owner;

    public ThemeIconCallback(FavoritePage owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        if (this.mode != 0) {
            this.owner.updateButtons();
            return Unit.INSTANCE;
        }
        BaseTabFragment tabFragment = (BaseTabFragment) obj;
        Page currentPage = tabFragment.getCurrentPage();
        // With no current page, the button keeps its previous look.
        if (currentPage != null) {
            FavoritePage favoritePage = this.owner;
            // Highlight the button when the current page is already bookmarked
            boolean bookmarked = MenuRegistry.findBookmark(currentPage) != null;
            ImageView imageView = favoritePage.btnBookmark;
            imageView.setSelected(bookmarked);
            imageView.setColorFilter(App.Companion.getColor(bookmarked ? R.color.select : R.color.name));
            // A bookmarked page gives the select colour at full opacity; otherwise the button uses
            // the name colour at 0.7 alpha.
            imageView.setAlpha(bookmarked ? 1.0f : 0.7f);
        }
        return Unit.INSTANCE;
    }
}
