/*
 * Handles web view callbacks for a page shown in a WebFragment in search mode. New URLs are handed
 * to UrlRouter instead of loading in place, progress is forwarded to the current activity, and
 * scrolling toggles the fragment's pull-to-refresh. Ad-block marking and element debugging only
 * show a toast, and title, color and ad-size events are ignored.
 */
package cn.obsavan.page.mso;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.action2.UrlRouter;
import app.ui.ViewActionLambda;

import cn.obsavan.apps.App;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent;

public final class SearchModeWebEvent extends WebEvent {
    public final WebFragment fragment;
    
    public SearchModeWebEvent(WebFragment w){
        fragment = w;
    }
    @Override
    public final boolean onNewUrl(View view, String url, String from) {
        UrlRouter.openLink(url,from,false,false,false,true, 28);
        // Returning true marks the URL as handled, so the view does not load it itself.
        return true;
    }
    
    @Override
    public final void onInterceptAdSizeChange(int i) {
        
    }
    
    @Override
    public final void onProgressChanged(View view, int i) {
        App.Companion.withActivity(new ViewActionLambda(fragment, i, 8));
    }
    
    @Override
    public final void onReceivedTitle(String title, String url) {
        
    }
    
    @Override
    public final void openAdblockMode(boolean b) {
        App.Companion.toast("聚搜模式下不支持标记");
    }
    
    @Override
    public final void openElementDebugMode(boolean b) {
        App.Companion.toast("聚搜模式下不支持");
    }
    
    @Override
    public final void colorChanged(int i2, int i3) {
    
    }
    
    @Override
    public final void scroll(float x, float y) {
        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
        if (swipeRefreshLayout != null) {
            // Any scroll turns pull-to-refresh off so the drag scrolls the page; only scrollToTop
            // turns it back on.
            swipeRefreshLayout.setEnabled(false);
        }
    }
    
    @Override
    public final void scrollToTop() {
        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
    }
    
}
