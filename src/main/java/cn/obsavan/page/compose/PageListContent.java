/*
 * Lazy-list builder that reads the current list from pageState and adds one item per element to
 * the LazyListScope it receives. The item key comes from a mapper built on a fresh
 * ActionDispatcher, and the content type from a second mapper. Each item's UI is a composable
 * lambda that is given the list, the url, the enabled flag and the link, retry and dismiss
 * callbacks.
 */
package cn.obsavan.page.compose;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.obsavan.extend.jian.ActionDispatcher;

import java.util.List;

public final class PageListContent implements kotlin.jvm.functions.Function1 {

    public final String url;
    public final MutableState pageState;
    public final boolean enabled;
    public final kotlin.jvm.functions.Function1 onLinkClick;
    public final kotlin.jvm.functions.Function0 onRetry;
    public final kotlin.jvm.functions.Function0 onDismiss;

    public PageListContent(MutableState pageState, String url, boolean enabled, kotlin.jvm.functions.Function1 onLinkClick, kotlin.jvm.functions.Function0 onRetry, kotlin.jvm.functions.Function0 onDismiss) {
        this.pageState = pageState;
        this.url = url;
        this.enabled = enabled;
        this.onLinkClick = onLinkClick;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object obj) {
        LazyListScope LazyColumn = (LazyListScope) obj;
        // The state value must be a non-null List; an empty list adds zero items.
        List value = (List) pageState.getValue();
        // A new dispatcher is created on every call and is used only by this call's key mapper.
        ActionDispatcher dispatcher = new ActionDispatcher(4);
        LazyColumn.items(value.size(), new 脚本管理界面Kt$ExtItemMapper(dispatcher, value), new 脚本管理界面Kt$ExtIndexIgnore(value), (kotlin.jvm.functions.Function4) ComposableLambdaKt.composableLambdaInstance(802480018, true, new 脚本管理界面Kt$ExtLazyItemsContent(value, url, enabled, onLinkClick, onRetry, onDismiss)));
        return kotlin.Unit.INSTANCE;
    }
}
