/*
 * Deferred call that sends the "加载进度改变" event to the owner's PluginManager. Page and progress are
 * fixed at construction, so each instance reports one progress value.
 */
package app.task;

import cn.obsavan.theme.app.Page;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ProgressNotifier implements Function0 {
    public final FunctionHost owner;
    public final Page page;
    public final int progress;

    public ProgressNotifier(FunctionHost functionHost, Page page, int progress) {
        this.owner = functionHost;
        this.page = page;
        this.progress = progress;
    }

    @Override
    public final Object invoke() {
        PluginManager notifier = this.owner.notifier;
        String str = "加载进度改变";
        // Arguments go as page, then progress boxed to Integer. For example, (page, 40).
        Object[] elements = new Object[]{this.page, Integer.valueOf(this.progress)};
        notifier.dispatchEvent(str, elements);
        return Unit.INSTANCE;
    }
}
