/*
 * Starts a refresh when the user pulls down a swipe-refresh layout. Each pull launches a new
 * ExtendRefreshTask coroutine in GlobalScope, handing it the page item, extension, list view and
 * refresh layout. The coroutine is not cancelled with the view, and overlapping pulls each start
 * their own task.
 */
package cn.obsavan.page.extend;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.extend.PageItem;

public final class FvRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PageItem host;
    public final FvExtend fvExtend;
    public final ListView listView;
    public final SwipeRefreshLayout refreshLayout;

    public FvRefreshListener(PageItem pageItem, FvExtend fvExtend, ListView listView, SwipeRefreshLayout swipeRefreshLayout) {
        this.host = pageItem;
        this.fvExtend = fvExtend;
        this.listView = listView;
        this.refreshLayout = swipeRefreshLayout;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        ExtendRefreshTask block = new ExtendRefreshTask(this.host, this.fvExtend, this.listView, this.refreshLayout, null);
        // launch returns immediately, so onRefresh doesn't block the UI thread while the task
        // runs.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, block);
    }
}
