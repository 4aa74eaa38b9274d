package cn.obsavan.extend.studio.mk._theme.nav;

import android.view.View;

/**
 * Click of a nav search card: does what QvNav.addSearch's card click does.
 */
public final class NavClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // As the search card's own click in QvNav.addSearch: re-announce the current page.
        cn.obsavan.apps.App.Companion.withWebPage(page -> {
            if (page.getCurrentPage() != null) page.onPageChanged(page.getCurrentPage());
            return kotlin.Unit.INSTANCE;
        });
    }
}
