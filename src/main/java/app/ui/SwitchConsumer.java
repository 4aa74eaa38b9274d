/*
 * Dispatches a single-argument callback to one of many unrelated handlers, picked by the kind
 * fixed at construction. invoke casts the captured target and the incoming value to the types that
 * kind expects and then acts on them, so each caller must pair a kind with a matching target and
 * value, or the cast throws a ClassCastException. Most branches return Unit.INSTANCE, kind 8
 * returns false, kind 23 passes on the result of copyPlayUrl, and a kind with no branch returns
 * null. Any throwable from a branch, checked ones included, leaves through sneakyThrow unchanged.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import ad.rule.cache.AdRuleParser;
import ad.rule.cache.AdRuleStore;

import app.compat.CompatFns;
import app.dispatch.ActionCallback;
import app.dispatch.DispatchFunction;
import app.editor.MkItemView;
import app.editor.condition.NodeSwipeView;
import app.fragment2.BaseTabFragment;
import app.fragment2.PageFragment;
import functions.ValueCallback2;
import app.jian.SetupItemBuilder;
import app.page.action.DispatchInvoker;
import app.page.fragment.TabPagerFragment;
import permission.PermissionRequest2;
import app.player.PlayerView;
import app.task.ActionTask;
import app.text.ErrorLogger;
import app.util.TextUtils2;

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.PasswordCallback;
import cn.obsavan.apps.PrivateSpace;
import cn.obsavan.apps.sql.SearchHistorySql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.DialogUtils;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par;
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView;
import cn.obsavan.extend.studio.mk._layout.drawer.DrawerPanel;
import cn.obsavan.factory.BackupManager;
import cn.obsavan.factory.ExtDownloadTask;
import cn.obsavan.factory.VersionFactory;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.web.WebUtils;
import cn.obsavan.theme.app.Page;
import cn.obsavan.theme.def.so1.FpSoADataTipsView;
import cn.nr19.jian.token.E2Node;
import cn.nr19.jian.token.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Unit;

import org.litepal.LitePal;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Runs one of several one-argument callback bodies, chosen by {@code kind}, against the captured target.
 */
public final class SwitchConsumer implements ValueCallback2 {

    public final int kind;
    /**
     * Holds the object the chosen branch works on, and is cast per kind; for example, kind 17
     * needs a PlayerView and kind 15 needs a File.
     */
    public final Object target;

