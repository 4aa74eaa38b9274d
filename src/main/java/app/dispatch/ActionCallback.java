/*
 * Adapts many one-argument callbacks to a single ValueCallback2 class: each instance pairs a
 * target object with an integer kind, and invoke casts both the target and its argument by that
 * kind and runs the matching branch. The branches dismiss a sheet, refresh lists, show dialogs,
 * add rows to layout and menu editors, act on bookmark menu choices, and delete downloads, history
 * and ad rules. Others import script and filter files or set a picker colour. Some branches build
 * further ActionCallback instances, so one callback chains into another: the add-bookmark choice
 * of kind 19 hands kind 18 to the bookmark dialog, and kind 22 passes kind 9 to withActivity.
 * Every branch except kinds 13 and 27 returns Unit.
 */
package app.dispatch;

import app.ui.BottomMenuFragment;

import app.ui.SwitchCallable;

import app.ui.SwitchCallback;

import app.action2.UrlRouter;

import app.fragment.ButtonDialogFragment;

import app.fragment2.BaseTabFragment;

import app.text.ErrorLogger;

import app.action.ActionInvoker;

import engine.MDownloaderFactory;

import permission.PermissionRequest2;

import app.providers.ProviderInvoker;

import ad.rule.cache.AdRuleCache;

import ad.rule.cache.AdRuleStore;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.adapter.i_2;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.wellalix.page.web.WebPage;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.PasswordCallback;
import cn.obsavan.apps.PrivateSpace;
import cn.obsavan.apps.luyou.ad.AdReg;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.HistorySql;
import cn.obsavan.apps.utils.BookmarkUtils;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ActivityResultHandler;
import cn.obsavan.extend.JianRunLei;
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor;
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard;
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.AdFilterPage;
import cn.obsavan.page.extend.AdFilterView;
import cn.obsavan.page.extend.FavoritePage;
import cn.obsavan.page.extend.FvActionInvoker;
import cn.obsavan.page.extend.FvBookmark;
import cn.obsavan.page.extend.HistoryListView;
import cn.obsavan.page.extend.NetRuleView;
import cn.obsavan.page.extend.ScriptEditPage;
import cn.obsavan.page.extend.WebResListView;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.nr19.jian.object.EON;
import cn.nr19.jian.token.E2Node;
import cn.nr19.jian_view.view.FloatBtn;
import cn.nr19.u.view.list.f.FListView;
import cn.nr19.u.view.list.list_ed.EdListItem;

import com.blankj.utilcode.util.ToastUtils;

import kotlin.Unit;
import kotlin.text.Regex;

import org.litepal.LitePal;
import org.mozilla.geckoview.WebExtension;

import top.defaults.colorpicker.ColorPickerView;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.StringUtils;

/**
 * Routes one callback to the handler chosen by kind. The target and the argument are cast
 * to the types that kind expects, so a mismatched pair throws ClassCastException. Any kind without
 * a branch of its own returns Unit.
 */
public final class ActionCallback implements functions.ValueCallback2 {
    /**
     * Picks the branch in invoke. Only values that have a case do anything beyond returning Unit.
     */
    public final int kind;
    /**
     * The object a branch acts on. Its required type depends on kind, such as FListView for 9 or
     * FvBookmark for 18.
     */
    public final Object target;

