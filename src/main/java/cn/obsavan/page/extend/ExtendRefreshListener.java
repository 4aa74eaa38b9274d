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
        refreshLayout.setRefreshing(true);
        qd.b_2 dispatcher = kotlinx.coroutines.t0.a;
        qd.a_2 ioDispatcher = qd.a_2.a;
        FvExtend$addPageList$4$1 function2 = new FvExtend$addPageList$4$1(this.pageLoader, this.extend, refreshLayout, null);
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, ioDispatcher, kotlinx.coroutines.CoroutineStart.DEFAULT, function2);
    }
}
