/*
 * Single Function1 class that stands for many small callbacks: the constructor stores a payload
 * and a kind, and invoke switches on the kind to cast the payload and the argument to the types
 * that case expects. Most cases act on the payload using the argument, such as a dialog choice,
 * typed text, a picked engine or an activity, and then return Unit. Kind 15 instead returns a file
 * path. Any kind without its own case, such as 27, falls to the default, which finishes the
 * payload as an activity. A payload or argument of the wrong type for the kind ends in a
 * ClassCastException.
 */
package androidx.camera.camera2.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.impl.x;
import androidx.recyclerview.widget.RecyclerView;

import ad.rule.cache.AdRuleStore;
import app.dispatch.ActionCallback;
import app.files.WebDavBookmarkSync;
import app.fragment2.BaseTabFragment;
import app.action2.UrlRouter;
import app.page.search.SearchTipsPage;
import app.settings.AppSettings;
import app.settings.WebDavConfig;
import app.task.TaskLambda;
import app.ui.MultiActionLambda;

import cn.wellalix.page.web.MVueChromeClient;
import cn.wellalix.page.web.WebDialogCallback;
import cn.wellalix.page.web.WebPage;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.ad.AdReg;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.utils.ActivityResultHandler;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.ativitity.QrEvLayoutActivity;
import cn.obsavan.extend.jian.SystemFunction;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard;
import cn.obsavan.extend.studio.mk._theme.menu.QvListView;
import cn.obsavan.extend.studio.mk._theme.nav.QvNav;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.BackupPage;
import cn.obsavan.page.extend.ComposeDialogHost;
import cn.obsavan.page.extend.FvActionHandler;
import cn.obsavan.page.extend.FvAttrView;
import cn.obsavan.page.extend.FvBookmark;
import cn.obsavan.page.extend.NetRuleView;
import cn.obsavan.page.extend.ScriptEditPage;
import cn.obsavan.page.mso.SoQmFragment;
import cn.obsavan.page.web.element_hide.ElementHideView;
import cn.obsavan.page.web.网页搜索通道;
import cn.obsavan.page.extend.SettingsAction;
import cn.obsavan.page.web.webview.MWebKt;
import cn.obsavan.theme.app.Page;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import java.io.InputStream;

import kotlin.Unit;


import top.defaults.colorpicker.ColorPickerView;
import kotlin.text.StringsKt;

public final class f implements kotlin.jvm.functions.Function1 {
    /**
     * Object the chosen case casts and acts on; its type must match what that kind's case expects.
     */
    public final Object payload;
    /**
     * Selects the case in invoke; fixed at construction.
     */
    public final int kind;

