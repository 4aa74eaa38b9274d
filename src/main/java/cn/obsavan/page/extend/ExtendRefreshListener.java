/*
 * Answers the adapter's load-more request by showing the swipe-refresh spinner, then launching
 * ExtendLoadMoreTask on the IO dispatcher. The task gets the page loader, the extension page and
 * the refresh layout.
 */
package cn.obsavan.page.extend;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obsavan.page.extend.PageItem;

public final class ExtendRefreshListener implements com.chad.library.adapter.base.listener.OnLoadMoreListener {
    public final SwipeRefreshLayout refreshLayout;
    public final PageItem pageLoader;
    public final FvExtend extend;

    public ExtendRefreshListener(SwipeRefreshLayout swipeRefreshLayout, PageItem pageItem, FvExtend fvExtend) {
        this.refreshLayout = swipeRefreshLayout;
        this.pageLoader = pageItem;
        this.extend = fvExtend;
    }

    @Override
    public void onLoadMore() {
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        // The spinner is switched on here, on the calling thread, before the background job
        // starts.
        refreshLayout.setRefreshing(true);
        kotlinx.coroutines.CoroutineDispatcher ioDispatcher = kotlinx.coroutines.Dispatchers.getIO();
        ExtendLoadMoreTask function2 = new ExtendLoadMoreTask(this.pageLoader, this.extend, refreshLayout, null);
        // GlobalScope binds the job to no view or activity lifecycle, so it keeps running after
        // this page goes away.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, ioDispatcher, kotlinx.coroutines.CoroutineStart.DEFAULT, function2);
    }
}
