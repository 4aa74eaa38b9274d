/*
 * Implements many small one-argument callbacks in a single Function1, with the field a choosing
 * which branch invoke runs. The constructors store a target object in c, a second object in d_3
 * and a row index in b. invoke casts the argument and both objects to the types its branch
 * expects. Most branches handle a rename, a value choice or a delete confirmation: they update a
 * list item and then redraw row b or the whole list, and some also write the change to LitePal or
 * to a file. Every branch returns Unit.
 */
package androidx.compose.foundation.lazy;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState;
import androidx.fragment.app.FragmentManager;

import cn.wellalix.page.web.WebPage;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.ExtendGroupSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback;
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor;
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.extend.studio.mk.card.MkVarListItem;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.dia.FvDiaMg;
import cn.obsavan.page.extend.ActionRunnable;
import cn.obsavan.page.extend.FvAttrView;
import cn.obsavan.page.extend.OfflinePage;
import cn.obsavan.page.extend.UaSettingsPage;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeList;
import cn.obsavan.page.ivue.listview.treelist.TreeListItem;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.nr19.jian_view.JianView;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import app.action3.CardActionCallback;
import studio.lantafen.DataCardView;
import app.editor.SearchEngineView;
import app.settings.AppSettings;
import app.settings.SetupPrefs;

import java.util.ArrayList;


import kotlin.jvm.functions.Function1;

import org.litepal.LitePal;
import kotlin.Unit;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.FileUtils;

public final class j_2 implements Function1 {
    /**
     * Chooses the branch in invoke; b is the row position the branch edits, and c and d_3 are cast
     * there to the branch's target and owner.
     */
    public final int a;
    public final int b;
    public final Object c;
    public final Object d_3;

    /**
     * The two kind-taking constructors differ only in argument order, so callers must match c, d_3
     * and b to the types the chosen kind casts to.
     */
    public j_2(Object target, Object payload, int index, int kind) {
        this.a = kind;
        this.c = target;
        this.d_3 = payload;
        this.b = index;
    }

    /**
     * Always builds kind 9, which pushes the key string to a WebPage's debug view.
     */
    public j_2(int index, WebPage target, String key) {
        this.a = 9;
        this.b = index;
        this.c = target;
        this.d_3 = key;
    }

    public j_2(Object target, int index, Object payload, int kind) {
        this.a = kind;
        this.c = target;
        this.b = index;
        this.d_3 = payload;
    }

