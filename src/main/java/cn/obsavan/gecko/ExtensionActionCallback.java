/*
 * A Function0 that stands in for several deferred actions around extensions and pages, picked by
 * the kind field. Kinds 0 and 1 both call 火狐扩展管理.静默从文件安装 with a File, a flag and a Function2; they
 * differ only in which slot holds the File. Kind 2 opens an enabled installed extension in the
 * parent page, or sets a MutableState when it is disabled. The default branch, which the last
 * constructor selects with kind 3, shows or adds a Page inside a PageFragment and then refreshes
 * the TabPagerFragment. Every branch returns Unit.
 */
package cn.obsavan.gecko;

import android.os.Handler;

import androidx.compose.runtime.MutableState;

import app.action.DispatchRunnable;
import app.fragment2.PageFinishListener;
import app.fragment2.PageFragment;
import app.page.fragment.TabPagerFragment;
import cn.obsavan.apps.App;
import cn.obsavan.page.compose.ParentPageLoader;
import cn.obsavan.theme.app.Page;
import cn.obsavan.toolutils.utils.Countdown;

import java.io.File;
import kotlin.Unit;

public final class ExtensionActionCallback implements kotlin.jvm.functions.Function0 {
    public final Object $callback;
    public final boolean $dest;
    public final Object $source;
    public final Object $target;
    public final int $kind;

    /**
     * Kind 1 only: both $source and $target hold Files, and $callback must be an kotlin.jvm.functions.Function2.
     */
    public ExtensionActionCallback(File source, boolean z, File target, kotlin.jvm.functions.Function2 callback) {
        this.$kind = 1;
        this.$source = source;
        this.$dest = z;
        this.$target = target;
        this.$callback = callback;
    }

    /**
     * General constructor for kinds 0 and 2 and the default branch. The caller must match the slot
     * types to the casts in invoke(); for kind 0, for example, source holds the File and callback
     * holds the Function2.
     */
    public ExtensionActionCallback(Object target, boolean z, Object source, Object callback, int kind) {
        this.$kind = kind;
        this.$target = target;
        this.$dest = z;
        this.$source = source;
        this.$callback = callback;
    }

    @Override
    public final Object invoke() {
        int i = this.$kind;
        Object callback = this.$callback;
        Object source = this.$source;
        Object target = this.$target;
        // All fields are read up front and each branch casts only the slots it needs. A slot
        // holding the wrong type for its kind throws ClassCastException at that cast.
        boolean z = this.$dest;
        switch (i) {
            case 0:
                火狐扩展管理.INSTANCE.静默从文件安装((File) source, z, (kotlin.jvm.functions.Function2) callback);
                return Unit.INSTANCE;
            case 1:
                // Kind 1 takes the File from target, whereas kind 0 takes it from source.
                火狐扩展管理.INSTANCE.静默从文件安装((File) target, z, (kotlin.jvm.functions.Function2) callback);
                return Unit.INSTANCE;
            case 2:
                已装火狐扩展 installedExtension = (已装火狐扩展) target;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) source;
                MutableState mutableState = (MutableState) callback;
                // A disabled extension is not opened; instead the MutableState is set to true,
                // which Compose readers of that state observe.
                if (installedExtension.get已启用()) {
                    Handler handler = ParentPageLoader.handler;
                    String id = installedExtension.getId();
                    String name = installedExtension.get名称();
                    // The follow-up action is passed on only when the flag is true; otherwise null
                    // goes forward.
                    kotlin.jvm.functions.Function0 action2 = z ? action : null;
                    // When 应提示扩展内核引导() is true, the action runs immediately and the prompt is
                    // posted afterwards. The post waits 180 ms if an action ran and 0 ms if not.
                    if (火狐扩展动作.INSTANCE.应提示扩展内核引导()) {
                        androidx.camera.camera2.config.b_2 promptAction = new androidx.camera.camera2.config.b_2(id, name, 16);
                        if (action2 != null) {
                            action2.invoke();
                        }
                        ParentPageLoader.handler.postDelayed(new DispatchRunnable(name, promptAction, 11), action2 != null ? 180L : 0L);
                    } else {
                        // Otherwise ParentPageLoader gets the id, name and the action, which may
                        // be null.
                        ParentPageLoader.loadInParentPage(id, name, action2);
                    }
                } else {
                    mutableState.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                PageFragment pageFragment = (PageFragment) target;
                Page page = (Page) source;
                TabPagerFragment tabPagerFragment = (TabPagerFragment) callback;
                // With the flag set, the page is placed in the preFrame container only if the
                // fragment is ready. If it is not ready, nothing is attached, but the pager is
                // still refreshed below.
                if (z) {
                    if (pageFragment.isReady()) {
                        pageFragment.setOverridePage(page);
                        App.Companion.withWebPage(tab -> Unit.INSTANCE);
                        page.setPreLoad(1);
                        // commitNow runs synchronously, so the page is attached before the
                        // countdown and listeners below are set up.
                        pageFragment.getChildFragmentManager().beginTransaction()
                                .add(cn.obsavan.mbrowser.R.id.preFrame, page).show(page).commitNow();
                        // If a Countdown already exists it is stopped and reused rather than
                        // replaced, so only one Countdown per fragment drives the finish listener.
                        Countdown countdown = pageFragment.getDelayTask();
                        if (countdown == null) {
                            pageFragment.setDelayTask(new Countdown());
                        } else {
                            countdown.stop();
                        }
                        // Read back through the getter because the local is still null on the path
                        // that just created a new Countdown.
                        Countdown current = pageFragment.getDelayTask();
                        if (current != null) {
                            current.listener = new PageFinishListener(page, pageFragment);
                            current.start(1, 300);
                        }
                        page.setInitViewCompleteListener((kotlin.jvm.functions.Function0) new androidx.camera.camera2.config.b_2(page, pageFragment, 29));
                        page.setOn禁用手势(disabled -> Unit.INSTANCE);
                    }
                } else {
                    // Without the flag the page is just added to the fragment.
                    pageFragment.addPage(page);
                }
                // Both pager refreshes run on every default-branch path, including when the
                // fragment was not ready.
                tabPagerFragment.notifyPageChanged();
                tabPagerFragment.applyPageColors(page);
                return Unit.INSTANCE;
        }
    }

    /**
     * Fixes kind to 3, which reaches the default case of invoke().
     */
    public ExtensionActionCallback(boolean z, PageFragment pageFragment, Page page, TabPagerFragment tabPagerFragment) {
        this.$kind = 3;
        this.$dest = z;
        this.$target = pageFragment;
        this.$source = page;
        this.$callback = tabPagerFragment;
    }
}
