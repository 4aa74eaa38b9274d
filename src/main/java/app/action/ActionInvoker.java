/*
 * Bundles three untyped arguments with a mode number into one deferred Action. When invoke() runs,
 * it casts the arguments to the types that mode expects and runs one task: downloading a record to
 * a file, reloading an extension page, installing ad rules and refreshing a filter list, posting a
 * task to the main activity's UI thread, restoring or opening tabs at startup, or loading a video.
 * The casts alone tie argument types to modes, so a caller must pass matching objects or the call
 * fails with ClassCastException. Every throwable is rethrown unchanged through sneakyThrow.
 */
package app.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;


import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.obsavan.apps.App;
import cn.obsavan.apps.item.WpDataItem;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.apps.luyou.net.NetRequestUtils;
import cn.obsavan.apps.utils.ActionCallback;
import cn.obsavan.apps.utils.PageFactory;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.page.extend.AdFilterView;
import cn.obsavan.page.extend.FvExtend;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.gecko.火狐桥接;
import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian_view.JianView;

import ad.rule.cache.AdRuleCache;
import app.settings.AppSettings;
import app.settings.SetupPrefs;
import cn.obsavan.page.extend.PageItem;
import app.fragment2.BaseTabFragment;
import app.lambda.RecordData;
import app.state.PageState;
import app.task.TaskLambda;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;


import functions.Action;

import org.json.JSONArray;
import kotlin.Unit;

public final class ActionInvoker implements Action {
    /**
     * Picks the branch of invoke(); 0 through 6 have their own cases, and any other value,
     * negative ones included, loads a video.
     */
    public final int mode;
    /**
     * Meaning and type depend on mode; nothing checks them until the casts in invoke().
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The mode comes second here, after first, not before the arguments.
     */
    public ActionInvoker(Object first, int mode, Object second, Object third) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // functions.Action
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0:
                    // kind 0: nothing constructs it; JianView.handleNodeTask isn't in the tree
                    return Unit.INSTANCE;
                case 1:
                    // The only result handed back is Unit; anything the download reports goes
                    // through the ActionCallback passed as third.
                    NetRequestUtils.INSTANCE.downloadToFile((RecordData) this.first, (File) this.second, (ActionCallback) this.third);
                    return Unit.INSTANCE;
                case 2:
                    {
                        FvExtend extend = (FvExtend) this.first;
                        PageItem extendItem = (PageItem) this.second;
                        View view = (View) this.third;
                        // Blocks the calling thread for 50 ms; an interrupt here throws
                        // InterruptedException, which leaves invoke() through sneakyThrow.
                        Thread.sleep(50L);
                        extend.loadPageContent(extendItem);
                        // Queued only after loadPageContent has returned, so the UI task sees the
                        // page already loaded.
                        App.Companion.runOnUi(new TaskLambda(view, 19));
                        return Unit.INSTANCE;
                    }
                case 3:
                    {
                        AdSql sql = (AdSql) this.first;
                        String source = (String) this.second;
                        AdFilterView filterView = (AdFilterView) this.third;
                        // Both outcomes end in refreshList(); on failure the record's size is
                        // first set to -2 and saved, so the list is redrawn from that stored
                        // value.
                        if (AdRuleCache.INSTANCE.installRules(sql, source)) {
                            filterView.refreshList();
                        } else {
                            sql.setSize(-2);
                            sql.save();
                            filterView.refreshList();
                        }
                        return Unit.INSTANCE;
                    }
                case 4:
                    // kind 4: nothing constructs it; 火狐桥接.callBridge isn't in the tree
                    return Unit.INSTANCE;
                case 5:
                    {
                        Activity activity = (MainActivity) this.first;
                        Serializable serializable = (Serializable) this.second;
                        Bundle bundle = (Bundle) this.third;
                        // runOnUiThread runs the task at once when already on the UI thread;
                        // otherwise it queues it and returns.
                        activity.runOnUiThread(new androidx.media3.common.util.e(activity, 3, serializable, bundle));
                        return Unit.INSTANCE;
                    }
                case 6:
                    {
                        WpDataItem item = (WpDataItem) this.first;
                        BaseTabFragment pageManager = (BaseTabFragment) this.second;
                        MainActivity activity = (MainActivity) this.third;
                        // Given saved data, the tabs are restored from it directly and the launch
                        // intent is not handled.
                        if (item != null) {
                            pageManager.restore(item);
                        } else {
                            activity.handleIntent(activity.getIntent());
                            // Auto-restore is considered only when handling the intent opened no
                            // page.
                            if (pageManager.getPageCount() == 0) {
                                AppSettings enabled = AppSettings.INSTANCE;
                                // reopen the pages left open when the app last closed abnormally
                                if (SetupPrefs.getSetupBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", false)) {
                                    PageState state = pageManager.getState();
                                    if (state != null) {
                                        // The restoring flag is raised for the duration of the
                                        // restore and lowered afterwards; a null state skips both
                                        // steps.
                                        state.restoring = true;
                                    }
                                    WpDataItem lastItem = WpDataItem.Companion.loadCurrentData();
                                    // Restores only when the first group of saved data has
                                    // entries; for example, data holding one empty group is
                                    // skipped.
                                    if (lastItem != null && lastItem.getData().size() > 0
                                            && !((Collection) lastItem.getData().get(0)).isEmpty()) {
                                        pageManager.restore(lastItem);
                                    }
                                    PageState state2 = pageManager.getState();
                                    if (state2 != null) {
                                        state2.restoring = false;
                                    }
                                }
                            }
                        }
                        // Runs on every path, the item != null one included, so the activity never
                        // stays with zero pages.
                        if (pageManager.getPageCount() == 0) {
                            PageFactory.INSTANCE.openPage(new androidx.camera.camera2.adapter.f(pageManager, 28));
                        }
                        return Unit.INSTANCE;
                    }
                default:
                    // Unlike the other modes, which return Unit, this returns whatever loadVideo
                    // returns.
                    return VideoPlayerView.loadVideo((VideoPlayerView) this.first, (String) this.second, (String) this.third);
            }
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown as they are, without wrapping, even though invoke()
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