    @Override
    public final Object invoke(Object obj) {
        // Used only by kind 13, as the backward step count from b.
        int i = 0;
        switch (this.a) {
            // Renames a bookmark tree item. An empty name shows a toast and changes nothing;
            // otherwise row b is refreshed through the activity before the database write.
            case 1:
                TreeListItem treeListItem = (TreeListItem) c;
                TreeList treeList = (TreeList) d_3;
                String str = (String) obj;
                // Calling getClass on the argument throws NullPointerException when it is null, so
                // a null name never reaches the length check.
                str.getClass();
                if (str.length() == 0) {
                    App.Companion companion = App.Companion;
                    companion.toast(companion.getString2(R.string.名称不可为空));
                    break;
                }
                treeListItem.setName(str);
                App.Companion.withActivity(new ListActionCallback(treeList, b, 4));
                // Looks up the Bookmark row with the item's id. When there is none, only the
                // in-memory name changes and the method returns early.
                Bookmark bookmark = LitePal.find(Bookmark.class, treeListItem.getId());
                if (bookmark == null) {
                    return Unit.INSTANCE;
                }
                bookmark.setName(treeListItem.getName());
                bookmark.save();
                break;
            // Unlike kind 1, this accepts an empty name and only redraws row b of the card's child
            // list.
            case 2:
                EdListItem edListItem = (EdListItem) c;
                ElementCard elementCard = (ElementCard) d_3;
                String str2 = (String) obj;
                str2.getClass();
                edListItem.setName(str2);
                elementCard.getMChildView().getListView().re(b);
                break;
            case 3:
                ((EdListItem) c).setName((String) obj);
                ((LinearLayoutCardEditor) d_3).getMChildView().getListView().re(b);
                break;
            // The chosen Integer indexes ScrollLayoutEditor.DIRECTIONS, and that entry becomes the
            // item's value.
            case 4:
                ((EdListItem) c).setValue(ScrollLayoutEditor.DIRECTIONS.get(((Integer) obj).intValue()));
                ((ScrollLayoutEditor) d_3).getMAttr().getListView().re(b);
                break;
            // An empty name is silently ignored. A non-empty one renames the item, redraws row b
            // and updates the "name" column of the ExtendGroupSql row with the item's id.
            case 5:
                ListItem listItem = (ListItem) c;
                ListView listView = (ListView) d_3;
                String str3 = (String) obj;
                str3.getClass();
                if (str3.length() > 0) {
                    listItem.setName(str3);
                    listView.re(b);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", str3);
                    LitePal.update(ExtendGroupSql.class, contentValues, listItem.getId());
                    break;
                }
                break;
            // obj is the chosen option: 0 deletes the file at path c and drops row b before
            // redrawing the whole list; any other choice does nothing.
            case 6:
                String str4 = (String) c;
                if (((Integer) obj).intValue() == 0) {
                    FileUtils.delete(str4);
                    cn.obsavan.toolutils.listview.ListView listView2 = ((OfflinePage) d_3).listView;
                    listView2.getList().remove(b);
                    listView2.re();
                    break;
                }
                break;
            // Row b shows the localized "random" label when StringUtilsKt.isNullOrEmpty accepts
            // the input, otherwise the trimmed text. The trimmed text is stored either way before
            // the package dialog is shown again.
            case 7:
                EdListView edListView = (EdListView) c;
                UaSettingsPage uaSettingsPage = (UaSettingsPage) d_3;
                String str5 = (String) obj;
                str5.getClass();
                if (StringUtilsKt.isNullOrEmpty(str5)) {
                    edListView.setValueAt(b, App.Companion.getString2(R.string.随机));
                } else {
                    edListView.setValueAt(b, StringsKt.trim(str5).toString());
                }
                boolean gestureSearch = AppSettings.gestureSearchSwitch;
                String obj2 = StringsKt.trim(str5).toString();
                obj2.getClass();
                SetupPrefs.putSetupString("伪装包名", obj2);
                uaSettingsPage.showPackageDialog();
                break;
            // Opens an FvDiaMg dialog for item b's name. A "dia:" prefix is cut off first, e.g.
            // "dia:abc" is passed as url "abc" and "abc" unchanged.
            case 8:
                EdListView edListView2 = (EdListView) c;
                FvAttrView fvAttrView = (FvAttrView) d_3;
                AppCompatActivity appCompatActivity = (AppCompatActivity) obj;
                appCompatActivity.getClass();
                String name = edListView2.getItemAt(b).getName();
                name.getClass();
                FvDiaMg fvDiaMg = new FvDiaMg();
                // requireArguments throws when a fragment has no arguments, so the empty Bundle
                // must be set before the url is put.
                fvDiaMg.setArguments(new Bundle());
                if (StringsKt.startsWith(name, "dia:", false)) {
                    fvDiaMg.requireArguments().putString("url", name.substring(4));
                } else {
                    fvDiaMg.requireArguments().putString("url", name);
                }
                fvDiaMg.setDismissListener(new ActionRunnable(fvAttrView, 4));
                FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
                supportFragmentManager.getClass();
                // showAllowingStateLoss lets the dialog open even after the activity has saved its
                // state.
                fvDiaMg.showAllowingStateLoss(supportFragmentManager, (String) null);
                break;
            // Only index 0 sends the key to the debug view, and only when that view exists; kind 9
            // returns directly.
            case 9:
                if (b == 0 && ((WebPage) c).getMDebugView() != null) {
                    ((WebPage) c).getMDebugView().setElementData((String) d_3);
                }
                return Unit.INSTANCE;
            // Choice 0 detaches view c from its parent and removes row b from the list. A view
            // with no parent throws at the getClass check.
            case 10:
                View view = (View) ((JianView) c);
                cn.obsavan.toolutils.listview.ListView listView3 = (cn.obsavan.toolutils.listview.ListView) d_3;
                int defaultMode = EvrAttrSetupView.DEFAULT_MODE;
                if (((Integer) obj).intValue() == 0) {
                    ViewParent parent = view.getParent();
                    parent.getClass();
                    ((ViewGroup) parent).removeView(view);
                    listView3.getList().remove(b);
                    listView3.re();
                    break;
                }
                break;
            // Stores the text as item value and redraws only row b.
            case 11:
                EdListItem edListItem2 = (EdListItem) c;
                DataCardView dataCardView = (DataCardView) d_3;
                String str6 = (String) obj;
                str6.getClass();
                edListItem2.setValue(str6);
                dataCardView.getListView().re(b);
                break;
            // Choice 0 removes engine b only when b is a valid index, then posts
            // CardActionCallback kind 17. When the list view holds exactly one child it posts that
            // callback again, so both posts can happen.
            case 12:
                SearchEngineView.EngineListView engineListView = (SearchEngineView.EngineListView) c;
                SearchEngineView searchEngineView = (SearchEngineView) d_3;
                if (((Integer) obj).intValue() == 0) {
                    ArrayList<SearchEngineView.EngineItem> arrayList = engineListView.items;
                    if (arrayList.size() > b && b != -1) {
                        engineListView.items.remove(b);
                        App.Companion.withActivity(new CardActionCallback(engineListView, 17));
                    }
                    if (searchEngineView.getListView().getChildCount() == 1) {
                        App.Companion.withActivity(new CardActionCallback(engineListView, 17));
                    }
                }
                break;
            // Choice 0 deletes item b from the flat list; a nested item (level not 0) is first
            // taken out of its parent's child list.
            case 13:
                MkVarListItem mkVarListItem = (MkVarListItem) c;
                KrCardData krCardData = (KrCardData) d_3;
                ArrayList<MkVarListItem> arrayList2 = krCardData.getDataList();
                int defaultValue = KrCardData.DEFAULT_VALUE;
                if (((Integer) obj).intValue() == 0) {
                    if (mkVarListItem.getLevel() != 0) {
                        // walk back from the item to find its parent, down to index 0
                        while (true) {
                            // Walks back from b: the first earlier item with a lower level is
                            // taken as the parent. E.g. b=5, items 5 to 3 at that level or deeper
                            // and item 2 lower, so the item is removed from item 2's children. The
                            // walk stops after index 0.
                            if (i > b) {
                                break;
                            } else if (arrayList2.get(b - i).getLevel() < mkVarListItem.getLevel()) {
                                arrayList2.get(b - i).getChildList().remove(mkVarListItem);
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    // The flat removal comes after the walk so that positions b - i still point at
                    // the same items while it runs.
                    arrayList2.remove(b);
                    krCardData.refreshList();
                    break;
                }
                break;
            // Handles kind 0 and every kind not listed above. It accepts only names ending in
            // ".mk" or ".e3v", case-sensitive, so "a.mk" is stored while "a.MK" shows the message.
            default:
                EdListItem edListItem3 = (EdListItem) c;
                EdListView edListView3 = (EdListView) d_3;
                String str7 = (String) obj;
                str7.getClass();
                if (StringsKt.endsWith(str7, ".mk", false) || StringsKt.endsWith(str7, ".e3v", false)) {
                    edListItem3.setValue(str7);
                    edListView3.re(b);
                    break;
                } else {
                    DialogUtils2.showMessage("仅支持 mk/e3v 视图文件");
                    break;
                }
        }
        // Kinds 1 and 9 can return earlier; every path yields Unit.
        return Unit.INSTANCE;
    }
}
