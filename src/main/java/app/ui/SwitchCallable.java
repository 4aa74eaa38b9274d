package app.ui;

import androidx.activity.ComponentActivity;
import androidx.camera.camera2.adapter.SessionConfigAdapter;
import androidx.camera.camera2.compat.workaround.UseTorchAsFlashImpl;
import androidx.camera.camera2.impl.UseCaseCameraImpl;
import androidx.camera.camera2.pipe.compat.Camera2DeviceCache;
import androidx.compose.animation.core.Transition;
import androidx.compose.foundation.AbstractClickableNode;
import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.LongPressTextDragObserverKt;
import androidx.compose.foundation.text.TextDragObserver;
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest;
import androidx.compose.foundation.text.modifiers.SelectionController;
import androidx.compose.foundation.text.modifiers.TextAnnotatedStringNode;
import androidx.compose.foundation.text.selection.SelectionRegistrar;
import androidx.compose.runtime.snapshots.SnapshotStateObserver;

import functions.Action;
import app.functions.BiAction;
import functions.ValueCallback2;
import app.http.DispositionHeader;
import app.http.HeaderValues;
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

import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;

import org.litepal.LitePal;

/**
 * Runs one of several callback bodies, chosen by {@code kind}, against the captured target.
 */
public final class SwitchCallable implements Action {

    /**
     * Any kind other than 0 to 28, negative ones included, falls to the default branch, so a bad
     * kind shows up as a ClassCastException there.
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
     * Most branches return Unit.INSTANCE or pass on the delegate's result. Kind 28 returns a set,
     * and the default branch can return null.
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
                case 1:
                    ComponentActivity componentActivity = (ComponentActivity) this.target;
                    return ComponentActivity.g(componentActivity);
                case 2:
                    SessionConfigAdapter sessionConfigAdapter = (SessionConfigAdapter) this.target;
                    return SessionConfigAdapter.a(sessionConfigAdapter);
                case 3:
                    UseTorchAsFlashImpl useTorchAsFlashImpl = (UseTorchAsFlashImpl) this.target;
                    return UseTorchAsFlashImpl.a(useTorchAsFlashImpl);
                case 4:
                    UseCaseCameraImpl useCaseCameraImpl = (UseCaseCameraImpl) this.target;
                    return UseCaseCameraImpl.c(useCaseCameraImpl);
                case 5:
                    Camera2DeviceCache camera2DeviceCache = (Camera2DeviceCache) this.target;
                    return Camera2DeviceCache.b(camera2DeviceCache);
                case 6:
                    Transition transition = (Transition) this.target;
                    return Transition.d(transition);
                case 7:
                    AbstractClickableNode abstractClickableNode = (AbstractClickableNode) this.target;
                    return AbstractClickableNode.b(abstractClickableNode);
                case 8:
                    SelectionRegistrar selectionRegistrar = (SelectionRegistrar) this.target;
                    return BasicTextKt.b(selectionRegistrar);
                case 9:
                    TextDragObserver textDragObserver = (TextDragObserver) this.target;
                    return LongPressTextDragObserverKt.d(textDragObserver);
                case 10:
                    LegacyTextInputMethodRequest legacyTextInputMethodRequest = (LegacyTextInputMethodRequest) this.target;
                    return LegacyTextInputMethodRequest.a(legacyTextInputMethodRequest);
                case 11:
                    SnapshotStateObserver snapshotStateObserver = (SnapshotStateObserver) this.target;
                    return SnapshotStateObserver.a(snapshotStateObserver);
                case 12:
                    JianEditView jianEditView = (JianEditView) this.target;
                    return JianEditView.invokeCallback(jianEditView);
                case 13:
                    JianListView jianListView = (JianListView) this.target;
                    return JianListView.invokeCallback(jianListView);
                case 14:
                    JianScrollView jianScrollView = (JianScrollView) this.target;
                    return JianScrollView.invokeCallback(jianScrollView);
                case 15:
                    SearchTipsPage searchTipsPage = (SearchTipsPage) this.target;
                    // The engine is reset before the activity callback is queued, so that callback
                    // never sees the engine's earlier state.
                    searchTipsPage.getListAEngine().reset();
                    App.Companion companion2 = App.Companion;
                    companion2.withActivity(new androidx.camera.camera2.adapter.f(searchTipsPage, 8));
                    return Unit.INSTANCE;
                case 16:
                    MVueChromeClient mVueChromeClient = (MVueChromeClient) this.target;
                    return MVueChromeClient.applyHeadColorAsync(mVueChromeClient);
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
                        listView.addItem(new ListItem((int) yiChangTiShiBMD.getId(), yiChangTiShiBMD.getHosturl(), null, 4, null));
                    }
                    return Unit.INSTANCE;
                case 22:
                    WebScriptPutState webScriptPutState = (WebScriptPutState) this.target;
                    return WebUtils.applyScriptState(webScriptPutState);
                case 23:
                    ValueCallback2 valueCallback2 = (ValueCallback2) this.target;
                    return WebUtils.applyValueCallback(valueCallback2);
                case 24:
                    SelectionController selectionController = (SelectionController) this.target;
                    return SelectionController.b(selectionController);
                case 25:
                    TextAnnotatedStringNode textAnnotatedStringNode = (TextAnnotatedStringNode) this.target;
                    return TextAnnotatedStringNode.c(textAnnotatedStringNode);
                case 26:
                    QmPage qmPage = (QmPage) this.target;
                    return QmPage.loadMkLayout(qmPage);
                case 27:
                    io.ktor.utils.io.b_2 channel = (io.ktor.utils.io.b_2) this.target;
                    return channel;
                case 28:
                    io.ktor.http.cio.a_2 headerMap = (io.ktor.http.cio.a_2) this.target;
                    io.ktor.http.cio.f headerData = headerMap.c;
                    // Insertion order is kept and duplicates are dropped. Names from headerData.b
                    // come first, and an indexed name equal to one already present is not added
                    // again.
                    LinkedHashSet linkedHashSet = new LinkedHashSet(headerData.b);
                    kotlin.sequences.i_2 iterator = kotlin.sequences.l_2.a((BiAction) headerData.d_3.b().a);
                    while (iterator.hasNext()) {
                        linkedHashSet.add(headerData.c(((Number) iterator.next()).intValue()).toString());
                    }
                    return linkedHashSet;
                default:
                    io.ktor.http.cio.a_2 headers = ((io.ktor.http.content.f) this.target).b;
                    List<String> list = HeaderValues.defaults;
                    DispositionHeader disposition = null;
                    // A missing Content-Disposition header yields null rather than an empty
                    // disposition. Only a present value is parsed.
                    String str = headers.get("Content-Disposition");
                    if (str != null) {
                        int i = DispositionHeader.FLAGS;
                        disposition = DispositionHeader.Parser.parse(str);
                    }
                    return disposition;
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
