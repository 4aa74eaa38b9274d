/*
 * Acts on one download list row after a menu index is chosen, passing each action on to dialogs or
 * callbacks built through App.Companion. Opening and renaming are refused with a toast while
 * listItem.getB() is false, whereas the delete choices are offered either way. Opening either runs
 * BackgroundAction on the row's getT() value, or, when openDirectly is false, passes the row,
 * openOption and the page to an activity callback. Exceptions thrown while handling a choice are
 * printed and swallowed, and the callback returns Unit in every case.
 */
package cn.obsavan.page.extend;

import android.os.Handler;
import android.os.Looper;

import app.action.RunnableDispatcher;
import app.browser.CallbackDispatcher;
import app.dispatch.ActionCallback;
import functions.Action;
import functions.ValueCallback2;
import app.ui.ItemRenameAction;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListBatchSelectEditerView;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.HistoryClearDialog;
import cn.obsavan.mbrowser.R;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

public final class DownloadItemMenu implements ValueCallback2 {
    public final ListItem listItem;
    public final boolean openDirectly;
    public final DownloadPage page;
    public final boolean openOption;

    public DownloadItemMenu(ListItem listItem, boolean openDirectly, DownloadPage downloadPage, boolean openOption) {
        this.listItem = listItem;
        this.openDirectly = openDirectly;
        this.page = downloadPage;
        this.openOption = openOption;
    }

    @Override
    public final Object invoke(Object obj) {
        Action<Unit> onOpenPageListener;
        int intValue = ((Integer) obj).intValue();
        App.Companion companion = App.Companion;
        ListItem listItem = this.listItem;
        DownloadPage page = this.page;
        try {
            // 0: open, 1: rename, 2: delete, 3: batch delete
            switch (intValue) {
                case 0:
                    if (!listItem.getB()) {
                        companion.toastRes(R.string.未下载完成);
                    } else if (this.openDirectly) {
                        String target = listItem.getT();
                        onOpenPageListener = page.getOnOpenPageListener();
                        BackgroundAction backgroundAction = new BackgroundAction(target, 3);
                        // With an open-page listener, that listener runs first and
                        // BackgroundAction is posted to the main looper 220 ms later. Without a
                        // listener, BackgroundAction runs at once.
                        if (onOpenPageListener != null) {
                            onOpenPageListener.invoke();
                            new Handler(Looper.getMainLooper()).postDelayed(new RunnableDispatcher(backgroundAction, 18), 220L);
                        } else {
                            backgroundAction.invoke();
                        }
                    } else {
                        companion.withActivity(new WrappedCallbackFunction(
                                new androidx.compose.foundation.lazy.g(2, listItem, this.openOption, page), 2));
                    }
                    break;
                case 1:
                    if (!listItem.getB()) {
                        companion.toastRes(R.string.请在下载完成后操作);
                    } else {
                        String title = companion.getString2(R.string.重命名);
                        String name = listItem.getName();
                        // The single-line input is prefilled with the current name, and
                        // ItemRenameAction in mode 1 receives the result for this row.
                        DialogUtils2.showSingleLineInput(title, "name", name, new ItemRenameAction(listItem, 1));
                    }
                    break;
                case 2:
                    String confirmTitle = companion.getString2(R.string.删除确认);
                    String confirmMessage = companion.getString2(R.string.是否删除记录及文件);
                    String deleteWithFile = companion.getString2(R.string.同时删除文件);
                    String deleteRecordOnly = companion.getString2(R.string.仅删除记录);
                    String cancel = companion.getString2(R.string.取消);
                    ActionCallback actionCallback = new ActionCallback(listItem, 20);
                    // Three-way confirmation: delete the record and its file, delete the record
                    // only, or cancel. ActionCallback in mode 20 acts on this row.
                    companion.withActivity(new HistoryClearDialog(confirmTitle, confirmMessage, deleteWithFile, deleteRecordOnly, cancel, actionCallback, 0));
                    break;
                case 3:
                    String batchTitle = companion.getString2(R.string.批量删除);
                    // Batch delete offers only rows from the completed-download list, whichever
                    // row the menu was opened on.
                    CopyOnWriteArrayList<ListItem> list = page.getListDownloadComplete().getList();
                    String delete = companion.getString2(R.string.删除);
                    String batchCancel = companion.getString2(R.string.取消);
                    CallbackDispatcher callbackDispatcher = new CallbackDispatcher(19);
                    // The batch editor works on the list object the page holds, and
                    // CallbackDispatcher in mode 19 receives the selection.
                    companion.withActivity(new ListBatchSelectEditerView(R.layout.fv_download_item_check, 1, list, batchTitle, delete, batchCancel, (kotlin.jvm.functions.Function1) callbackDispatcher));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
