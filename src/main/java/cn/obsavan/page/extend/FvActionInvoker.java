/*
 * Routes one callback to one of several actions on a UI object or data list, picking the action
 * from `kind`. `target` holds the object the action works on. `invoke` casts both `target` and its
 * argument to the types that kind expects, so a mismatched pairing fails with ClassCastException.
 * The actions include deleting selected downloads on a background coroutine, importing bookmarks
 * from a picked file, opening a rule editor, adding a stored extension group, caching text, wiping
 * ad rules and refreshing or reformatting views. Every path returns Unit.
 */
package cn.obsavan.page.extend;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.MultiActionLambda;
import ad.rule.cache.AdRuleStore;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.ExtendGroupSql;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.NetItemEditer;
import cn.obsavan.page.ivue.listview.ListView;
import cn.nr19.u.view.list.list_ed.EdListView;
import app.action2.UrlRouter;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.litepal.LitePal;
import com.blankj.utilcode.util.FileUtils;

public final class FvActionInvoker implements functions.ValueCallback2 {
    /**
     * Selects the branch in invoke; values 0–8 have their own cases and any other value falls to
     * default, which treats target as a CodeFormatView.
     */
    public final int kind;
    /**
     * Object the chosen action operates on; its runtime type must match what the kind's branch
     * casts it to.
     */
    public final Object target;

    public FvActionInvoker(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) this.target;
                int intValue = ((Integer) obj).intValue();
                // Runs on the IO dispatcher in a new standalone scope, so invoke returns before
                // the task finishes and the task is not tied to any view lifecycle.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()),
                        kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new DownloadBatchDeleteTask(list, intValue, null));
                break;
            }
            case 1: {
                FvBookmark fvBookmark = (FvBookmark) this.target;
                Intent it = (Intent) obj;
                try {
                    HashMap<String, Boolean> tempFiles = UrlRouter.tempFiles;
                    String str = null;
                    String readUriString = UrlRouter.readUriString(it.getData());
                    // When the content can't be read, a toast is shown and str stays null, so the
                    // confirm dialog below is skipped.
                    if (readUriString == null) {
                        DialogUtils2.showResultToast("读取对应文件失败", false);
                    } else {
                        str = readUriString;
                    }
                    if (str != null) {
                        MultiActionLambda multiActionLambda = new MultiActionLambda(str, fvBookmark, 29);
                        App.Companion companion = App.Companion;
                        String confirmText = companion.getString2(R.string.确定);
                        String cancelText = companion.getString2(R.string.取消);
                        // Asks whether to clear the existing bookmarks first; the lambda carrying
                        // the file text and the bookmark view is handed to the dialog action.
                        companion.withActivity(new ConfirmOrEditAction(null, "是否先清空现有书签?", confirmText, cancelText, multiActionLambda, 0));
                    }
                } catch (Exception e) {
                    // Any exception from reading the URI or building the dialog is shown as a
                    // message instead of propagating out of invoke.
                    DialogUtils2.showMessage("失败 " + e);
                }
                break;
            }
            case 2: {
                NetRuleView netRuleView = (NetRuleView) this.target;
                AppCompatActivity activity = (AppCompatActivity) obj;
                NetItemEditer netItemEditer = new NetItemEditer(netRuleView.getNetItem(), (kotlin.jvm.functions.Function1) new androidx.camera.camera2.impl.x(netRuleView, 23));
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                netItemEditer.showAllowingStateLoss(supportFragmentManager, null);
                break;
            }
            case 3:
                ((CodeEditView) this.target).showFormat((Integer) obj);
                break;
            case 4: {
                ListView listView = (ListView) this.target;
                String name = (String) obj;
                // An empty name is ignored, so no blank group row is stored.
                if (name.length() > 0) {
                    ExtendGroupSql extendGroupSql = new ExtendGroupSql();
                    // Position is the row count taken before saving, so the new group goes after
                    // the existing ones; with 3 stored groups it gets position 3.
                    extendGroupSql.setPosition(LitePal.count(ExtendGroupSql.class));
                    extendGroupSql.setName(name);
                    extendGroupSql.save();
                    // getId is read after save so the list item carries the stored row's id.
                    listView.addItem(new ListItem((int) extendGroupSql.getId(), extendGroupSql.getName(), null));
                }
                break;
            }
            case 5: {
                WebResListView webResListView = (WebResListView) this.target;
                String text = (String) obj;
                HashMap<String, Boolean> tempFiles = UrlRouter.tempFiles;
                // The cached result replaces whatever tempUrl held before.
                webResListView.tempUrl = UrlRouter.cacheText(text);
                break;
            }
            case 6: {
                AdFilterPage adFilterPage = (AdFilterPage) this.target;
                // Only choice 0 wipes anything; any other value leaves list, file and rules
                // untouched.
                if (((Integer) obj).intValue() == 0) {
                    adFilterPage.listView.clearList();
                    // saveRules runs after clearList, so it sees the emptied list.
                    adFilterPage.saveRules();
                    AdRuleStore adRuleStore = adFilterPage.adFile;
                    if (adRuleStore != null) {
                        // The write lock is held across the directory delete and all four
                        // collection clears, so code taking the store's lock never sees files gone
                        // but rules still loaded.
                        Lock lock = adRuleStore.writeLock;
                        try {
                            lock.lock();
                            FileUtils.delete(adRuleStore.dir);
                            adRuleStore.rules.clear();
                            adRuleStore.wildRules.clear();
                            adRuleStore.exceptRules.clear();
                            adRuleStore.wildExceptRules.clear();
                        } finally {
                            lock.unlock();
                        }
                    }
                }
                break;
            }
            case 7:
                ((ReaderSettingsView) this.target).listView.re();
                break;
            case 8:
                ((EdListView) this.target).re();
                break;
            default:
                ((CodeFormatView) this.target).applyFormat((Integer) obj);
                break;
        }
        // Unit is returned whatever kind ran, including when a branch did nothing.
        return Unit.INSTANCE;
    }
}