    public f(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    /**
     * Builds the kind 16 callback with the config as payload, so a later dialog choice of 0 saves
     * and checks that config.
     */
    public f(BackupPage page, WebDavConfig config) {
        this.kind = 16;
        this.payload = config;
    }

    @Override
    public final Object invoke(Object p1) {
        int i = this.kind;
        Object obj = this.payload;
        switch (i) {
            case 6:
                TaskLambda taskLambda = (TaskLambda) obj;
                // Only choice 0 installs; the task lambda is invoked just then and its result is
                // cast to an InputStream.
                if (((Integer) p1).intValue() == 0) {
                    UrlRouter.installApkStream((InputStream) taskLambda.invoke());
                }

                return Unit.INSTANCE;
            case 7:
                AdRuleStore store = (AdRuleStore) obj;
                AdReg reg = (AdReg) p1;
                reg.setF(store.type);
                store.remove(reg);
                return Unit.INSTANCE;
            case 8:
                SearchTipsPage tipsPage = (SearchTipsPage) obj;
                // With an empty engine list nothing is selected; otherwise the first row's id is
                // chosen, or 0 when that row is null.
                if (tipsPage.getListAEngine().mLv.getList().size() > 0) {
                    ListItem firstItem = tipsPage.getListAEngine().mLv.getItem(0);
                    tipsPage.selectEngine(firstItem != null ? firstItem.getId() : 0, false);
                }

                return Unit.INSTANCE;
            case 9:
                // Only a false argument hides the custom view; true leaves it as it is.
                if (!((Boolean) p1)) ((MVueChromeClient) obj).onHideCustomView();
                return Unit.INSTANCE;
            case 10:
                // An empty post string is passed to load as null, any other as is.
                网页搜索通道 engine = (网页搜索通道) p1;
                ((WebPage) obj).load(engine.getUrl(), "", engine.getPost().isEmpty() ? null : engine.getPost());
                return Unit.INSTANCE;
            case 11:
                String color = (String) p1;
                // A missing leading # is added, so "ff0000" becomes "#ff0000" (7 chars) and
                // "80ff0000" becomes "#80ff0000" (9 chars), the only two lengths let through.
                if (!StringsKt.startsWith(color, "#", false)) {
                    color = "#" + color;
                }

                // Other lengths show a toast; a 7 or 9 char text that Color.parseColor rejects,
                // such as "#gggggg", is swallowed and the picker keeps its colour.
                if (color.length() == 7 || color.length() == 9) {
                    try {
                        ((ColorPickerView) obj).setInitialColor(Color.parseColor(color));
                    } catch (Exception ignored) {
                    }
                } else {
                    App.Companion.toast(App.Companion.getString2(R.string.字体无效));
                }

                return Unit.INSTANCE;
            // The payload is the intent and the argument is the activity that starts it.
            case 12:
                ((AppCompatActivity) p1).startActivity((Intent) obj);
                return Unit.INSTANCE;
            case 13:
                String itemText = (String) p1;
                // Empty text adds nothing; any other text is appended as a new row of type 3.
                if (itemText.length() == 0) {
                    return Unit.INSTANCE;
                } else {
                    ((ElementCard) obj).getMChildView().getListView().add(new EdListItem(3, itemText));
                    return Unit.INSTANCE;
                }
            case 14:
                QvListView listView = (QvListView) obj;
                // A list without an adapter is skipped; otherwise every row is rebound.
                RecyclerView.Adapter listAdapter = listView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            case 15:
                // The only case that returns a value: the given path resolved to an absolute file
                // path by the nav's runner.
                return ((QvNav) obj).getMkv().runner.getFileAbsPath((String) p1);
            case 16:
                WebDavConfig config = (WebDavConfig) obj;
                // On choice 0 the config is saved first, then a sync client built from it checks
                // the connection and reports to SettingsAction.
                if (((Integer) p1).intValue() == 0) {
                    BackupPage.saveWebdavConfig(config);

                    WebDavBookmarkSync sync = new WebDavBookmarkSync(config);
                    sync.verifyConnection(new SettingsAction(sync, 0));
                }

                return Unit.INSTANCE;
            case 17:
                FvBookmark bookmarkPage = (FvBookmark) obj;
                String name = (String) p1;
                // Both empty and whitespace-only names are rejected; for example "  " strips to ""
                // and shows the toast.
                if (name.length() != 0 && name.replaceAll("\\s", "").length() != 0) {
                    Bookmark bookmark = new Bookmark();
                    bookmark.setType(15);
                    bookmark.setCatalog(bookmarkPage.getCurFolderId());
                    bookmark.setName(name);
                    // The type 15 bookmark is saved under the current folder, then that folder is
                    // reloaded so the list shows it.
                    bookmark.save();
                    bookmarkPage.loadFolder(bookmarkPage.getCurFolderId());
                } else {
                    App.Companion.toast(App.Companion.getString2(R.string.名称不可为空));
                }

                return Unit.INSTANCE;
            case 18:
                NetRuleView ruleView = (NetRuleView) obj;
                String rule = (String) p1;
                ruleView.getTtRule().setText(rule);
                return Unit.INSTANCE;
            case 19:
                // Only choice 0 applies the row's id as the theme.
                if (((Integer) p1).intValue() == 0) {
                    AppSettings.setTheme(((ListItem) obj).getId());
                }
                return Unit.INSTANCE;
            case 20:
                String input = (String) p1;
                // The script panel's onCall hands over a page route or address, as the fv script
                // pages did with loadUrl.
                ((ComposeDialogHost) obj).loadUrl(input);
                return Unit.INSTANCE;
            case 21:
                ScriptEditPage controller = (ScriptEditPage) obj;
                switch (((Integer) p1).intValue()) {
                    case 0:

                        DialogUtils2.showInputDialog("导入脚本", "粘贴脚本内容到此处", "", 1, new x(controller, 26));
                        break;
                    case 1:

                        ActionCallback callback = new ActionCallback(controller, 24);

                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("text/*");

                        // The picker runs only if a result launcher could be registered; with a
                        // null launcher the request is dropped without notice.
                        ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback(new ActivityResultHandler(intent, callback, 0));

                        if (launcher != null) {
                            launcher.launch(intent);
                        }
                        break;
                    case 2:
                        DialogUtils2.showInputDialog("网络文件", "输入脚本的文件地址", "", 1, new FvActionHandler(controller, 3)::invoke);
                }
                return Unit.INSTANCE;
            case 22:
                FvAttrView attrView = (FvAttrView) obj;
                AppCompatActivity activity = (AppCompatActivity) p1;
                // The layout is inflated with the activity as context and no parent, then handed
                // with its callback to the current activity.
                View view = View.inflate(activity, R.layout.fv_shezhi_delcache, null);
                WebDialogCallback dialogCallback = new WebDialogCallback(view, attrView, 4);
                App.Companion.withActivity(new MultiActionLambda(view, dialogCallback, 14));
                return Unit.INSTANCE;
            case 23:
                SoQmFragment fragment = (SoQmFragment) obj;
                Integer position = (Integer) p1;
                // The fragment's load callback is optional; when it is unset the position is
                // dropped.
                kotlin.jvm.functions.Function1 loadCallback = fragment.getLoadCallback();
                if (loadCallback != null) {
                    loadCallback.invoke(position);
                }
                return Unit.INSTANCE;
            case 24:
                ((ElementHideView) obj).getTtElement().setText((String) p1);
                return Unit.INSTANCE;
            case 25:
                MWebKt.bindMainActivityCallback((MWebKt) obj, (AppCompatActivity) p1);
                return Unit.INSTANCE;
            case 26:
                EdListView edListView = (EdListView) obj;
                RecyclerView.Adapter edAdapter = edListView.getAdapter();
                if (edAdapter != null) {
                    edAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            case 28:
                ((BaseTabFragment) obj).openPage((Page) p1, true, false);
                return Unit.INSTANCE;
            // Any kind without its own case, such as 0 to 5, 27 or anything above 28, lands here
            // and closes the payload activity.
            default:
                ((QrEvLayoutActivity) obj).finish();
                return Unit.INSTANCE;
        }
    }
}
