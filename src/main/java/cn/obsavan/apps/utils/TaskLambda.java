/*
 * Packs many one-argument callbacks into a single class, and the int kind picks the branch that
 * invoke runs. The fields target, extra and index change meaning per kind. Usually target is the
 * edited item or view, extra the owning editor or page, and index the list row. Most branches
 * write the argument onto target and then redraw row index through the owner's list. This makes
 * the on-screen row match the data right away. Others handle a menu choice, where 0 and 1 pick
 * actions, or create or delete database rows.
 */
package cn.obsavan.apps.utils;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.IndexedCallbackDispatcher;
import app.ui.ViewActionLambda;
import ad.rule.cache.AdRuleCache;
import ad.rule.cache.AdRuleStore;
import android.view.View;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.sql.YiChangTiShiBMD;
import cn.obsavan.extend.studio.mk.FunctionSpec;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback;
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor;
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor;
import cn.obsavan.extend.studio.mk._list.HuanDeng.HuanDengCard;
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.extend.studio.mk.card.MkVarListItem;
import cn.obsavan.gecko.ActivityInvoker;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.extend.AdFilterPage;
import cn.obsavan.page.extend.AdFilterView;
import cn.obsavan.page.extend.WebResListView;
import cn.obsavan.page.extend.WebResListView.ResItem;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeList;
import cn.obsavan.page.ivue.listview.treelist.TreeListItem;
import cn.nr19.jian.token.E3Node;
import cn.nr19.jian.token.ENode;
import cn.nr19.jian.token.JsNode;
import cn.nr19.jian.token.StrNode;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.blankj.utilcode.util.ThreadUtils;

import app.compat.CompatFns;
import app.list.DataItem;
import studio.lantafen.DataCardView;
import app.action4.EditorNodeUtils;
import edlist.EdListUtils;
import app.ui.card.EventCardView;
import app.editor.ExtendEditView;
import app.editor.SearchEngineView;
import app.editor.SearchEngineView.EngineItem;
import app.files.FileUtils2;
import app.text.ErrorLogger;
import jian.schema.NodeSchema;
import app.ui.setup.SetupListView;
import app.util.TextUtils2;
import editor.NodeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.litepal.LitePal;

/** Single-argument callback; {@code kind} selects which action runs. */
public final class TaskLambda implements Function1 {

    /**
     * Row position passed to the owner's list refresh or removal; in kind 0 it is the tree
     * position to expand.
     */
    public final int index;
    public final Object extra;
    public final Object target;
    public final int kind;

    public TaskLambda(Object target, Object extra, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.index = index;
    }

    /**
     * Fixes kind 12: the card is the target and the Function1 is the callback that receives the
     * result.
     */
    public TaskLambda(int index, CardView cardView, Function1 function1) {
        this.kind = 12;
        this.index = index;
        this.target = cardView;
        this.extra = function1;
    }

    /**
     * The caller picks kind and extra here, while target is always the RecyclerView.
     */
    public TaskLambda(RecyclerView recyclerView, int index, int kind, Object extra) {
        this.kind = kind;
        this.target = recyclerView;
        this.index = index;
        this.extra = extra;
    }