    /**
     * The target comes first and the kind second; SwitchCallable kind 0 builds this with an
     * ItemListDialog and kind 0.
     */
    public SwitchConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The value is the callback argument, and its expected type also depends on kind; for example,
     * an Integer for kinds 7, 16, 17, 23, 24 and 26, and a String for kinds 8, 9, 11, 25, 27 and
     * 28.
     */
    @Override
    public final Object invoke(Object value) {
        try {
            switch (kind) {
                // Rebuilds the dialog's list from the open tabs, then passes the dialog and the
                // current tab index to ViewActionLambda kind 0 through withActivity.
                case 0:
                    ItemListDialog target = (ItemListDialog) this.target;
                    BaseTabFragment baseTabFragment = (BaseTabFragment) value;
                    baseTabFragment.getClass();
                    ListView list = target.getMList();
                    // The list is cleared first, so each call shows only the tabs present at that
                    // moment, with no leftover rows.
                    list.clearList();
                    try {
                        ReentrantReadWriteLock.WriteLock writeLock;
                        TabPagerFragment tabManager = baseTabFragment.getTabManager();
                        // The write lock keeps the fragment list from changing while it is walked;
                        // when there is no tab manager or no lock, the loop runs without one.
                        if (tabManager != null && (writeLock = tabManager.writeLock) != null) {
                            writeLock.lock();
                        }
                        TabPagerFragment tabManager2 = baseTabFragment.getTabManager();
                        ArrayList<PageFragment> fragments = tabManager2 != null ? tabManager2.fragments : null;
                        fragments.getClass();
                        for (PageFragment pageFragment : fragments) {
                            ListView list2 = target.getMList();
                            Page currentPage = pageFragment.getCurrentPage();
                            // A fragment with no current page adds no row, so the list can hold
                            // fewer rows than there are fragments.
                            if (currentPage != null) {
                                list2.addItem(ItemListDialog.createListItem(currentPage));
                            }
                        }
                    } finally {
                        // Unlocking in finally releases the lock even when the loop throws; the
                        // tab manager is fetched again here and unlocked only if it and its lock
                        // are present.
                        ReentrantReadWriteLock.WriteLock writeLock2;
                        TabPagerFragment tabManager4 = baseTabFragment.getTabManager();
                        if (tabManager4 != null && (writeLock2 = tabManager4.writeLock) != null) {
                            writeLock2.unlock();
                        }
                    }
                    TabPagerFragment tabManager3 = baseTabFragment.getTabManager();
                    // Falls back to index 0 when the fragment has no tab manager.
                    int currentIndex = tabManager3 != null ? tabManager3.getCurrentIndex() : 0;
                    App.Companion companion = App.Companion;
                    ViewActionLambda viewActionLambda = new ViewActionLambda(target, currentIndex, 0);
                    companion.withActivity(viewActionLambda);
                    return Unit.INSTANCE;
                // Kinds 1 to 6, 14, 18 to 21 and the old default branch were camera, Compose, ktor, coroutine
                // and serialization library lambdas calling members no release has; they are mended out,
                // and any other kind now returns null.
                case 7:
                    FpSoADataTipsView fpSoADataTipsView = (FpSoADataTipsView) this.target;
                    int intValue = ((Integer) value).intValue();
                    int i = FpSoADataTipsView.DEFAULT_FLAG;
                    // Only an argument of 0 deletes every saved search history row and clears the
                    // tag list; any other value does nothing.
                    if (intValue == 0) {
                        LitePal.deleteAll(SearchHistorySql.class);
                        fpSoADataTipsView.getTagListView().clear();
                    }
                    return Unit.INSTANCE;
                case 8:
                    AdRuleStore adRuleStore = (AdRuleStore) this.target;
                    String str = (String) value;
                    str.getClass();
                    // The parser reports to a callback built from the store with kind 7. This
                    // branch returns false instead of Unit.INSTANCE.
                    androidx.camera.camera2.adapter.f ruleCallback = new androidx.camera.camera2.adapter.f(adRuleStore, 7);
                    AdRuleParser.parseLine(str, ruleCallback);
                    return false;
                case 9:
                    SwitchCallable target2 = (SwitchCallable) this.target;
                    String password = (String) value;
                    password.getClass();
                    // The entered text goes through trim before checking. A wrong password only
                    // shows a toast. A correct one opens a second input whose result goes to
                    // ActionCallback kind 12 on the captured SwitchCallable.
                    if (!PrivateSpace.checkPassword(StringsKt.trim(password).toString())) {
                        App.Companion companion2 = App.Companion;
                        companion2.toastRes(R.string.密码错误);
                        return Unit.INSTANCE;
                    }
                    App.Companion companion3 = App.Companion;
                    String newPasswordTitle = companion3.getString2(R.string.请输入新密码);
                    String passwordHint = companion3.getString2(R.string.隐藏密码须为4到8位数字);
                    ActionCallback actionCallback = new ActionCallback(target2, 12);
                    DialogUtils2.showMultiLineInput(newPasswordTitle, passwordHint, actionCallback);
                    return Unit.INSTANCE;
                case 10:
                    DrawerPanel drawerPanel = (DrawerPanel) this.target;
                    SetupItemBuilder setupItemBuilder = (SetupItemBuilder) value;
                    setupItemBuilder.getClass();
                    // Adds a multi-tag item with three options, then a seek bar from 0 to 100 that
                    // starts at 45.
                    setupItemBuilder.addMultiTagItem("显示位置", "左", "左", "右");
                    setupItemBuilder.addSeekBarItem("抽屉宽度", 0, 100, 45, "抽屉宽度", "");
                    // Each of the two view names gets a link item whose handler is
                    // DispatchFunction kind 8, holding the panel, the builder and that name.
                    Iterator it = CollectionsKt.listOf(new String[]{"抽屉视图", "主视图"}).iterator();
                    while (it.hasNext()) {
                        String entryName = (String) it.next();
                        DispatchFunction dispatchFunction2 = new DispatchFunction(drawerPanel, 8, setupItemBuilder, entryName);
                        setupItemBuilder.addLinkItem(entryName, "", (kotlin.jvm.functions.Function1) dispatchFunction2);
                    }
                    return Unit.INSTANCE;
                case 11:
                    BackupManager backupManager = (BackupManager) this.target;
                    String backupName = (String) value;
                    backupName.getClass();
                    int length = backupName.length();
                    // An empty name shows a toast and starts nothing; any other outcome of this
                    // check builds an ActionTask of kind 17 for the backup manager.
                    if (length == 0 || TextUtils2.countMatches(" ", backupName.replaceAll("\\s", ""), "") == 0) {
                        App.Companion companion4 = App.Companion;
                        companion4.toast(companion4.getString2(R.string.名称不可为空));
                    } else {
                        ActionTask actionTask = new ActionTask(backupManager, backupName, 17);
                        // On Android 10 (API 29) and above, the task runs at once; on older
                        // versions, it is handed to a PermissionRequest2 for external storage
                        // writes and runs through a PasswordCallback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            actionTask.invoke();
                        } else {
                            new PermissionRequest2(new PasswordCallback(1, actionTask::invoke), "android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                    }
                    return Unit.INSTANCE;
                case 12:
                    VersionFactory versionFactory = (VersionFactory) this.target;
                    List extItems = (List) value;
                    extItems.getClass();
                    // An empty selection returns at once, with no toast and no download.
                    if (extItems.isEmpty()) {
                        return Unit.INSTANCE;
                    }
                    App.Companion companion5 = App.Companion;
                    // One item shows its own name in the toast, while two or more show the count;
                    // for example, 3 items give a toast containing 3. In both cases,
                    // ExtDownloadTask then runs on the secondary thread with all items and the
                    // factory.
                    if (extItems.size() == 1) {
                        companion5.toast(ErrorLogger.concat("正在更新「", ((DialogUtils.ExtItem) extItems.get(0)).getName(), "」…"));
                    } else {
                        companion5.toast(CompatFns.concatInt(extItems.size(), "正在更新 ", " 个扩展…"));
                    }
                    companion5.runOnSecondaryThread(new ExtDownloadTask(extItems, versionFactory));
                    return Unit.INSTANCE;
                case 13:
                    Intent intent = (Intent) this.target;
                    return Unit.INSTANCE; // kind 13: nothing constructs it; WebUtils.handleExternalIntent isn't in the tree
                case 15:
                    File file = (File) this.target;
                    String str5 = (String) value;
                    int i2 = MainActivity.initialIndex;
                    // Deletes the captured file whatever string arrives.
                    file.delete();
                    return Unit.INSTANCE;
                case 16:
                    ExtendStudio extendStudio = (ExtendStudio) this.target;
                    extendStudio.applyThemeOnClick((Integer) value); return Unit.INSTANCE;
                case 17:
                    PlayerView playerView = (PlayerView) this.target;
                    playerView.selectTrack(1, ((Integer) value).intValue());
                    return Unit.INSTANCE;
                case 22:
                    DispatchInvoker invoker = (DispatchInvoker) this.target;
                    // True runs the captured invoker; false only shows a toast from a string
                    // resource.
                    if (((Boolean) value).booleanValue()) {
                        invoker.invoke();
                    } else {
                        App.Companion.toastRes(R.string.需要相机权限才能扫码);
                    }
                    return Unit.INSTANCE;
                case 23:
                    VideoPlayerView videoPlayerView = (VideoPlayerView) this.target;
                    // Returns the result of copyPlayUrl as is, instead of Unit.INSTANCE.
                    return VideoPlayerView.copyPlayUrl(((Integer) value).intValue(), videoPlayerView);
                case 24:
                    NodeSwipeView nodeSwipeView = (NodeSwipeView) this.target;
                    int option = ((Integer) value).intValue();
                    // Values 0, 1 and 2 map to move up, move down and insert. Any other
                    // value, or a null listener, does nothing.
                    if (option != 0) {
                        if (option != 1) {
                            if (option == 2) {
                                NodeSwipeView.ItemClickListener itemClickListener = nodeSwipeView.itemClickListener;
                                if (itemClickListener != null) {
                                    itemClickListener.onInsert();
                                }
                            }
                        } else {
                            NodeSwipeView.ItemClickListener itemClickListener2 = nodeSwipeView.itemClickListener;
                            if (itemClickListener2 != null) {
                                itemClickListener2.onMoveDown();
                            }
                        }
                    } else {
                        NodeSwipeView.ItemClickListener itemClickListener3 = nodeSwipeView.itemClickListener;
                        if (itemClickListener3 != null) {
                            itemClickListener3.onMoveUp();
                        }
                    }
                    // Every path, including an unknown option, returns Unit.INSTANCE.
                    return Unit.INSTANCE;
                case 25:
                    Node node = (Node) this.target;
                    String varName = (String) value;
                    int i3 = JianNodeDataView.DEFAULT_INDEX;
                    varName.getClass();
                    // The node must be an ExJ2Par, or the cast throws.
                    ExJ2Par exJ2Par = (ExJ2Par) node;
                    // Replaces the last entry of the node's vars with the given name, so vars must
                    // be non-empty; for example, vars [a, b] with "c" become [a, c].
                    exJ2Par.getVars().set(exJ2Par.getVars().size() - 1, varName);
                    return Unit.INSTANCE;
                case 26:
                    MkVarElementToolsView mkVarElementToolsView = (MkVarElementToolsView) this.target;
                    MkVarElementToolsView.Companion.applyTypeChange(((Integer) value).intValue(), mkVarElementToolsView); return Unit.INSTANCE;
                case 27:
                    ListView listView = (ListView) this.target;
                    String itemName = (String) value;
                    itemName.getClass();
                    // An empty name is ignored.
                    if (itemName.length() > 0) {
                        // The new item goes at index size minus 1, just before the current last
                        // item; for example, a list of 3 gets it at index 2, and the old last item
                        // moves to index 3.
                        int size = listView.getList().size() - 1;
                        ListItem listItem = new ListItem(itemName);
                        listView.getList().add(size, listItem);
                        listView.re();
                    }
                    return Unit.INSTANCE;
                case 28:
                    MkItemView mkItemView = (MkItemView) this.target;
                    String code = (String) value;
                    code.getClass();
                    // Wraps the code text in an E2Node and sets it on the item view, replacing
                    // whatever code it held before.
                    mkItemView.setCode(new E2Node(code));
                    return Unit.INSTANCE;
                // Any kind without a branch, such as 1 or a negative value, returns null.
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            // The throwable is rethrown as is, not wrapped, so callers see its original type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked exceptions pass without being
        // declared; the RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }
}
