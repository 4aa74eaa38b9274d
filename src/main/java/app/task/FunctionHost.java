/*
 * Per-page helper that owns an extension function library, an app function object and a
 * PluginManager. It forwards page lifecycle events to plugins through that manager.
 */
package app.task;

import cn.obsavan.extend.jian.ExtendFunctionLibrary;
import cn.obsavan.extend.jian.MAppFunction;

import cn.obsavan.theme.app.Page;

import org.jetbrains.annotations.NotNull;

public final class FunctionHost {
    @NotNull
    public final ExtendFunctionLibrary library = new ExtendFunctionLibrary();
    @NotNull
    public final MAppFunction appFunction = new MAppFunction();
    /**
     * ProgressNotifier and ComposeProviderTask case 0 dispatch their events through this field.
     */
    @NotNull
    public final PluginManager notifier = new PluginManager();

    /** A page finished loading: the plugins get its "加载完毕" event. */
    public final void onInitViewFinished(@NotNull Page page) {
        new DispatchLambda(this, page, 0).invoke();
    }
}