    /**
     * Fixes kind 11, storing the studio in extra and the tree item in target, the reverse of the
     * other constructors' view-in-target layout.
     */
    public TaskLambda(ExtendStudio extendStudio, int i, TreeListItem treeListItem) {
        this.kind = 11;
        this.extra = extendStudio;
        this.index = i;
        this.target = treeListItem;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                String folderName = (String) obj;
                // An empty folder name shows a toast and creates nothing.
                if (folderName.length() == 0) {
                    App.Companion.toast(App.Companion.getString2(cn.obsavan.mbrowser.R.string.名称不可为空));
                } else {
                    Bookmark bookmark = new Bookmark();
                    bookmark.setCatalog(((TreeListItem) target).getId());
                    // Type 15 marks the saved bookmark as a folder entry under the catalog of the
                    // target tree item.
                    bookmark.setType(15);
                    bookmark.setName(folderName);
                    bookmark.save();
                    TreeListItem treeListItem = new TreeListItem();
                    treeListItem.setName(bookmark.getName());
                    treeListItem.setParent(((TreeListItem) target));
                    long id = bookmark.getId();
                    // The tree item reuses the database id, and its level is one deeper than the
                    // parent's, so a child of a level-2 folder gets level 3.
                    treeListItem.setId((int) id);
                    treeListItem.setLevel(((TreeListItem) target).getLevel() + 1);
                    // The child list is created on demand, because a leaf item may have none yet.
                    if (((TreeListItem) target).getChild() == null) {
                        ((TreeListItem) target).setChild(new ArrayList());
                    }
                    List<TreeListItem> child = ((TreeListItem) target).getChild();
                    child.getClass();
                    child.add(treeListItem);
                    ((TreeList) extra).expandItem(index);
                }
                return Unit.INSTANCE;
            case 1:
                String value = (String) obj;
                ((EdListView) target).setValueAt(index, value);
                List<EdListItem> list = ((EdListView) target).getList();
                list.getClass();
                // After the value changes, the whole list is serialised with toEon, and the
                // attribute list is rebuilt from that text.
                String varKey = EdListUtils.toEon(list).toString();
                ElementCard.Companion.fillAttrList((EdListView) target, varKey);
                return Unit.INSTANCE;
            case 2:
                ((EdListItem) target).setValue(ElementCard.Companion.getDIRECTIONS().get(((Number) obj).intValue()));
                ((ElementCard) extra).getMAttr().getListView().re(index);
                return Unit.INSTANCE;
            case 3:
                String attrValue = (String) obj;
                ((EdListView) target).setValueAt(index, attrValue);
                List<EdListItem> items = ((EdListView) target).getList();
                items.getClass();
                String attrKey = EdListUtils.toEon(items).toString();
                // Same flow as kind 1, but the rebuilt attribute list comes from the linear-layout
                // editor.
                LinearLayoutCardEditor.Companion.populateAttrList((EdListView) target, attrKey);
                return Unit.INSTANCE;
            case 4:
                ((EdListItem) target).setName((String) obj);
                ((ScrollLayoutEditor) extra).getMAttr().getListView().re(index);
                return Unit.INSTANCE;
            case 5:
                ((EdListItem) target).setValue(HuanDengCard.Companion.getStyleNames().get(((Number) obj).intValue()));
                ((HuanDengCard) extra).getMAttr().getListView().re(index);
                return Unit.INSTANCE;
            case 6:
                NodeBuilder nodeBuilder = (NodeBuilder) obj;
                nodeBuilder.getClass();
                ((EdListItem) target).setValue(nodeBuilder.source);
                NodeSchema schema = EditorNodeUtils.getFactory();
                ENode nodeType = nodeBuilder.nodeType;
                nodeType.getClass();
                ((EdListItem) target).setValueType(nodeType == ENode.c_jian ? 5 : nodeType == ENode.c_js ? 6 : nodeType == ENode.c_e2 ? 12 : 0);
                ((CardEditor) extra).getMAttr().getListView().re(index);
                return Unit.INSTANCE;
            case 7:
                String rule = (String) obj;
                // Blank rules are dropped before reaching the cache, using the same TextUtils2
                // check as name validation elsewhere.
                if (rule.length() == 0 || TextUtils2.countMatches(" ", rule.replaceAll("\\s", ""), "") == 0) {
                    return Unit.INSTANCE;
                }
                AdRuleCache.INSTANCE.addRule(rule);
                // Only when the rule equals this resource's url is the row struck through with a
                // del tag and redrawn; other rules are cached silently.
                if (rule.equals(((ResItem) target).getUrl())) {
                    App.Companion.toast(App.Companion.getString2(cn.obsavan.mbrowser.R.string.完成));
                    ((ResItem) target).setName("<del>" + ((ResItem) target).getName2() + "</del>");
                    ((WebResListView) extra).getListView().re(index);
                }
                return Unit.INSTANCE;
            case 8:
                if (((Number) obj).intValue() == 0) {
                    // The item's sign holds the AdSql id as decimal text; non-numeric text makes
                    // parseInt throw before anything is deleted.
                    int parseInt = Integer.parseInt(((EdListItem) target).getSign());
                    ArrayList rules = AdRuleCache.rules;
                    ReentrantReadWriteLock.WriteLock writeLock = AdRuleCache.writeLock;
                    AdSql adSql = LitePal.find(AdSql.class, parseInt);
                    if (adSql != null) {
                        // The subscription's folder, named by its sign, and its file, named by its
                        // name, are both removed from the adblock directory before the row is
                        // deleted.
                        FileUtils2.deleteAll(new File(ErrorLogger.concat(AppData.adblockDir, adSql.getSign(), "/")));
                        FileUtils2.deleteAll(new File(CompatFns.concat(AppData.adblockDir, adSql.getName())));
                        adSql.delete();
                        // The in-memory rule list is changed under the cache's write lock. Only
                        // the first store whose type equals the id is removed, and the loop stops
                        // there.
                        writeLock.lock();
                        try {
                            int size = rules.size();
                            for (int i = 0; i < size; i++) {
                                if (((AdRuleStore) rules.get(i)).type == parseInt) {
                                    rules.remove(i);
                                    break;
                                }
                            }
                        } finally {
                            writeLock.unlock();
                        }
                    }
                    ((AdFilterView) extra).listView.removeAt(index);
                }
                return Unit.INSTANCE;
            case 9:
                int intValue = ((Number) obj).intValue();
                // Choice 0 opens a single-line edit of the item name and choice 1 asks for delete
                // confirmation; any other value does nothing.
                if (intValue != 0) {
                    if (intValue == 1) {
                        String message = App.Companion.getString2(cn.obsavan.mbrowser.R.string.删除确认);
                        ViewActionLambda viewActionLambda = new ViewActionLambda((AdFilterPage) extra, index, 6);
                        String confirmText = App.Companion.getString2(cn.obsavan.mbrowser.R.string.确定);
                        App.Companion.withActivity(new ConfirmOrEditAction(null, message, confirmText, App.Companion.getString2(cn.obsavan.mbrowser.R.string.取消), viewActionLambda, 0));
                    }
                } else {
                    DialogUtils2.showSingleLineInput(App.Companion.getString2(cn.obsavan.mbrowser.R.string.编辑), "", ((ListItem) target).getName(), new androidx.compose.foundation.n((ListItem) target, (AdFilterPage) extra, index, 9));
                }
                return Unit.INSTANCE;
            case 10:
                // Only choice 0 deletes: the row is dropped from the view, and then the record
                // with the item's id is deleted.
                if (((Number) obj).intValue() == 0) {
                    ((ListView) target).removeViewAt(index);
                    LitePal.delete(YiChangTiShiBMD.class, ((ListItem) extra).getId());
                }
                return Unit.INSTANCE;
            case 11:
                ((ExtendStudio) extra).deleteFileCallback(index, (TreeListItem) target, (Integer) obj);
                return Unit.INSTANCE;
            case 12:
                int defaultIndex = SetupListView.DEFAULT_INDEX;
                // A nonzero choice clears the tag, hides the card and passes ""
                // to the callback. Choice 0 hands the work to ThreadUtils.
                if (((Number) obj).intValue() != 0) {
                    ((CardView) target).setTag(cn.obsavan.mbrowser.R.id.TAG, "");
                    ((CardView) target).setVisibility(View.GONE);
                    ((Function1) extra).invoke("");
                } else {
                    // The index and card are wrapped into dispatcher objects before being posted
                    // with runOnUiThread.
                    ThreadUtils.runOnUiThread(new ActivityInvoker(new IndexedCallbackDispatcher(index, new androidx.camera.camera2.adapter.d((CardView) target, (Function1) extra, 23), 7), 1));
                }
                return Unit.INSTANCE;
            case 13:
                ((DataItem) target).setName((String) obj);
                ((cn.obsavan.toolutils.listview.ListView) extra).re(index);
                return Unit.INSTANCE;
            case 14:
                String newValue = (String) obj;
                ((EdListItem) target).setValue(newValue);
                ((ExtendEditView) extra).getVConf().getListView().re(index);
                return Unit.INSTANCE;
            case 15:
                ((EdListItem) target).setValue((String) obj);
                ((DataCardView) extra).getListView().re(index);
                return Unit.INSTANCE;
            case 16:
                ((EngineItem) target).url = (String) obj;
                ((SearchEngineView) extra).getListView().re(index);
                return Unit.INSTANCE;
            case 17:
                NodeBuilder nodeBuilder2 = (NodeBuilder) obj;
                nodeBuilder2.getClass();
                // The function body node is chosen by node kind: c_jian becomes E3Node, c_js
                // becomes JsNode, and anything else is kept as plain StrNode text.
                if (nodeBuilder2.nodeType == ENode.c_jian) {
                    ((FunctionSpec) target).body = new E3Node(nodeBuilder2.source);
                } else if (nodeBuilder2.nodeType == ENode.c_js) {
                    ((FunctionSpec) target).body = new JsNode(nodeBuilder2.source);
                } else {
                    ((FunctionSpec) target).body = new StrNode(nodeBuilder2.source);
                }
                ((EventCardView) extra).listView.re(index);
                return Unit.INSTANCE;
            default:
                MkVarListItem varItem = (MkVarListItem) target;
                String name = (String) obj;
                name.getClass();
                // The variable is renamed first, so the ListActionCallback run with the current
                // activity sees the new name.
                varItem.setName(name);
                App.Companion.withActivity(new ListActionCallback((KrCardData) extra, index, 7));
                return Unit.INSTANCE;
        }
    }
}
