/*
 * Packs a kind code and two captured objects into a deferred Action. invoke casts the objects to
 * the types that kind expects and runs one UI, web, file, dialog or network step. Every kind
 * returns Unit except 12, which returns WebKt.onStringResult's value. Nothing is checked when an
 * instance is built, so objects of the wrong type for their kind surface as ClassCastException
 * only when invoke runs. Kind 2 and values outside 0 to 27 reach the default and do nothing.
 */
package app.action;

import app.text.ErrorLogger;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.FrameLayout;

import androidx.activity.ComponentDialog;
import androidx.compose.runtime.MutableState;

import app.action2.UrlRouter;
import app.lambda.ActionLambda;
import app.lambda.RecordData;

import cn.wellalix.page.web.MVueChromeClient;
import cn.wellalix.page.web.WebKt;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.luyou.net.NetCallback;
import cn.obsavan.apps.luyou.net.NetCallbackAdapter;
import cn.obsavan.apps.luyou.net.NetRequestUtils;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.sql.WebScriptSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.apps.utils.FloatPlayerManager;
import cn.obsavan.apps.utils.ForwardAction;
import cn.obsavan.apps.utils.InputDialog;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.extend.JianRunLei;
import cn.obsavan.extend.item.EVPageDataItem;
import cn.obsavan.extend.jian.ActionParams;
import cn.obsavan.factory.BackupManager;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.HomePage;
import cn.obsavan.page.QmPage;
import cn.obsavan.page.compose.ScriptLine;
import cn.obsavan.page.compose.ScriptUrlHandler;
import cn.obsavan.page.web.webview.MWebKt;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.nr19.browser.core.download.DownloadFiles;
import cn.nr19.jian.object.EON;
import cn.nr19.jian.object.JianLei2;
import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.object.JianLeiChild;
import cn.nr19.jian_view.JianView;
import cn.nr19.jian_view.view.JianCardView;
import cn.nr19.jian_view.view.JianEdit2View;
import cn.nr19.jian_view.view.JianImageView;
import cn.nr19.jian_view.view.JianLinearLayout;
import cn.nr19.jian_view.view.JianScrollView;
import cn.nr19.jian_view.view.JianSwitchView;
import cn.nr19.jian_view.view.JianTextView;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import app.player.PlayerControlView;
import app.player.PlayerView;

import app.files.CommonUtils;
import app.files.FileUtils2;
import app.files.WebDavBookmarkSync;
import app.settings.AppSettings;
import app.settings.WebDavConfig;

import floatwindow.FloatPlayerRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.io.FileWalkDirection;

import functions.Action;
import functions.BiFunction;
import functions.ValueCallback2;

import org.litepal.LitePal;
import kotlin.Unit;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.FileIOUtils;

public final class LambdaDispatcher implements Action {
    /**
     * Selects the branch in invoke. It is not validated, so an unknown value quietly returns Unit
     * instead of failing.
     */
    public final int kind;
    /**
     * Its type depends on kind: a String for kinds 0, 5, 9, 10, 12, 14, 16, 17, 23, 25 and 26, and
     * otherwise the view, state, callback or other object that case casts it to.
     */
    public final Object firstArg;
    /**
     * Often the receiver of the call; like firstArg, its type is fixed by the case that reads it.
     */
    public final Object secondArg;