    /**
     * The target comes first and the kind second, the reverse of the field order.
     */
    public ActionCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        // The argument obj depends on the kind. For kinds 19, 20, 22 and 23 it is an Integer menu
        // choice. For 24 and 25 it is an Intent from a picker result, and for several others it is
        // a String.
        switch (this.kind) {
            case 1: {
                BottomMenuFragment sheet = (BottomMenuFragment) this.target;
                sheet.dismiss();
                return Unit.INSTANCE;
            }
            // Kind 8 stood for a lifecycle library lambda (Transformations.switchMap) that no release
            // of that library has; it is mended out.
            case 9: {
                FListView view = (FListView) this.target;
                // Notifying a full data change makes every row rebind. Kind 22 queues this branch
                // after it empties the history list.
                RecyclerView.Adapter adapter = view.getNAdapter();
                adapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            }
            case 10:
                WebPage.setupView((WebPage) this.target, (AppCompatActivity) obj);
                return Unit.INSTANCE;
            case 11: {
                DialogFragment fragment = (ButtonDialogFragment) this.target;
                FragmentActivity activity = (AppCompatActivity) obj;
                // The dialog is shown with an empty tag on the activity's support fragment
                // manager.
                fragment.show(activity.getSupportFragmentManager(), "");
                return Unit.INSTANCE;
            }
            case 12: {
                SwitchCallable callable = (SwitchCallable) this.target;
                String password = (String) obj;
                // Leading and trailing whitespace is removed first, so " 1234 " is checked and
                // stored as "1234".
                String trim = StringsKt.trim(password).toString();
                // The check runs on the result of trim, not on the raw input. Anything but 4 to 8
                // digits, such as "123" or "12a4", shows a toast and stops before the confirm
                // dialog.
                if (!new Regex("^\\d{4,8}$").matches(trim)) {
                    App.Companion.toastRes(R.string.隐藏密码须为4到8位数字);
                    return Unit.INSTANCE;
                }
                App.Companion companion = App.Companion;
                // The trimmed password, not the raw text, is handed to the SwitchCallback of kind
                // 12 together with the callable, and that callback receives the confirm dialog's
                // result.
                DialogUtils2.showMultiLineInput(companion.getString2(R.string.确认隐藏密码), companion.getString2(R.string.隐藏密码须为4到8位数字), new SwitchCallback(trim, callable, 12));
                return Unit.INSTANCE;
            }
            case 13:
                // Returns whatever runCreateFloatBtn returns instead of Unit.
                return JianRunLei.runCreateFloatBtn((FloatBtn) this.target, (BaseTabFragment) obj);
            case 14:
                // kind 14: nothing constructs it; MKV isn't in the tree
                return Unit.INSTANCE;
            case 15: {
                ScrollLayoutEditor editor = (ScrollLayoutEditor) this.target;
                String text = (String) obj;
                // Each call appends one row of type 3 holding the text. There is no empty check
                // here, unlike kind 16.
                editor.getMChildView().getListView().add(new EdListItem(3, text));
                return Unit.INSTANCE;
            }
            case 16: {
                SearchInputCard editor = (SearchInputCard) this.target;
                String text = (String) obj;
                // Only a zero-length string is skipped. A string of spaces is not empty and is
                // added as a row.
                if (text.length() == 0) {
                    return Unit.INSTANCE;
                }
                editor.getMBtnVf().getListView().add(new EdListItem(3, text));
                return Unit.INSTANCE;
            }
            case 17: {
                ThemeMenuView editor = (ThemeMenuView) this.target;
                ListItem source = (ListItem) obj;
                // Builds one menu entry as an EON with a title and an icon, plus up to three
                // optional action nodes.
                EON eon = new EON();
                Object keyData = source.getData("文案键");
                String title = null;
                // a non-empty text key is preferred over the item name
                if (keyData instanceof String) {
                    String key = (String) keyData;
                    if (key.length() > 0) {
                        title = key;
                    }
                    // Reached when the key is an empty string, so "" falls back to the item name
                    // just as a non-string key does.
                    if (title == null) {
                        title = source.getName();
                    }
                } else {
                    title = source.getName();
                }
                eon.put("标题", title);
                // The icon is stored as returned, without a null check.
                eon.put("图标", source.getImg());
                Object click = source.getData("点击");
                // Only a String value is wrapped in an E2Node. Null or any other type leaves the
                // key out of the entry.
                if (click != null && click instanceof String) {
                    eon.put("点击", new E2Node((String) click));
                }
                Object longPress = source.getData("长按");
                // Follows the same rule as the click action: a non-string long-press value is left
                // out.
                if (longPress != null && longPress instanceof String) {
                    eon.put("长按", new E2Node((String) longPress));
                }
                Object selected = source.getData("选中");
                if (selected != null && selected instanceof String) {
                    eon.put("选中", new E2Node((String) selected));
                }
                // The finished entry is appended to the end of the editor's list.
                editor.getListView().addItem(eon);
                return Unit.INSTANCE;
            }
            case 18: {
                FvBookmark bookmark = (FvBookmark) this.target;
                // Kind 18 is the callback given to addBookmark by choice 1 of kind 19. A non-null
                // Bookmark reloads the current folder so the new entry appears, and null shows the
                // error toast.
                if ((Bookmark) obj != null) {
                    bookmark.loadFolder(bookmark.getCurFolderId());
                } else {
                    App.Companion companion = App.Companion;
                    companion.toast(companion.getString2(R.string.错误));
                }
                return Unit.INSTANCE;
            }
            case 19: {
                // Each choice acts on the page's bookmark list, not on the page itself.
                FvBookmark fvBookmark = ((FavoritePage) this.target).listBookmark;
                // Choices map to actions as follows: 0 new folder, 1 add bookmark, 2 a task gated
                // by storage permission, 3 import through a file picker, 4 edit mode, 5 private
                // space password. Any value outside 0 to 5 does nothing.
                int value = (Integer) obj;
                if (value != 0) {
                    if (value != 1) {
                        if (value != 2) {
                            if (value != 3) {
                                if (value != 4) {
                                    if (value == 5) {
                                        // Choice 5 passes a ProviderInvoker of kind 10 to
                                        // ensurePassword.
                                        PrivateSpace.ensurePassword(new ProviderInvoker(10));
                                    }
                                } else {
                                    fvBookmark.setEditMode(true);
                                }
                            } else {
                                // Choice 3 opens a system picker for any MIME type. The result
                                // goes through ActivityResultHandler to FvActionInvoker kind 1
                                // bound to this bookmark list.
                                FvActionInvoker invoker = new FvActionInvoker(fvBookmark, 1);
                                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                                intent.setType("*/*");
                                ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback(new ActivityResultHandler(intent, invoker, 0));
                                // When registerResultCallback returns null, no picker opens and
                                // nothing is reported.
                                if (launcher != null) {
                                    launcher.launch(intent);
                                }
                            }
                        } else {
                            i_2 task = new i_2(11);
                            // storage permission is only requested below Android 10
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // On API 29 and up the task runs at once. Below that, task.invoke
                                // is wrapped in PasswordCallback kind 1 and given to
                                // PermissionRequest2 along with the write-storage permission.
                                task.invoke();
                            } else {
                                new PermissionRequest2(new PasswordCallback(1, task::invoke),
                                        "android.permission.WRITE_EXTERNAL_STORAGE");
                            }
                        }
                    } else {
                        App.Companion companion = App.Companion;
                        String rootName = companion.getString2(R.string.根目录);
                        String folderName = "";
                        // Choice 1 works out the folder label. Id 0 is the root and uses the
                        // localized root name. Any other id is looked up in LitePal, and a missing
                        // folder or a null name leaves the label empty.
                        int folderId = fvBookmark.getCurFolderId();
                        if (folderId != 0) {
                            Bookmark folder = LitePal.find(Bookmark.class, folderId);
                            if (folder != null) {
                                String name = folder.getName();
                                if (name != null) {
                                    folderName = name;
                                }
                            }
                        } else {
                            folderName = rootName;
                        }
                        // The title, URL and any other text start empty, and the folder id is read
                        // again so the bookmark lands in the folder that is current.
                        BookmarkUtils.INSTANCE.addBookmark(companion.getString2(R.string.添加书签), "", "",
                                new ActionCallback(fvBookmark, 18), fvBookmark.getCurFolderId(), folderName);
                    }
                } else {
                    App.Companion companion = App.Companion;
                    // Choice 0 asks for a folder name with an empty default.
                    DialogUtils2.showInputDialog(companion.getString2(R.string.新建文件夹),
                            companion.getString2(R.string.名称), "", 1,
                            new androidx.camera.camera2.adapter.f(fvBookmark, 17)::invoke);
                }
                return Unit.INSTANCE;
            }
            case 20: {
                ListItem item = (ListItem) this.target;
                int value = (Integer) obj;
                // Choice 0 deletes the download record and its file, 1 the record only. Any other
                // choice deletes nothing.
                if (value != 0) {
                    if (value == 1) {
                        MDownloaderFactory.INSTANCE.create().deleteTask(item.getT(), false);
                    }
                } else {
                    MDownloaderFactory.INSTANCE.create().deleteTask(item.getT(), true);
                }
                return Unit.INSTANCE;
            }
            case 21: {
                NetRuleView view = (NetRuleView) this.target;
                String text = (String) obj;
                view.getTtText().setText(text);
                // The label and nStr are set together so they stay in step.
                view.nStr = text;
                return Unit.INSTANCE;
            }
            case 22: {
                FListView view = (HistoryListView) this.target;
                // Only choice 0 clears the history. It deletes every HistorySql row, empties the
                // in-memory list, then queues kind 9 through withActivity so the adapter redraws
                // the empty list.
                if (((Integer) obj).intValue() == 0) {
                    LitePal.deleteAll(HistorySql.class);
                    view.getList().clear();
                    App.Companion.withActivity(new ActionCallback(view, 9));
                }
                return Unit.INSTANCE;
            }
            case 23: {
                WebResListView.ResItem item = (WebResListView.ResItem) this.target;
                if (((Integer) obj).intValue() == 0) {
                    AdReg reg = item.getAdReg();
                    // Choice 0 removes the rule from AdRuleCache and then clears it from the item,
                    // so the row no longer refers to the deleted rule.
                    AdRuleCache.INSTANCE.removeCustomRule(reg);
                    App.Companion.toast("规则已被删除");
                    item.setAdReg(null);
                }
                return Unit.INSTANCE;
            }
            case 24: {
                ScriptEditPage page = (ScriptEditPage) this.target;
                Intent intent = (Intent) obj;
                // A result without a data Uri, such as a cancelled pick, does nothing.
                Uri data = intent.getData();
                if (data != null) {
                    String path = data.getPath();
                    // The path must end in "js" in any case, or in "txt" in lower case only. For
                    // example, "a.JS" passes but "a.TXT" shows the message. Only the ending is
                    // tested, so "abcjs" also passes.
                    if (path == null || !StringsKt.endsWith(path, "js", true)) {
                        String path1 = data.getPath();
                        if (path1 == null || !StringsKt.endsWith(path1, "txt", false)) {
                            DialogUtils2.showMessage("仅支持JS文件");
                            return Unit.INSTANCE;
                        }
                    }
                    String text = UrlRouter.readUriString(data);
                    // A null read shows a toast. Otherwise the text goes through resolveTempText before
                    // the page loads it.
                    if (text == null) {
                        DialogUtils2.showMessage("无法打开文件");
                    } else {
                        page.parseScript(UrlRouter.resolveTempText(text));
                    }
                }
                return Unit.INSTANCE;
            }
            case 25: {
                AdFilterView view = (AdFilterView) this.target;
                Intent intent = (Intent) obj;
                Uri data = intent.getData();
                if (data != null) {
                    // Unlike kind 24, there is no extension check here. Any readable file is
                    // imported as rule text.
                    String text = UrlRouter.readUriString(data);
                    if (text == null) {
                        DialogUtils2.showMessage("无法打开文件");
                    } else {
                        String path = data.getPath();
                        if (path == null) {
                            path = "";
                        }
                        String fileName = null;
                        // file name is the last path segment without the query part
                        try {
                            // Example trace: "/x/rules.txt?v=2" is cut to "/x/rules.txt", and the
                            // name becomes "rules.txt".
                            if (StringsKt.contains(path, "?", false)) {
                                path = path.substring(0, StringsKt.indexOf(path, "?", 0, false));
                            }
                            // A path without a slash is used whole. An empty path yields an empty
                            // name rather than null.
                            int slash = StringsKt.lastIndexOf(path, "/", StringsKt.getLastIndex(path), false);
                            if (slash != -1) {
                                fileName = path.substring(slash + 1);
                            } else {
                                fileName = path;
                            }
                        } catch (Exception e) {
                        }
                        // Reached only if the parsing above threw, because every path that
                        // completes sets fileName. The time is counted from the epoch, so hours is
                        // the total number of hours, not the hour of the day.
                        if (fileName == null) {
                            long seconds = System.currentTimeMillis() / 1000;
                            long sixty = 60;
                            long sec = seconds % sixty;
                            long min = seconds / sixty % sixty;
                            long hours = seconds / 3600;
                            // Example: 3725 seconds gives sec 5, min 2 and hours 1, so "1:2:5" is
                            // split and padded to "01:02:05".
                            String[] parts = StringsKt.split(hours == 0L ? min + ":" + sec : hours + ":" + min + ":" + sec, new String[]{":"}, false, 0).toArray(new String[0]);
                            int length = parts.length;
                            String time = "";
                            for (int i = 0; i < length; i++) {
                                String part = parts[i];
                                if (part.length() == 1) {
                                    part = "0".concat(part);
                                }
                                time = time.concat(part);
                                if (i < parts.length - 1) {
                                    time = time.concat(":");
                                }
                            }
                            fileName = ErrorLogger.concat("rule - ", time, ".txt");
                        }
                        // The record is saved with an empty update URL, the current time and size
                        // -1 before the view reloads, so the entry shows at once.
                        AdSql sql = new AdSql();
                        sql.setUpurl("");
                        sql.setName(fileName);
                        sql.setUptime(System.currentTimeMillis());
                        sql.setSize(-1);
                        sql.save();
                        view.reload();
                        // The rule text, the saved record and the view go to ActionInvoker kind 3,
                        // which runs on a normal thread.
                        App.Companion.runOnNormalThread(new ActionInvoker(sql, 3, text, view));
                    }
                }
                return Unit.INSTANCE;
            }
            case 26: {
                AdFilterPage page = (AdFilterPage) this.target;
                AdReg reg = (AdReg) obj;
                AdRuleStore store = page.adFile;
                // When the page has no rule store, the rule is dropped without notice.
                if (store != null) {
                    store.add(reg);
                }
                return Unit.INSTANCE;
            }
            case 27:
                // Returns the result of onWebExtension instead of Unit.
                return GeckoWebKt.onWebExtension((GeckoWebKt) this.target, (WebExtension) obj);
            case 28: {
                ColorPickerView view = (ColorPickerView) this.target;
                String text = (String) obj;
                // A missing "#" is added first, so "ff0000" becomes "#ff0000" with 7 characters. A
                // length of 9 allows an alpha pair, as in "#80ff0000". Any other length shows the
                // invalid toast.
                if (!text.startsWith("#")) {
                    text = "#".concat(text);
                }
                if (text.length() != 7 && text.length() != 9) {
                    ToastUtils.showShort(StringUtils.getString(R.string.字体无效));
                } else {
                    // Color.parseColor throws on bad hex digits such as "#zzzzzz". The exception
                    // is caught and the picker keeps its colour.
                    try {
                        view.setInitialColor(Color.parseColor(text));
                    } catch (Exception e) {

                    }
                }
                return Unit.INSTANCE;
            }
            default:
                // Kinds 0, 2 to 8 and any value outside 1 to 28 return Unit without touching the
                // target.
                return Unit.INSTANCE;
        }
    }
}
