/*
 * Routes one View click to one of 29 numbered branches, or to a default branch, chosen by an
 * integer kind that is fixed at construction. Each branch acts on a single captured target object.
 * The general constructor takes any target plus a kind, while the BackupPage/WebDavConfig
 * constructor fixes kind 6 and keeps only the config. onClick casts the target to the type its
 * branch expects, so a wrong pairing fails only when the view is clicked. Most branches hand work
 * to App.Companion helpers that defer it to the current activity, the web page or a background
 * thread, passing small callback objects that carry their own kind codes.
 */
package app.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.foundation.layout.t;

import app.ui.card.LayoutCard;
import cast.DlnaCastFragment;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.BookmarkToggleFunction;
import cn.obsavan.apps.PasswordCallback;
import cn.obsavan.apps.sql.WebScriptSql;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.apps.utils.WebScriptCache;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.ativitity.ScanActivity;
import cn.obsavan.extend.JianRunLei;
import cn.obsavan.extend.studio.mk.StudioCardBase;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard;
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor;
import cn.obsavan.extend.studio.mk._theme.nav.NavView;
import cn.obsavan.extend.studio.mk._theme.touchNav.IconSizeAdjuster;
import cn.obsavan.extend.studio.mk._theme.touchNav.NavButtonClickListener;
import cn.obsavan.extend.studio.mk._theme.touchNav.NodeClickHandler;
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavView;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.BackgroundAction;
import cn.obsavan.page.extend.BackupPage;
import cn.obsavan.page.extend.CodeEditView;
import cn.obsavan.page.extend.CodeFormatView;
import cn.obsavan.page.extend.DebugCodePage;
import cn.obsavan.page.extend.DownloadPage;
import cn.obsavan.page.extend.FavoritePage;
import cn.obsavan.page.extend.FvActionInvoker;
import cn.obsavan.page.extend.HelpPanel;
import cn.obsavan.page.extend.ImageManageView;
import cn.obsavan.page.extend.NetRuleView;
import cn.obsavan.page.extend.ParseLogView;
import cn.obsavan.page.extend.ScriptEditPage;
import cn.obsavan.page.web.element_hide.ElementHideView;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.ImageUtils;
import cn.nr19.jian.token.E3Node;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.Node;

import editor.CoderView;
import app.editor.condition.ActionHandler;
import app.editor.condition.ExIfAction;
import app.editor.condition.ExIfView;
import app.jian.dialog.VarSelectDialog;
import app.dispatch.ActionCallback;
import app.editor.KrListener;
import app.files.CommonUtils;
import app.files.ViewHelper;
import app.files.WebDavBookmarkSync;
import app.fragment.ButtonDialogFragment;
import app.fragment.RootFragment;
import functions.Action;
import app.player.PlayerView;
import permission.PermissionRequest2;
import app.player.PlayerControlView;
import app.reader.sheet.ReaderBottomSheet;
import app.settings.WebDavConfig;
import app.ui.setup.SetupItemFactory;
import app.studio.VisualEditor;
import app.task.TaskLambda;
import app.ui.MultiActionLambda;
import app.page.search.SearchTipsPage;
import app.ui.SwitchCallback;

import java.util.ArrayList;
import java.util.Objects;

import org.litepal.LitePal;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.FileIOUtils;

/**
 * Click listener that runs one of several actions, chosen by {@link #kind},
 * on the captured {@link #target}.
 */
