/*
 * Hosts the editor for one card file: a fixed info list whose row 0 holds the card type name and
 * row 1 a code value, followed by the views of a card editor (StudioCardBase) chosen from that
 * type name. setType(String) picks the card and builds a KrListener that sends the card's requests
 * for paths, menus and code editing back to this view and its CoderView. setType(StudioCardBase)
 * then rebuilds the root layout on the main thread. save() merges the info rows with the card's
 * own EON data and writes the result to fileData.path. Any call that reaches the card (save,
 * editNode) uses whichever card was set last.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.action4.ActionMenus;
import app.action4.EditorNodeUtils;
import app.custom.CustomCardEditor;
import app.files.CommonUtils;
import app.text.CompositeSource;
import app.util.PlayerAction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.TaskLambda;
import cn.obsavan.extend.item.NetItem;
import cn.obsavan.extend.studio.mk.StudioCardBase;
import cn.obsavan.extend.studio.mk._function._bofangqi.VideoParseCard;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.WebAttrCard;
import cn.obsavan.extend.studio.mk._function.h5reader.H5ReaderCard;
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard;
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor;
import cn.obsavan.extend.studio.mk._layout.biaoqianji.TagListCardEditor;
import cn.obsavan.extend.studio.mk._layout.drawer.DrawerPanel;
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor;
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard;
import cn.obsavan.extend.studio.mk._list.HuanDeng.HuanDengCard;
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor;
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.LiuBiaoQianPanel;
import cn.obsavan.extend.studio.mk._theme.menu.MenuThemePanel;
import cn.obsavan.extend.studio.mk._theme.nav.NavPanelEditor;
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavEditor;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.extend.studio.mk.card.MkVarListItem;
import cn.obsavan.mbrowser.R;
import cn.nr19.jian.token.ARRNode;
import cn.nr19.jian.token.E2Node;
import cn.nr19.jian.token.E3Node;
import cn.nr19.jian.token.EONJNode;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.JsNode;
import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.StrNode;
import cn.nr19.u.view.list.list_ed.EdListItem;

import jian.schema.NodeSchema;
import studio.lantafen.DataCardView;
import editor.CoderView;
import editor.NodeBuilder;
import functions.ValueCallback2;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.FileIOUtils;

@SuppressLint("ViewConstructor")
public final class MkItemView extends FrameLayout implements FileHost {

    @Override
    @NotNull
    public FileHost.FileData getFileData() {
        return fileData;
    }

    public void setFileData(@NotNull FileHost.FileData fileData) {
        this.fileData = fileData;
    }

    /**
     * Supplies the path that save() writes and that the listener resolves paths against, plus the
     * storeId the listener reports.
     */
    @NotNull
    public FileHost.FileData fileData;
    /**
     * The card editor now shown; it stays null until setType(StudioCardBase) runs, and while it is
     * null save() writes nothing and editNode requests are ignored.
     */
    @Nullable
    public StudioCardBase apiDef;

    @NotNull
    public final CoderView getMCoder() {
        return this.coder;
    }

    public final void setMCoder(@NotNull CoderView coder) {
        this.coder = coder;
    }

    /**
     * Made visible and loaded only through the listener's editNode, and only while a card is set.
     */
    @NotNull
    public CoderView coder;

    @NotNull
    public final DataCardView getMXinxi() {
        return this.info;
    }

    public final void setMXinxi(@NotNull DataCardView info) {
        this.info = info;
    }

    /**
     * Row 0 receives the type name in setType(String) and row 1 the value from setCode; after each
     * card switch it is re-added as the first child of root.
     */
    @NotNull
    public DataCardView info;

    /**
     * JSON that fails to parse does not abort the post. An empty NetItem is sent instead, so the
     * callback still goes through the NetItem editor (condition.ValueCallback2 kind 5).
     */
    public static void postNetItem(@NotNull String json, @NotNull ValueCallback2 callback) {

        NetItem item;

        try {
            item = new NetItem(json);
        } catch (Exception e) {
            item = new NetItem();
        }

        App.Companion.withActivity(new app.editor.condition.ValueCallback2(item, callback, 5));

    }

    /**
     * Writes a node into row 1 and tags the row with a value type chosen from the node kind.
     */
    public final void setCode(@NotNull final Node code) {

        // A list that holds only the type row has no row 1, so nothing is written.
        if (info.getListView().getList().size() == 1)
        {
            return;
        }

        EdListItem item = info.getListView().getItemAt(1);

        // StrNode maps to type 0, JsNode to 6, and both E2Node and E3Node to 5; any other node
        // kind leaves row 1 unchanged, though the row is still refreshed below.
        if (code instanceof StrNode)
        {
            item.setValueType(0);
            item.setValue(((StrNode) code).getValue());
        }
        else if (code instanceof JsNode)
        {
            item.setValueType(6);
            item.setValue(((JsNode) code).getValue());
        }
        else if (code instanceof E2Node)
        {
            item.setValueType(5);
            item.setValue(((E2Node) code).getValue());
        }
        else if (code instanceof E3Node)
        {
            item.setValueType(5);
            item.setValue(((E3Node) code).getValue());
        }

        info.getListView().re((1));
    }

    @Override
    public final void save() {
        // With no card there is nothing to merge, so the file on disk is left as it is.
        if (this.apiDef == null)
        {
            return;
        }
        else
        {
            NodeSchema schema = EditorNodeUtils.getFactory();
            // The node is built first from the info rows, so the card's entries added next go on
            // top of it.
            EONNode node = EditorNodeUtils.toNodeFromItems(this.getMXinxi().getListView().getList());

            StudioCardBase luKaKai = this.apiDef;

            // Each key and value from the card's own EON form is put into the node built from the
            // rows.
            for (Map.Entry entry : luKaKai.toEonNode().getDatas().entrySet()) {
                node.put((String) entry.getKey(), (Node) entry.getValue());
            }

            // The node's text form replaces the file's contents.
            FileIOUtils.writeFileFromString(this.getFileData().path, node.toString());
        }
    }

    @Nullable
    public final StudioCardBase getJiekou() {
        return this.apiDef;
    }

    public final void setJiekou(@Nullable StudioCardBase jiekou) {
        this.apiDef = jiekou;
    }

    @NotNull
    public final LinearLayout getMRoot() {
        return this.root;
    }

    public final void setMRoot(@NotNull LinearLayout root) {
        this.root = root;
    }

    /**
     * Its children are cleared and rebuilt on every card switch.
     */
    @NotNull
    public LinearLayout root;

    @Nullable
    public final EONNode getEonObj() {
        return this.eonObj;
    }

    public final void setEonObj(@Nullable EONNode ne) {
        this.eonObj = ne;
    }

    /**
     * Passed to the card's parseFuns to fill its views; its "数据" array loses the outgoing card's
     * typed variables whenever the card changes.
     */
    @Nullable
    public EONNode eonObj;

    public MkItemView(final Context context) {
        super(context);
    }

    /**
     * Stores the type name in row 0, maps it to a card editor, and hands that card to
     * setType(StudioCardBase).
     */
    public final void setType(@NotNull String type) {

        this.getMXinxi().getListView().setValueAt(0, type);

        NodeSchema schema = EditorNodeUtils.getFactory();

        // The listener reads fileData on every call rather than capturing it, so a later
        // setFileData is seen by cards that already exist.
        KrListener listener = new KrListener() {
            @Override
            public long getStoreId() {
                return getFileData().storeId;
            }

            @Override
            public String getFilePath() {
                return getFileData().path;
            }

            // Relative paths are resolved against the path of the file being edited.
            @Override
            public String resolvePath(@NotNull String path) {
                NodeSchema schema = EditorNodeUtils.getFactory();
                return EditorNodeUtils.resolveFilePath(path, getFilePath());
            }

            @Override
            public void showNodeAction(float x, float y, NodeBuilder builder, TaskLambda result) {
                ActionMenus.showFunctionMenu(x, y, result, builder, MkItemView.this);
            }

            @Override
            public void showTextInput(float x, float y, String value, ValueCallback2 callback) {
                // Text input goes through pickFile, with true as the last argument.
                MkItemView.this.pickFile(x, y, value, callback, true);
            }

            @Override
            public void showPathChooser(float x, float y, @NotNull String value, ValueCallback2 callback, boolean isStart) {
                MkItemView.this.showSourceMenu(x, y, value, callback, isStart);
            }

            @Override
            public void editNode(NodeBuilder builder, LeiNode node, ValueCallback2<? super NodeBuilder, Unit> nodeValueCallback2) {

                // With no card set, the request is dropped and the callback is never called.
                if (getJiekou() != null) {
                    getMCoder().setVisibility(View.VISIBLE);
                    CoderView mCoder = getMCoder();
                    StudioCardBase jiekou = getJiekou();

                    // The coder gets a CompositeSource built over the current card.
                    mCoder.load(builder, node, new CompositeSource(jiekou), nodeValueCallback2);
                }

            }
        };

        StudioCardBase panel;

        // Names are compared in this order: most come from localized string resources, a few are
        // literal strings, and the first match wins.
        if (type.equals(App.Companion.getString2(R.string.标签块))) {
            panel = new TagListCardEditor(listener);
        } else if (type.equals(App.Companion.getString2(R.string.自定义))) {
            panel = new CustomCardEditor(listener);
        } else {
            // The two list names and any unmatched name all get CardEditor; for example the name
            // "abc" fails every test and ends in the final else.
            if (!(type.equals(App.Companion.getString2(R.string.通用列表)) || type.equals(App.Companion.getString2(R.string.列表)))) {
                if (type.equals(App.Companion.getString2(R.string.幻灯片))) {
                    panel = new HuanDengCard(listener);
                } else if (type.equals("H5阅读框")) {
                    panel = new H5ReaderCard(listener);
                } else if (type.equals("抽屉布局")) {
                    panel = new DrawerPanel(listener);
                } else if  (type.equals(App.Companion.getString2(R.string.流标签))) {
                    panel = new LiuBiaoQianPanel(listener);
                } else if (type.equals(App.Companion.getString2(R.string.滚动面板))) {
                    panel = new ScrollLayoutEditor(listener);
                } else if (type.equals(App.Companion.getString2(R.string.线性面板))) {
                    panel = new LinearLayoutCardEditor(listener);
                } else if (type.equals(App.Companion.getString2(R.string.搜索面板))) {
                    panel = new SearchInputCard(listener);
                } else if (type.equals(App.Companion.getString2(R.string.TAB面板))) {
                    // The TAB name and the literal "卡片面板" both map to ElementCard.
                    panel = new ElementCard(listener);
                } else if (type.equals("卡片面板")) {
                    panel = new ElementCard(listener);
                } else if (type.equals(App.Companion.getString2(R.string.浏览框))) {
                    panel = new WebAttrCard(listener);
                } else if (type.equals(App.Companion.getString2(R.string.导航))) {
                    panel = new NavPanelEditor(listener);
                } else if (type.equals(App.Companion.getString2(R.string.菜单))) {
                    panel = new MenuThemePanel(listener);
                }else if (type.equals(App.Companion.getString2(R.string.手势导航))) {
                    panel = new TouchNavEditor(listener);
                } else if (type.equals(App.Companion.getString2(R.string.播放器))) {
                    panel = new VideoParseCard(listener);
                }else {
                    panel = new CardEditor(listener);
                }

            } else {
                panel = new CardEditor(listener);
            }

        }

        setType(panel);

    }

    public final void setType(@NotNull StudioCardBase jiekou) {

        // views may only be changed on the main thread
        if (!CommonUtils.isMainThread()) {
            // The whole switch is wrapped in a PlayerAction (code 1) and posted to runOnUi, and
            // this call changes nothing itself.
            App.Companion.runOnUi(new PlayerAction(this, jiekou, 1));
        } else {
            KrCardData dCard;
            // dCard comes from the outgoing card, not the incoming one.
            if (this.apiDef != null) {
                dCard = this.apiDef.findDataCard();
            } else {
                dCard = null;
            }

            // drop saved values of the previous card's typed top-level variables
            if (dCard != null) {
                // Used as a set of names, and each stored value is 1.
                HashMap names = new HashMap();

                KrCardData cardData = this.apiDef.findDataCard();
                Iterator items = cardData.getDataList().iterator();

                while (items.hasNext()) {
                    MkVarListItem item = (MkVarListItem) items.next();
                    // Only top-level variables (level 0) with a nonzero type are marked for
                    // removal.
                    if (item.getLevel() == 0 && item.getType() != 0) {
                        names.put(item.getName(), 1);
                    }
                }

                ARRNode updataNode;
                if (this.eonObj != null) {
                    EONNode eonNode = this.eonObj;
                    updataNode = eonNode.getArrayObj("数据");
                } else {
                    updataNode = null;
                }

                if (updataNode != null) {

                    int index = 0;

                    // The index moves only when nothing is removed, because removal shifts the
                    // next element into the current slot; for example, in [a, b, c] with a and b
                    // marked, a is removed at 0, b moves to 0 and is removed, and c is then kept
                    // at 0.
                    while (index < updataNode.getDatas().size()) {
                        Object element = updataNode.getDatas().get(index);
                        Node node = (Node) element;
                        // Elements that are not EONJNode are always kept.
                        if (node instanceof EONJNode) {
                            if (names.containsKey(((EONJNode) node).getName())) {
                                updataNode.getDatas().remove(index);
                                continue;
                            }
                        }

                        index++;
                    }
                }
            }

            // Pruning happens before parseFuns, so the new card never sees the old card's typed
            // values.
            this.root.removeAllViews();
            // apiDef is set before the views are built, so save and editNode already use the new
            // card.
            this.apiDef = jiekou;
            this.root.addView((View) this.info);
            // parseFuns may receive a null eonObj, and its result is cast to ArrayList.
            Iterator<View> views = ((ArrayList<View>) jiekou.parseFuns(this.eonObj)).iterator();

            while (views.hasNext()) {
                View view = views.next();
                this.root.addView(view);
            }

            // Adds 150 px of bottom padding below the last card view.
            this.root.setPadding(0,0,0,150);
        }
    }

}