    /**
     * The boolean is discarded. This constructor takes firstArg before secondArg, the reverse of
     * the three-argument constructor below.
     */
    public LambdaDispatcher(int kind, Object firstArg, boolean unused, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object firstArg = this.firstArg;
        Object secondArg = this.secondArg;
        switch (kind) {
            // Kinds 0 and 3 to 10 are the views' UI-thread tasks (JianView.ul); here they go
            // through the view members that post them.
            case 0:
                ((JianView) secondArg).重力((String) firstArg);
                return Unit.INSTANCE;
            case 1:
                // kind 1: nothing constructs it; JianView.applyObjectAttr isn't in the tree
                return Unit.INSTANCE;
            // Argument roles vary between the view kinds: 3, 5, 7, 9 and 10 cast secondArg to the
            // view, while 4, 6 and 8 cast firstArg, so the creator must follow each case's order.
            case 3:
                ((JianCardView) secondArg).addView((View) firstArg);
                return Unit.INSTANCE;
            case 4:
                ((JianCardView) firstArg).setPar("边框粗细", secondArg);
                return Unit.INSTANCE;
            case 5:
                ((JianEdit2View) secondArg).输入类型((String) firstArg);
                return Unit.INSTANCE;
            case 6:
                ((JianImageView) firstArg).setPar("样式", secondArg);
                return Unit.INSTANCE;
            case 7:
                ((JianLinearLayout) secondArg).setPar("重力", firstArg);
                return Unit.INSTANCE;
            case 8:
                ((JianScrollView) firstArg).addView((View) secondArg);
                return Unit.INSTANCE;
            case 9:
                ((JianSwitchView) secondArg).文本((String) firstArg);
                return Unit.INSTANCE;
            case 10:
                ((JianTextView) secondArg).文本((String) firstArg);
                return Unit.INSTANCE;
            case 11: {
                // The web view's permission request (MVueChromeClient) is granted the checked list.
                ArrayList<String> granted = (ArrayList<String>) firstArg;
                ((PermissionRequest) secondArg).grant(granted.toArray(new String[0]));
                return Unit.INSTANCE;
            }
            case 12:
                // The only branch whose result is not Unit: whatever onStringResult returns goes
                // back to the caller of invoke.
                return WebKt.onStringResult((WebKt) secondArg, (String) firstArg);
            case 13:
                // The fields are passed in reverse of their order: secondArg is the record and
                // firstArg is the callback.
                NetRequestUtils.INSTANCE.requestByJsoup((RecordData) secondArg, (NetCallback) firstArg);
                return Unit.INSTANCE;
            case 14: {
                final String url = (String) firstArg;
                final Map headers = (Map) secondArg;
                // The float player is re-read from FloatPlayerManager before each use, and each
                // use is skipped when it is null. With no float player, neither tiny mode nor
                // playback happens, yet the registry update below still runs.
                PlayerView playerView = FloatPlayerManager.floatController;
                if (playerView != null) {
                    PlayerControlView controller = playerView.getController();
                    if (controller != null) {
                        // setSingTiny(true) comes before playUrl. It alone is skipped when the
                        // player has no controller.
                        controller.setSingTiny(true);
                    }
                }
                PlayerView playerView2 = FloatPlayerManager.floatController;
                if (playerView2 != null) {
                    playerView2.playUrl(url, 0L, headers);
                }
                FrameLayout frameLayout = FloatPlayerManager.floatContainer;
                FloatPlayerRegistry.updateState(true, true);
                return Unit.INSTANCE;
            }
            case 15: {
                androidx.camera.camera2.adapter.g myMkPage = (androidx.camera.camera2.adapter.g) firstArg;
                ValueCallback2 callback = (ValueCallback2) secondArg;
                // The callback receives a new ActionLambda built from firstArg with kind code 12,
                // not firstArg itself.
                callback.invoke(new ActionLambda(myMkPage, 12));
                return Unit.INSTANCE;
            }
            case 16: {
                String path = (String) firstArg;
                JianLeiApi jianLeiApi = (JianLeiApi) secondArg;
                try {
                    // Walk up the parent chain until the running JianRunLei is found.
                    JianLeiApi t = jianLeiApi;
                    JianRunLei jianRunLei;
                    while (true) {
                        // The loop ends on the first JianRunLei, or with null on any node that is
                        // neither JianLei2 nor JianLeiChild.
                        if (t instanceof JianRunLei) {
                            jianRunLei = (JianRunLei) t;
                            break;
                        } else if (t instanceof JianLei2) {
                            t = ((JianLei2) t).getParent();
                        } else if (t instanceof JianLeiChild) {
                            t = ((JianLeiChild) t).getParent();
                        } else {
                            jianRunLei = null;
                            break;
                        }
                    }
                    // When the walk found no JianRunLei, this dereference throws
                    // NullPointerException. The catch below reports it with the same message
                    // prefix as any other error.
                    long id = jianRunLei.extend().getId();
                    String fileAbsPath = jianRunLei.getFileAbsPath(path);
                    EVPageDataItem item = jianRunLei.createPageData();
                    // The page is built from the extension id, the absolute path getFileAbsPath
                    // gives for the requested path, and fresh page data, then opened through
                    // UrlRouter.
                    UrlRouter.openPageWithFlags(QmPage.Companion.create(id, fileAbsPath, item, null), false, 6);
                } catch (Exception e) {
                    DialogUtils2.showMessage("打开页面失败 " + e);
                }
                return Unit.INSTANCE;
            }
            case 17: {
                final String filename = (String) firstArg;
                ((BackupManager) secondArg).exportBackupToDownload(filename);
                return Unit.INSTANCE;
            }
            case 18:
                // kind 18: nothing constructs it; 火狐扩展管理.installPrepared isn't in the tree
                return Unit.INSTANCE;
            case 19: {
                androidx.camera.camera2.config.b_2 myMkPage = (androidx.camera.camera2.config.b_2) firstArg;
                Dialog componentDialog = (ComponentDialog) secondArg;
                // The dialog is dismissed before the stored action runs, so it is already closed
                // even if that action throws.
                componentDialog.dismiss();
                myMkPage.invoke();
                return Unit.INSTANCE;
            }
            case 20: {
                MutableState mutableState = (MutableState) firstArg;
                final ValueCallback2 callback2 = (ValueCallback2) secondArg;
                // The state is set to false before the input dialog is shown. The dialog's result
                // goes to the invoke method of a ScriptUrlHandler built from the callback and 1.
                mutableState.setValue(Boolean.FALSE);
                App.Companion companion = App.Companion;
                DialogUtils2.showInputDialog(companion.getString2(R.string.网络文件), companion.getString2(R.string.输入脚本地址), "", 1, new ScriptUrlHandler(callback2, 1)::invoke);
                return Unit.INSTANCE;
            }
            case 21: {
                ScriptLine sl = (ScriptLine) secondArg;
                MutableState mutableState2 = (MutableState) firstArg;
                // The state is reset even when no script row is found; in that case nothing else
                // happens.
                mutableState2.setValue(Boolean.FALSE);
                String q = null;
                // The row is looked up by the ScriptLine's id. A missing row ends the case without
                // any message.
                WebScriptSql webScriptSql = LitePal.find(WebScriptSql.class, sl.getId());
                if (webScriptSql != null) {
                    String buildUserScript = ExtendUtils.INSTANCE.buildUserScript(webScriptSql);
                    HashMap<String, Boolean> hashMap = UrlRouter.tempFiles;
                    // Pick a temporary file name that does not exist yet.
                    String tempPath = ErrorLogger.concat(AppData.tmpDir, CommonUtils.md5("user.js" + System.nanoTime() + CommonUtils.randomInt(5, 56555)), ".user.js");
                    // A candidate is the md5 of "user.js", System.nanoTime() and randomInt(5,
                    // 56555), placed under AppData.tmpDir with ".user.js" appended. The loop draws
                    // again only while that file already exists.
                    while (new File(tempPath).exists()) {
                        tempPath = ErrorLogger.concat(AppData.tmpDir, CommonUtils.md5("user.js" + System.nanoTime() + CommonUtils.randomInt(5, 56555)), ".user.js");
                    }
                    // A failed write turns the path into null, which sends the case to the error
                    // message instead of sharing.
                    if (!FileIOUtils.writeFileFromString(tempPath, buildUserScript)) {
                        tempPath = null;
                    }
                    q = tempPath;
                    if (q == null) {
                        DialogUtils2.showMessage(App.Companion.getString2(R.string.创建分享文件失败));
                    } else {
                        CommonUtils.shareFile(App.Companion.getInstance().getActivity(), new File(q), "");
                    }
                }
                return Unit.INSTANCE;
            }
            case 22: {
                WebDavConfig webDavConfig = (WebDavConfig) secondArg;
                WebDavBookmarkSync webDavBookmarkSync = (WebDavBookmarkSync) firstArg;
                // This falls back to the whole prefix when substringAfterLast gives null.
                String s = StringUtilsKt.substringAfterLast(webDavConfig.prefix, "/");
                if (s == null) {
                    s = webDavConfig.prefix;
                }
                // The name from substringAfterLast, or the whole prefix, is given to
                // newTempFilePath. That path then goes both to downloadFile and into its callback.
                String newTempFilePath = AppData.INSTANCE.newTempFilePath(s);
                webDavBookmarkSync.downloadFile(newTempFilePath, new androidx.compose.runtime.snapshots.f(newTempFilePath, 7));
                return Unit.INSTANCE;
            }
            case 23: {
                KuoZhanSql kuoZhanSql = (KuoZhanSql) secondArg;
                final String str = (String) firstArg;

                App.Companion companion = App.Companion;
                String title = companion.getString2(R.string.导出文件);
                String fileNameLabel = companion.getString2(R.string.文件名);
                String dirLabel = companion.getString2(R.string.导出目录);
                String appDownloadDir = AppData.appDownloadDir;
                String okText = companion.getString2(R.string.确定);
                String cancelText = companion.getString2(R.string.取消);

                // The dialog's result is forwarded through ForwardAction to a NetCallbackAdapter
                // holding the KuoZhanSql row from secondArg.
                NetCallbackAdapter netCallbackAdapter = new NetCallbackAdapter(kuoZhanSql, 1);

                // In the InputDialog arguments, firstArg sits beside the file-name label and
                // AppData.appDownloadDir beside the directory label. The dialog is run through
                // withActivity.
                companion.withActivity(new InputDialog(title, fileNameLabel, str, 1, 1, dirLabel, appDownloadDir, okText, cancelText, "导出data(数据)内容", new ForwardAction(netCallbackAdapter, 0)::invoke));
                return Unit.INSTANCE;
            }
            case 24: {
                EdListItem edListItem = (EdListItem) secondArg;
                EdListView ls = (EdListView) firstArg;
                // The item's value follows AppSettings.isUsingFirefox(). re() is called after
                // setting it, so the list is redrawn with the new value.
                edListItem.setValue(AppSettings.isUsingFirefox() ? "火狐内核" : "System");
                ls.re();
                return Unit.INSTANCE;
            }
            case 25: {
                String script = (String) firstArg;
                MWebKt mWebKt = (MWebKt) secondArg;
                MWebKt.runJavascriptAsync(mWebKt, script);
                return Unit.INSTANCE;
            }
            case 26: {
                Uri fileUri = (Uri) secondArg;
                String prefix = (String) firstArg;
                File tempDir = null;
                File file = null;
                try {
                    // A cache subfolder named with the current milliseconds keeps each extraction
                    // apart. The finally block removes it on every path, including failures.
                    tempDir = new File(App.Companion.getContext().getCacheDir(), "unzip-" + System.currentTimeMillis());
                    tempDir.mkdirs();
                    file = UrlRouter.copyUriToFile(fileUri, null);
                    // A null or missing copy only shows the R.string.读取文件失败 toast; the finally
                    // block still removes the empty temp folder.
                    if (file == null || !file.exists()) {
                        App.Companion.toastRes(R.string.读取文件失败);
                    } else {
                        // The prefix is trimmed before unzip receives it, so leading or trailing
                        // whitespace in it is not passed on.
                        FileUtils2.unzip(file, tempDir, StringsKt.trim(prefix).toString());
                        kotlin.io.FileTreeWalk walk = kotlin.io.FilesKt.walk(tempDir, FileWalkDirection.TOP_DOWN);
                        // The walk goes top-down over the extracted tree. Only entries the
                        // ActionParams(16) predicate accepts are published, each under its own
                        // file name.
                        java.util.Iterator<File> iterator = kotlin.sequences.SequencesKt.filter(walk, new ActionParams(16)).iterator();
                        while (iterator.hasNext()) {
                            File extracted = iterator.next();
                            DownloadFiles.INSTANCE.publishFile(extracted, extracted.getName());
                        }
                        // The folder is deleted here after publishing and again in finally; the
                        // second call covers the failure paths.
                        kotlin.io.FilesKt.deleteRecursively(tempDir);
                        DialogUtils2.showMessage("已解压到系统下载/" + App.Companion.getString2(R.string.app_model) + "\n\n请打开手机系统文件管理器阅览。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils2.showMessage("解压失败 " + e);
                } finally {
                    if (tempDir != null) {
                        kotlin.io.FilesKt.deleteRecursively(tempDir);
                    }
                    if (file != null) {
                        // The copied archive is deleted whether extraction succeeded or threw.
                        file.delete();
                    }
                }
                return Unit.INSTANCE;
            }
            case 27: {
                EON windowEON = (EON) firstArg;
                HomePage homePage = (HomePage) secondArg;
                homePage.upSearchFrame(windowEON);
                return Unit.INSTANCE;
            }
            // The default stood for a camera library lambda (pipe thread config) that no release of
            // that library has; it is mended out.
            default:
                return Unit.INSTANCE;
        }
    }

    /**
     * Takes secondArg before firstArg, the reverse of the four-argument constructor. Mixing up the
     * two orders swaps the roles each case expects.
     */
    public LambdaDispatcher(Object secondArg, Object firstArg, int kind) {
        this.kind = kind;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }
}
