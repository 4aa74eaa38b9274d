/*
 * Turns a single value returned by a picker, dialog or editor into one of ten actions. Each action
 * uses two captured objects (c, d_3) and an index (b). The kind in a picks the branch, and that
 * branch casts c and d_3 to the types it expects. Most branches write the value into a list item,
 * a record or a setting, then redraw the row at b. Every branch returns Unit.INSTANCE.
 */
package androidx.compose.runtime;

import android.content.Context;

import androidx.collection.MutableObjectIntMap;

import ad.rule.cache.AdRuleCache;
import app.ui.card.EventCardView;
import app.files.CommonUtils;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.WebsiteSql;
import cn.obsavan.apps.utils.BookmarkActionHandler;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.extend.studio.coder.editor.token.ExIf;
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView;
import cn.obsavan.extend.studio.mk.FunctionSpec;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.WebAttrCard;
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor;
import cn.obsavan.page.extend.BoolStringCallback;
import cn.obsavan.page.extend.FvExtend;
import cn.obsavan.page.extend.SiteSettingsPage;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.nv.PrivacyPage;
import cn.obsavan.page.nv.UiSetupPage;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.nr19.jian.token.ENodes;
import cn.nr19.jian.token.Node;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import app.editor.condition.ExIfView;

import functions.BiFunction;
import functions.ValueCallback2;

import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;

import org.litepal.crud.LitePalSupport;

import app.ui2.WebDebugView;

import app.settings.AppSettings;
import app.settings.SetupPrefs;

import app.util.TextUtils2;

import app.code.TreeItem;

/** Shared one-argument callback; {@link #a} selects which action runs. */
public final class q implements ValueCallback2 {
    /**
     * Values 1 to 9 pick a case; 0 and any other value fall to the default branch, which edits a
     * function comment.
     */
    public final int a;
    /**
     * c and d_3 are only cast inside invoke, so a kind paired with the wrong object types fails
     * there with ClassCastException rather than at construction.
     */
    public final Object c;
    public final Object d_3;
    /**
     * Usually the row to redraw, but kind 7 reads it as an ExIf mode, and kind 8 uses it to look
     * up an element.
     */
    public final int b;