public final class DispatchClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. The target's runtime type must match the cast for that kind
     * or the click throws ClassCastException. Any kind not listed below falls to the default
     * branch, which expects a LayoutCard.
     */
    public final int kind;
    /**
     * Captured at construction; its required type depends on kind, and with the WebDAV constructor
     * it is the WebDavConfig rather than the page.
     */
    public final Object target;

    /**
     * Stores the pair as given; nothing here checks that target matches kind, so a mismatch only
     * surfaces as a cast failure on click.
     */
    public DispatchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // runs the WebDAV save-and-verify action (kind 6)
    public DispatchClickListener(BackupPage page, WebDavConfig webdav) {
        // The BackupPage argument is not stored, because branch 6 reads only the config and calls
        // the page's save method statically.
        this.kind = 6;
        this.target = webdav;
    }

    @Override
    public final void onClick(View v) {
        // Every branch ends in break or return, so exactly one action runs per click; v is read
        // only by branches that need the click position, its text or its tag.
        switch (kind) {
        case 0: {
            SearchPanel __this = (SearchPanel) target;
            // Two-page toggle: index 0 moves to 1 and index 1 moves to 0, while any other index
            // leaves the pager where it is.
            int idx = __this.getTipsViewPager().getCurrentItem();
            switch (idx) {
                case 0:
                    __this.getTipsViewPager().setCurrentItem(1);
                    break;
                case 1:
                    __this.getTipsViewPager().setCurrentItem(0);
                    break;
            }
        } break;
        case 1: {
            SearchTipsPage __this = (SearchTipsPage) target;
            // Same two-page toggle as branch 0, applied to the standalone tips page's pager.
            int idx = __this.getTipsViewPager().getCurrentItem();
            switch (idx) {
                case 0:
                    __this.getTipsViewPager().setCurrentItem(1);
                    break;
                case 1:
                    __this.getTipsViewPager().setCurrentItem(0);
                    break;
            }
        } break;
        case 2: {
            ElementCard __this = (ElementCard) target;
            // Opens the element edit dialog with an empty starting value; the second argument is
            // the object that receives the dialog's result.
            __this.showEditDialog("", new androidx.camera.camera2.adapter.f(__this, 13));
        } break;
        case 3: {
            // Cast to ScrollLayoutEditor but held as StudioCardBase to reach host.
            StudioCardBase __this = (ScrollLayoutEditor) target;
            KrListener et = __this.getHost();
            // The screen coordinates of the clicked view anchor the host's text input at the
            // button that was pressed.
            float x = ViewHelper.getScreenX(v).floatValue();
            float y = ViewHelper.getScreenY(v).floatValue();
            ActionCallback callback = new ActionCallback(__this, 15);
            et.showTextInput(x, y, "", callback);
        } break;
        case 4: {
            NavView __this = (NavView) target;
            // Shows a three-entry popup at the click point; the picked index is handled by
            // MultiActionLambda kind 23, which holds both the view and the nav view.
            DialogUtils.showListPopup(ViewHelper.getScreenX(v).floatValue(), ViewHelper.getScreenY(v).floatValue(), new MultiActionLambda(v, __this, 23)::invoke, App.Companion.getString2(R.string.按钮),App.Companion.getString2(R.string.搜索框),App.Companion.getString2(R.string.应用功能));
        } break;
        case 5: {
            TouchNavView __this = (TouchNavView) target;
            // Each nav button must carry an Integer under the POSITION tag; if the tag is missing,
            // the unboxing cast throws.
            int position = (int) v.getTag(R.id.POSITION);
            // A second click on the already selected position only calls resetIcons and skips the
            // rest of this branch, so the attribute panel is not rebuilt.
            if (position == __this.curSelect) {
                // 重复点击，关闭
                __this.resetIcons();
                break;
            }
            //重置选中
            __this.resetIcons();

            // The new selection is recorded first, so that the next click on the same button takes
            // the early exit above.
            __this.curSelect = position;
            __this.frameAttr.setVisibility(View.VISIBLE);
            __this.frameContent.requestLayout();

            Context ctx = __this.getContext();

            // Views are found by resource name: position 2 resolves the id v3 and, further down,
            // v3x. getIdentifier gives 0 for an unknown name, and findViewById then returns null,
            // which the checks below absorb.
            int rid = ctx.getResources().getIdentifier("v" + (position + 1), "id", ctx.getPackageName());
            View img = __this.frameContent.findViewById(rid);
            // The icon is tinted and its marker shown only when the looked-up view is an
            // ImageView; the attribute panel below is rebuilt either way.
            if (img != null && img instanceof ImageView) {
                ImageUtils.setTint((ImageView) img, ColorUtils.getColor(R.color.select));

                ctx = __this.getContext();
                int rx = ctx.getResources().getIdentifier("v" + (position + 1) + "x", "id", ctx.getPackageName());

                View et = __this.frameContent.findViewById(rx);
                if (et != null) {
                    et.setVisibility(View.VISIBLE);
                }
            }

            // Clears the rows of the previously selected button before adding rows for the new
            // one.
            __this.frameAttr.removeAllViews();
            // datas needs an entry for every position that a button's tag can hold, or get throws.
            final EONNode btn = __this.datas.get(position);
            final int finalPosi = position;
            Context context= __this.getContext();
            SetupItemFactory fac = new SetupItemFactory();
            fac.context = context;
            fac.parent = __this.frameAttr;
            SetupItemFactory.Companion.addDefaultDivider(fac);
            // The icon name defaults to an empty string when the node has no such key, and the
            // click handler receives that same value.
            String name = btn.str("图标","");
            View tt = fac.addClickValueItem("图标",name);
            tt.setOnClickListener(new NavButtonClickListener(__this, name, btn, tt, finalPosi));

            // The size defaults to 15, and the seek row receives posi - 5 next to 40, for example
            // 10 and 40 at the default size.
            int posi = btn.int_("图标大小",15);
            fac.addSeekItem("图标大小", String.valueOf(posi), posi - 5, 40, new IconSizeAdjuster(btn, __this, finalPosi, 0), null);

            SetupItemFactory.Companion.addDefaultDivider(fac);

            Node acNode = btn.get("操作");
            // A label is shown only when the action node is an E3Node; a missing entry or any
            // other node type shows an empty label.
            String acName = acNode instanceof E3Node ? ((E3Node) acNode).getValue() : "";
            View ac = fac.addSimpleValueItem("选中操作",acName);
            ac.setOnClickListener(new NodeClickHandler(finalPosi, ac, __this, btn));
        } break;
        case 6: {
            WebDavConfig webdav = (WebDavConfig) target;
            // The config is persisted before the connection test, so the entered settings are kept
            // even if verification then fails.
            BackupPage.saveWebdavConfig(webdav);
            new WebDavBookmarkSync(webdav).verifyConnection(new androidx.camera.camera2.impl.e(11));
        } break;
        case 7: {
            FavoritePage __this = (FavoritePage) target;
            // Toggles the bookmark through the current web page; BackgroundAction kind 2, bound to
            // this page, is passed in as the follow-up function.
            BookmarkToggleFunction toggle = new BookmarkToggleFunction(1, new BackgroundAction(__this, 2)::invoke);
            App.Companion.withWebPage(toggle);
        } break;
        // Opens download settings by loading the page's internal dia: scheme URL.
        case 8:
            ((DownloadPage) target).loadUrl("dia:set-download");
            break;
        case 9: {
            NetRuleView __this = (NetRuleView) target;
            // The results list is cleared right away on the click thread, then TaskLambda kind 18
            // runs on a normal background thread to refill it.
            __this.getListResults().clearList();
            App.Companion.runOnNormalThread(new TaskLambda(__this, 18));
        } break;
        case 10: {
            CodeEditView __this = (CodeEditView) target;
            // Only clicks on a TextView do anything; its current label decides between showing
            // help and handing the code back.
            if (v instanceof TextView) {
                CharSequence ct = ((TextView) v).getText();
                if (ct.equals(App.Companion.getString2(R.string.帮助))) {
                    DialogUtils2.showMessage(App.Companion.getString2(R.string.提示_源码查看器帮助));
                } else {
                    // The callback is optional; without one, a click on a non-help label does
                    // nothing.
                    if (__this.getCallback() != null) {
                        __this.getCallback().invoke(String.valueOf(__this.getTtCode().getText()));
                    }
                }
            }
        } break;
        case 11:
        {
            DebugCodePage __this = (DebugCodePage) target;

            // The log view is built in code. requireNonNull throws if the page has no context, for
            // example when it is detached.
            ParseLogView parseLogView = new ParseLogView(Objects.requireNonNull(__this.getContext()));
            parseLogView.textView = new TextView(parseLogView.getContext());
            parseLogView.logBuilder = new StringBuilder();
            // The runner and log buffer are set before the view is shown, since the view writes
            // into them.
            parseLogView.runner = new JianRunLei(0,"",null);
            parseLogView.textView.setTextSize(16);
            parseLogView.textView.setTextColor(App.Companion.getColor(R.color.kuanlv));
            parseLogView.addView(parseLogView.textView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            parseLogView.textView.setOnClickListener(new cn.obsavan.extend.studio.mk.MkClickListener(2));
            parseLogView.setBackgroundColor(App.Companion.getColor(R.color.back));

            // SwitchCallback kind 17 links the log view and the page; it is passed to the dialog's
            // create-complete hook below together with the view.
            SwitchCallback ren = new SwitchCallback(parseLogView, __this, 17);

            if (CommonUtils.dpToPx(390) > CommonUtils.dpToPx(800)) {
                CommonUtils.dpToPx(800);
            }

            // Content is attached only once the fragment has finished creating, which is why it
            // goes through the create-complete event. Showing is deferred until an activity is
            // available, via ActionCallback kind 11.
            ButtonDialogFragment dialog = ButtonDialogFragment.Companion.create(false);
            dialog.setOnCreateCompleteEvent(new androidx.compose.foundation.text.input.internal.selection.f(dialog, 4, parseLogView, ren));
            App.Companion.withActivity(new ActionCallback(dialog, 11));
        }
            break;
        case 12:
            ((HelpPanel) target).setSearchVisible(false);
            break;
        case 13: {
            ImageManageView __this = (ImageManageView) target;
            // Each selected item gets its own TaskLambda kind 22, and unselected items are
            // skipped. On older APIs this also means one permission request per selected item.
            for (ListItem item : __this.list) {
                if (item.isSelected()) {
                    TaskLambda task = new TaskLambda(item, 22);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        task.invoke(); // no WRITE_EXTERNAL_STORAGE permission needed from API 29
                    } else {
                        // Below API 29 the task is wrapped in PasswordCallback kind 1 and handed
                        // to a request for WRITE_EXTERNAL_STORAGE, rather than being run directly.
                        new PermissionRequest2(new PasswordCallback(1, task), "android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                }
            }
        } break;
        case 14: {
            ScriptEditPage __this = (ScriptEditPage) target;
            // On page 0, saveScript runs first, before the code text is read and checked.
            if (__this.getCurPageIndex() == 0) {
                __this.saveScript();
            }

            // The code is captured before any checks, so the duplicate-name confirmation path
            // writes exactly this text.
            final String saveCode = __this.getViewCoder().getText().toString();
            final WebScriptSql sws = __this.sql;

            // Without a bound script record there is nothing to store, so the click ends here.
            if (sws == null) {
                return;
            }

            // An empty name switches to page 1 and shows a message instead of saving.
            if (sws.getName().length() == 0) {
                __this.setCurPage(1);
                DialogUtils2.showMessage("脚本名称不可为空");
                return;
            }

            // An id of 0 means the record has not been stored yet; only new scripts are checked
            // for a name clash in the database.
            if (sws.getId() == 0L) {
                WebScriptSql findSql = LitePal.where("name=?", sws.getName()).findFirst(WebScriptSql.class);
                if(findSql != null) {
                    String msg = "已有重名脚本 " + sws.getName() + " ,是否确定替换安装";
                    // When a script with the same name exists, saving moves into the confirm
                    // dialog, whose handler receives the new record, the existing row and the
                    // code; this path returns before the direct save below.
                    androidx.compose.material3.c_2 dn = new androidx.compose.material3.c_2(sws, 8, findSql, saveCode);
                    App.Companion.withActivity(new ConfirmOrEditAction(null, msg, App.Companion.getString2(R.string.确定), App.Companion.getString2(R.string.取消), dn, 0));
                    return;
                }
            }

            // Saving first gives the record its id. The code is then written to the record's file
            // path, and the script cache is synced for that id.
            sws.save();

            FileIOUtils.writeFileFromString(sws.getFilePath(), saveCode);

            App.Companion.toast("写入/存储脚本成功");
            WebScriptCache.syncWebScript(sws.getId());
        } break;
        case 15: {
            CodeFormatView __this = (CodeFormatView) target;
            ArrayList<ListItem> list = new ArrayList<>();
            // Builds one row per format type, in array order.
            String[] types = __this.formatTypeList;
            int length = types.length;
            // one row per format type
            for (int i = 0; i < length; i++) {
                list.add(new ListItem(types[i]));
            }

            // formatType must be a valid index into formatTypeList, or get throws; that row is
            // highlighted with the select color.
            ListItem item = list.get(__this.formatType);
            item.setNameColor(App.Companion.getColor(R.color.select));

            // Shows the list as a popup at the click point; the pick is handled by FvActionInvoker
            // kind 9.
            App.Companion.withActivity(new ListCardBuilder(list, 0, ViewHelper.getScreenX(v).floatValue(), ViewHelper.getScreenY(v).floatValue(), new FvActionInvoker(__this, 9)));
        }
            break;
        // Forwards the click to the element field, so both triggers share that field's handler.
        case 16:
            ((ElementHideView) target).getTtElement().performClick();
            break;
        case 17:
            // kind 17: nothing constructs it; GeckoFailView isn't in the tree
            break;
        // Shows the service agreement text, passing the key fuwu together with the localized
        // title.
        case 18:
            ((MainActivity) target).showLegalText(App.Companion.getString2(R.string.服务协议), "fuwu"); //查看服务协议
            break;
        case 19: {
            ScanActivity __this = (ScanActivity) target;
            // ACTION_PICK on the external images URI asks the system for a single image from the
            // device's media store.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            
            // registerResultCallback can return null; in that case no picker is launched and the
            // click does nothing.
            ActivityResultLauncher<Intent> launcher = App.Companion.registerResultCallback(new t(__this, 6));
            if (launcher != null) {
                launcher.launch(intent);
            }
            break;
        }
        case 20: {
            PlayerControlView __this = (PlayerControlView) target;
            int playState = __this.dkplayer.getCurrentPlayState();
            // Play states -1 and 5 restart playback through replay(true); every other state
            // toggles between pause and start based on isPlaying.
            if (playState == -1 || playState == 5) {
                __this.dkplayer.replay(true);
            } else {
                PlayerView handler = __this.dkplayer;
                if (handler.isPlaying()) { // 正在播放，就暂停
                    handler.pause();
                } else {
                    handler.start();
                }
            }
            break;
        }
        case 21: {
            RootFragment __this = (RootFragment) target;
            // The keyboard for the td field is handled while the root view can still be reached,
            // before the fragment is dismissed.
            CommonUtils.toggleKeyboard(__this.getCtx(), __this.getMRoot().findViewById(R.id.td), true);
            __this.dismiss();
        }
            break;
        case 22:
            ((DlnaCastFragment) target).refreshDevices();
            break;
        case 23: {
            CoderView __this = (CoderView) target;
            __this.setVisibility(View.GONE);
            // Hides the keyboard through the code editor, since that is the view that holds focus
            // while the panel is open.
            ImageUtils.hideKeyboardFromView(__this.getCodeEdit());
        }
            break;
        case 24: {
            VarSelectDialog __this = (VarSelectDialog) target;
            ImageUtils.hideKeyboardFromView(__this);
            // A continue hook that returns true consumes the click and skips commit; a null hook
            // or a false result falls through to commit.
            kotlin.jvm.functions.Function0<Boolean> onContinue = __this.getOnClickContinue();
            if (onContinue != null) {
                if (onContinue.invoke())
                    break;
            }

            // If commit fails, an invalid-selection alert is shown. On success the listener is
            // told only when one is set, and the dialog is not dismissed here.
            if (__this.commit()) {
                if (__this.getListener() != null)
                    __this.getListener().complete();
            } else {
                DialogUtils.showAlert("选中内容无效");
            }
        } break;
        case 25: {
            ExIfView __this = (ExIfView) target;
            // Pops three options anchored at the clicked view; the picked index is handled by
            // ExIfAction kind 1.
            DialogUtils.showListPopupAt(v, new ExIfAction(__this, 1), "去除条件", "重置条件", "去除本项");
        }
            break;
        case 26: {
            VisualEditor __this = (VisualEditor) target;
            // Flips the attribute panel between VISIBLE and GONE; an INVISIBLE panel becomes
            // VISIBLE.
            __this.getAttrView().setVisibility(__this.getAttrView().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
            break;
        case 27: {
            ButtonDialogFragment __this = (ButtonDialogFragment) target;
            __this.dismiss();
        }
            break;
        case 28:
            // Accepts either a ReaderBottomSheet or a Dialog by instanceof check, and any other
            // target is ignored rather than cast.
            if (target instanceof ReaderBottomSheet) {
                ((ReaderBottomSheet) target).dismiss();
            } else if (target instanceof Dialog) {
                ((Dialog) target).dismiss();
            }
            break;
        default: {
            // Reached for any kind above 28 or below 0; the target must be a LayoutCard, which
            // ActionHandler kind 9 receives along with an empty string.
            LayoutCard item = (LayoutCard) target;
            App.Companion.withActivity(new ActionHandler(item, "", 9));
        } break;
        }
    }
}
