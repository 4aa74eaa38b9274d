package app.ui;


import functions.Action;
import functions.ValueCallback2;
import app.page.search.SearchTipsPage;

import cn.wellalix.page.web.MVueChromeClient;
import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.wellalix.page.web.c.WebScriptPutState;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.YiChangTiShiBMD;
import cn.obsavan.page.QmPage;
import cn.obsavan.page.extend.FavoritePage;
import cn.obsavan.page.extend.FvExtend;
import cn.obsavan.page.extend.PrivateSpacePage;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.web.WebUtils;
import cn.nr19.jian_view.view.JianEditView;
import cn.nr19.jian_view.view.JianListView;
import cn.nr19.jian_view.view.JianScrollView;

import java.util.List;

import kotlin.Unit;

import org.litepal.LitePal;

/**
 * Runs one of several callback bodies, chosen by {@code kind}, against the captured target.
 */
public final class SwitchCallable implements Action {

    /**
     * Any kind without a branch, negative ones included, falls to the default branch, which
     * returns null.
     */
    public final int kind;
    public final Object target;

    /**
     * The target must have the type the branch for this kind casts to. A mismatch is not caught
     * here; it throws ClassCastException only when invoke() runs.
     */
    public SwitchCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Most branches return Unit.INSTANCE or pass on the delegate's result. The default branch
     * returns null.
     */
    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0:
                    ItemListDialog target = (ItemListDialog) this.target;
                    // This blocks the calling thread for 50 ms before the list rebuild is
                    // scheduled. An interrupt throws InterruptedException through the catch below,
                    // and the activity callback is then never scheduled.
                    Thread.sleep(50);
                    App.Companion companion = App.Companion;
                    // The kind-0 consumer rebuilds this dialog's list from the tab manager's pages
                    // once withActivity hands it a fragment.
                    SwitchConsumer consumer = new SwitchConsumer(target, 0);
                    // The getClass() call is a null check: a null companion throws
                    // NullPointerException here.
                    companion.getClass();
                    companion.withActivity(new WrappedCallbackFunction(consumer, 2));
                    return Unit.INSTANCE;
                // Kinds 1 to 11, 24, 25, 27, 28 and the old default branch were camera, Compose and ktor
                // library lambdas calling members no release has; they are mended out, and any other
                // kind now returns null.
                case 12:
                    JianEditView jianEditView = (JianEditView) this.target;
                    return Unit.INSTANCE; // kind 12: nothing constructs it; JianEditView.invokeCallback isn't in the tree
                case 13:
                    JianListView jianListView = (JianListView) this.target;
                    return Unit.INSTANCE; // kind 13: nothing constructs it; JianListView.invokeCallback isn't in the tree
                case 14:
                    JianScrollView jianScrollView = (JianScrollView) this.target;
                    return Unit.INSTANCE; // kind 14: nothing constructs it; JianScrollView.invokeCallback isn't in the tree
                case 15:
                    SearchTipsPage searchTipsPage = (SearchTipsPage) this.target;
                    // The engine is reset before the activity callback is queued, so that callback
                    // never sees the engine's earlier state.
                    searchTipsPage.getListAEngine().reloadExtensions();
                    App.Companion.withActivity(new androidx.camera.camera2.adapter.f(searchTipsPage, 8));
                    return Unit.INSTANCE;
                case 16:
                    MVueChromeClient mVueChromeClient = (MVueChromeClient) this.target;
                    return Unit.INSTANCE; // kind 16: nothing constructs it; MVueChromeClient.applyHeadColorAsync isn't in the tree
                case 17:
                    androidx.camera.camera2.adapter.g adapterCallback = (androidx.camera.camera2.adapter.g) this.target;
                    adapterCallback.invoke(1);
                    return Unit.INSTANCE;
                case 18:
                    FavoritePage favoritePage = (FavoritePage) this.target;
                    Action<Unit> onOpenPageListener = favoritePage.getOnOpenPageListener();
                    // The listener is optional. When it is null, this branch does nothing and
                    // still returns Unit.
                    if (onOpenPageListener != null) {
                        onOpenPageListener.invoke();
                    }
                    return Unit.INSTANCE;
                case 19:
                    FvExtend target2 = (FvExtend) this.target;
                    target2.refreshPages();
                    return Unit.INSTANCE;
                case 20:
                    PrivateSpacePage target3 = (PrivateSpacePage) this.target;
                    target3.loadSettings();
                    return Unit.INSTANCE;
                case 21:
                    ListView listView = (ListView) this.target;
                    // The list is cleared first so that reloading does not append duplicates of
                    // the rows already shown.
                    listView.clearList();
                    List<YiChangTiShiBMD> all = LitePal.findAll(YiChangTiShiBMD.class);
                    // This throws NullPointerException if the query result is null. An empty
                    // result just leaves the list empty.
                    all.getClass();
                    for (YiChangTiShiBMD yiChangTiShiBMD : all) {
                        // The row id is narrowed from long to int, so ids above Integer.MAX_VALUE
                        // wrap. Each row shows its host url as the label.
                        listView.addItem(new ListItem((int) yiChangTiShiBMD.getId(), yiChangTiShiBMD.getHosturl(), null));
                    }
                    return Unit.INSTANCE;
                case 22:
                    WebScriptPutState webScriptPutState = (WebScriptPutState) this.target;
                    return Unit.INSTANCE; // kind 22: nothing constructs it; WebUtils.applyScriptState isn't in the tree
                case 23:
                    ValueCallback2 valueCallback2 = (ValueCallback2) this.target;
                    return Unit.INSTANCE; // kind 23: nothing constructs it; WebUtils.applyValueCallback isn't in the tree
                case 26:
                    QmPage qmPage = (QmPage) this.target;
                    return Unit.INSTANCE; // kind 26: nothing constructs it; QmPage.loadMkLayout isn't in the tree
                default:
                    return null;
            }
        } catch (Throwable th) {
            // Checked exceptions such as InterruptedException escape invoke() undeclared and
            // unwrapped, so callers see the original throwable type.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and does nothing at runtime. The RuntimeException return type is
        // never produced; it only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