    /**
     * Fixes kind 3, the branch that passes the row's name to the extension manager's method when
     * choice 0 is picked.
     */
    public q(FvExtend extensionManager, ListItem listItem, ListView listView, int position) {
        a = 3;
        c = listItem;
        this.d_3 = listView;
        this.b = position;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = a;
        int index = this.b;
        Object second = this.d_3;
        Object first = c;
        switch (kind) {
            // The text becomes the item's value, and only the row at b in the card's attribute
            // list is redrawn.
            case 1:
                {
                    EdListItem item = (EdListItem) first;
                    WebAttrCard card = (WebAttrCard) second;
                    String text = (String) value;
                    item.setValue(text);
                    card.getMAttr().getListView().re(index);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    EdListItem item = (EdListItem) first;
                    LinearLayoutCardEditor editor = (LinearLayoutCardEditor) second;
                    int intValue = (Integer) value;
                    // The value indexes the DIRECTIONS list, so a value outside its range throws
                    // before the item or list is touched.
                    item.setValue(LinearLayoutCardEditor.Companion.getDIRECTIONS().get(intValue));
                    editor.getMAttr().getListView().re(index);
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    ListItem item = (ListItem) first;
                    ListView listView = (ListView) second;
                    // Only choice 0 goes on to the manager; any other choice returns without
                    // action.
                    if (((Integer) value).intValue() == 0) {
                        String extName = item.getT();
                        // The same callback gets the manager's reply on success, and gets FALSE
                        // with the exception message on failure.
                        androidx.compose.animation.core.b_2 callback = new androidx.compose.animation.core.b_2(listView, index, 3);
                        try {
                            Pair pair = FvExtend.loadExtensionManager();
                            Class managerClass = (Class) pair.component1();
                            Object manager = pair.component2();
                            // The extension manager is loaded at runtime, so its method is called by reflection
                            managerClass.getMethod("\u5378\u8f7d", String.class, BiFunction.class)
                                    .invoke(manager, extName, new BoolStringCallback(callback));
                        } catch (Throwable e) {
                            // Loading or the call did not complete. The message passed on may be
                            // null.
                            callback.invoke(Boolean.FALSE, e.getMessage());
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    EdListItem item = (EdListItem) first;
                    SiteSettingsPage page = (SiteSettingsPage) second;
                    // The display updates first; the user agent is stored and saved only when the
                    // page has a site record, and a null record leaves just the list row changed.
                    String ua = (String) value;
                    item.setValue(ua);
                    page.getLv().re(index);
                    WebsiteSql sql = page.getSql();
                    if (sql != null) {
                        sql.setUa(ua);
                    }
                    LitePalSupport record = page.getSql();
                    if (record != null) {
                        record.save();
                    }
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    EdListView listView = (EdListView) first;
                    PrivacyPage page = (PrivacyPage) second;
                    int choice = (Integer) value;
                    // Choice 0 stores a fixed package name and shows what the getter then returns.
                    // Choice 1 shows the random label and stores an empty string under the same
                    // key. Choice 2 opens an input dialog prefilled with the current name. Any
                    // other choice does nothing.
                    if (choice != 0) {
                        if (choice != 1) {
                            if (choice == 2) {
                                DialogUtils2.showInputDialog(App.Companion.getString2(cn.obsavan.mbrowser.R.string.包名), "", AppSettings.getSpoofedPackageName(), 1,
                                        new BookmarkActionHandler(listView, index, page, 4));
                            }
                        } else {
                            listView.setValueAt(index, App.Companion.getString2(cn.obsavan.mbrowser.R.string.随机));
                            AppSettings settingsLoaded = AppSettings.INSTANCE;
                            SetupPrefs.putSetupString("\u4f2a\u88c5\u5305\u540d", "");
                            page.showDisguisePackageDialog();
                        }
                    } else {
                        AppSettings settingsLoaded = AppSettings.INSTANCE;
                        SetupPrefs.putSetupString("\u4f2a\u88c5\u5305\u540d", "com.example.browser");
                        listView.setValueAt(index, AppSettings.getSpoofedPackageName());
                        page.showDisguisePackageDialog();
                    }
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    EdListItem item = (EdListItem) first;
                    UiSetupPage page = (UiSetupPage) second;
                    int textSize = (Integer) value;
                    // The preference is written only when the size actually changes, but the row
                    // is relabelled every time; for example, 120 shows as "120%".
                    if (AppSettings.webTextSize != textSize) {
                        AppSettings.webTextSize = textSize;
                        SetupPrefs.putSetupInt(textSize, "webTextSize");
                    }
                    item.setValue(textSize + "%");
                    page.listView.re(index);
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    ExIfView view = (ExIfView) first;
                    Node node = (Node) second;
                    int choice = (Integer) value;
                    // Choice 1 hands the view to its delete listener, and any choice other than 0
                    // or 1 does nothing.
                    if (choice != 0) {
                        if (choice == 1) {
                            view.delItemClickListener.invoke(view);
                        }
                    } else {
                        // Here b holds a mode, not a row: MODE_IF0 maps to MODE_IF1, and every
                        // other mode maps to MODE_WHEN1. A null node is replaced by an empty
                        // ENodes.
                        int mode = index == ExIf.MODE_IF0 ? ExIf.MODE_IF1 : ExIf.MODE_WHEN1;
                        view.showMode(node == null ? new ENodes() : node, mode);
                    }
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    MkVarElementToolsView view = (MkVarElementToolsView) first;
                    Context context = (Context) second;
                    int choice = (Integer) value;
                    int defaultIndex = MkVarElementToolsView.defaultIndex;
                    TreeItem element = view.getListSelectElement().getItemData(index);
                    Unit result;
                    // With no element at b, no choice acts, not even select.
                    if (element == null) {
                        result = Unit.INSTANCE;
                    } else {
                        // Choice 0 selects the row, and choice 2 copies the element's key or tag
                        // name. Choice 3 opens the code dialog with false and choice 4 with true.
                        // Choice 1 and all others do nothing.
                        if (choice != 0) {
                            if (choice != 2) {
                                if (choice != 3) {
                                    if (choice == 4) {
                                        TreeItem selected = view.getListSelectElement().getItemData(index);
                                        view.prepareCodeDialog(selected.detail, true);
                                    }
                                } else {
                                    TreeItem selected = view.getListSelectElement().getItemData(index);
                                    view.prepareCodeDialog(selected.detail, false);
                                }
                            } else if (element.detail.key != null) {
                                CommonUtils.copyToClipboard(view.getContext(), element.detail.key);
                                App.Companion.toast(element.detail.key);
                            } else {
                                // Fall back to the tag name taken from the element's title
                                List groups = StringUtilsKt.firstRegexGroups(String.valueOf(element.title), "<(\\w*)");
                                // The code reads entry 1, so the list must hold at least two
                                // entries; for a title "<div id=x>", the pattern's capture is
                                // "div". If there is no match, nothing is copied.
                                if (groups != null && groups.size() > 1) {
                                    CommonUtils.copyToClipboard(context, (String) groups.get(1));
                                    App.Companion.toast("\u5df2\u590d\u5236\uff1a" + groups.get(1));
                                }
                            }
                        } else {
                            view.getListSelectElement().select(index);
                        }
                        result = Unit.INSTANCE;
                    }
                    return result;
                }
            case 9:
                {
                    WebDebugView.ResItemData item = (WebDebugView.ResItemData) first;
                    cn.obsavan.toolutils.listview.ListView listView = (cn.obsavan.toolutils.listview.ListView) second;
                    String url = (String) value;
                    Unit result;
                    // Empty input is ignored, and so is input whose whitespace-stripped text gives
                    // a count of zero; in both cases no rule is added.
                    if (url.length() == 0 || TextUtils2.countMatches(" ", url.replaceAll("\\s", ""), "") == 0) {
                        result = Unit.INSTANCE;
                    } else {
                        // The rule is added even when it differs from the item's URL; only an
                        // exact match marks the item.
                        AdRuleCache.INSTANCE.addRule(url);
                        if (url.equals(item.getUrl())) {
                            App.Companion app = App.Companion;
                            app.toast(app.getString2(cn.obsavan.mbrowser.R.string.完成));
                            // The old name is wrapped in del tags so the row shows the resource as
                            // struck out.
                            item.setName("<del>" + item.getName2() + "</del>");
                            listView.re(index);
                        }
                        result = Unit.INSTANCE;
                    }
                    return result;
                }
            default:
                {
                    // The default branch covers kind 0 and any kind above 9.
                    FunctionSpec spec = (FunctionSpec) first;
                    EventCardView card = (EventCardView) second;
                    String comment = (String) value;
                    spec.comment = comment;
                    card.listView.re(index);
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Stores the same four fields as the other general constructor; the two differ only in
     * parameter order.
     */
    public q(Object first, int position, Object second, int kind) {
        a = kind;
        c = first;
        b = position;
        d_3 = second;
    }

    public q(Object first, Object second, int position, int kind) {
        a = kind;
        c = first;
        d_3 = second;
        b = position;
    }
}
