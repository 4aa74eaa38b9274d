/*
 * Shows a list of function specs as rows that the user can reorder, add to and edit. Each row is a
 * DataItem holding a FunctionSpec under "obj". Nodes enter through addNodes and leave in row order
 * through exportNodes. setCardName switches between event mode and parameter mode, which changes
 * the label on every row's config button. The editor and selector methods open dialogs or popups
 * from the CompositeSource and return the result through a callback, and the object selector popup
 * is created once and reused.
 */
package app.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.browser.ActionClickListener;
import app.browser.DialogAction;
import app.browser.ViewClickListener;

import cn.wellalix.page.web.WebDialogCallback;
import cn.obsavan.apps.utils.ViewActionClickListener;
import cn.obsavan.extend.studio.mk.FunctionSpec;
import cn.obsavan.extend.studio.mk.StudioCardBase;
import cn.obsavan.gecko.ActivityInvoker;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.ListView;
import cn.obsavan.toolutils.listview.TagListView;
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeRevealCallback;
import cn.nr19.jian.token.ARRNode;
import cn.nr19.jian.token.E2Node;
import cn.nr19.jian.token.E3Node;
import cn.nr19.jian.token.EONJNode;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.JsNode;
import cn.nr19.jian.token.NEventNode;
import cn.nr19.jian.token.NFunNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.StrNode;

import com.blankj.utilcode.util.ThreadUtils;

import app.files.CommonUtils;

import app.editor.condition.NodeBiCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.list.DataItem;
import app.list.MapItemAdapter;

import org.apache.commons.io.input.s_2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.jian.dialog.NodeDialogHelper;

import app.text.CompositeSource;

import app.ui.DispatchLambda;
import com.blankj.utilcode.util.ColorUtils;

@SuppressLint({"ViewConstructor"})
public final class EventCardView extends LinearLayout {
    @NotNull
    public final CompositeSource listener;
    @NotNull
    public final ListView listView;
    @NotNull
    public String key;
    @Nullable
    public NodeDialogHelper jianObjectSelectDialog;
    public float downX;
    public float downY;

    public EventCardView(@NotNull Context context, @NotNull CompositeSource listener) {
        super(context);
        this.listener = listener;
        // Starts true so that it matches the adapter's initial "听众" label.
        this.eventMode = true;
        inflate(context, R.layout.qr_card_event, this);
        View listViewRoot = this.findViewById(R.id.listView);
        this.listView = (ListView) listViewRoot;
        ListView list = this.listView;
        // The adapter is built on the same list that the ListView returns, so rows added with
        // listView.addItem and rows read by exportNodes are the rows the adapter draws and swaps.
        CopyOnWriteArrayList<DataItem> items = list.getList();
        EventCardAdapter adapter = new EventCardAdapter(R.layout.qr_ev_card_fun_item, items);
        adapter.label = "听众";
        list.initSingleColumn(adapter, false);
        this.findViewById(R.id.btnHide).setOnClickListener(new ViewClickListener(this, 16));
        this.listView.setNestedScrollingEnabled(true);
        MapItemAdapter nAdapter = this.listView.getNAdapter();
        if (nAdapter != null) {
            // convert attaches these ids to every row, so a row view reaches the child click
            // listener only if its id is in this array.
            nAdapter.setChildClickIds(new int[]{R.id.btnUp, R.id.btnDown, R.id.btnConfig, R.id.btnNotes, R.id.btnDelete,
                    R.id.ttName, R.id.ttNotes, R.id.ttCode});
        }
        MapItemAdapter nAdapter1 = this.listView.getNAdapter();
        if (nAdapter1 != null) {
            nAdapter1.setOnItemChildClickListener(new s_2(this, 7));
        }
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.listView.setHasFixedSize(true);
        MapItemAdapter nAdapter2 = this.listView.getNAdapter();
        // This adapter is the ItemMoveListener for the swipe callback, so drag moves end in its
        // onItemMove.
        EventCardAdapter moveAdapter = (EventCardAdapter) nAdapter2;
        int width = CommonUtils.dpToPx(180);
        int height = CommonUtils.dpToPx(130);
        SwipeRevealCallback swipeCallback = new SwipeRevealCallback(moveAdapter, width, height);
        (new ItemTouchHelper(swipeCallback)).attachToRecyclerView(this.listView);
        this.findViewById(R.id.btnAdd).setOnClickListener(new ActionClickListener(this, 17));
        // Reset to empty after setup so that the first setCardName call takes the key.
        this.key = "";
    }

    // Only EONNode entries become rows, and any other node type is skipped without notice. Each
    // entry is parsed with fromNode, using true as the second argument, and appended after the
    // existing rows in input order.
    public final void addNodes(@NotNull ArrayList nodeList) {
        Iterator iterator = nodeList.iterator();

        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            if (node instanceof EONNode) {
                FunctionSpec fp = FunctionSpec.FunctionSpecParser.fromNode((EONNode) node, true);
                DataItem item = new DataItem();
                item.putValue("obj", fp);
                listView.addItem(item);
            }
        }
    }

    public final void setCardName(@NotNull String name) {
        // With setCardName("A") and then setCardName("B"), the title shows "B" but key stays "A".
        if (this.key.length() == 0) {
            this.key = name;
        }

        ((TextView) this.findViewById(R.id.ttName)).setText(name);
        // Only the exact name "事件" turns event mode on; any other name gives rows the "参数" label.
        this.eventMode = name.equals("事件");
        MapItemAdapter nAdapter = this.listView.getNAdapter();
        EventCardAdapter adapter = (EventCardAdapter) nAdapter;
        // Rows that are already bound keep their old button text until they are rebound, because
        // convert reads the label only when it binds a row.
        if (!this.eventMode) {
            adapter.label = "参数";
        } else {
            adapter.label = "听众";
        }
    }

    // When spec is given, its name, parameters, return type and comment fill the fields. When spec
    // is null, a new FunctionSpec becomes the target and the fields start as the layout leaves
    // them. Dialog creation is handed to DispatchLambda on the UI thread, and FunctionEditorBinder
    // then wires the buttons.
    public final void showFunctionEditor(@Nullable FunctionSpec spec, @NotNull Function1 callback) {
        FunctionSpec target;
        if (spec != null) {
            target = spec;
        } else {
            target = new FunctionSpec();
        }

        View ly = View.inflate(this.getContext(), R.layout.mk_card_function_create, null);

        TextView btnAdd = (TextView) ly.findViewById(R.id.tdName);
        TagListView tv = (TagListView) ly.findViewById(R.id.listPar);
        View btnPar = ly.findViewById(R.id.btnReturnType);
        TextView ttf = (TextView) ly.findViewById(R.id.ttReturnType);
        TextView ne = (TextView) ly.findViewById(R.id.tdNotes);
        tv.initStyle(R.layout.o_tag_max);
        // Tag taps go to DialogAction, which receives this card and the tag list.
        tv.setOnItemClickListener(new DialogAction(this, tv, 3));
        btnPar.setOnClickListener(new ViewActionClickListener(this, ttf, 6));

        if (spec != null) {
            btnAdd.setText(spec.name);
            ARRNode params = spec.params;
            if (params != null) {
                Iterable datas = params.getDatas();
                if (datas != null) {
                    // Only EONJNode parameters become tags, each shown with its toString text;
                    // other parameter nodes are not shown.
                    for (Node node : (Iterable<Node>) datas) {
                        if (node instanceof EONJNode) {
                            String itr = ((EONJNode) node).toString();
                            tv.addTag(new DataItem(itr));
                        }
                    }
                }
            }

            String returnType = spec.returnType;
            // A null return type is shown as "无".
            ttf.setText(returnType == null ? "无" : returnType);
            ne.setText(spec.comment);
        }

        // trailing tag used to add a new parameter
        tv.addTag(new DataItem("  +  "));

        // target is passed instead of spec, so new and existing functions reach the callback
        // through the same confirm path.
        FunctionEditorBinder binder = new FunctionEditorBinder(ly, target, ne, btnAdd, ttf, tv, callback);
        DispatchLambda dispatch = new DispatchLambda(ly, binder, 27);
        // runOnUiThread runs at once on the main thread and otherwise posts to it, so this method
        // can be called from any thread.
        ThreadUtils.runOnUiThread(new ActivityInvoker(dispatch, 1));
    }

    // A given spec is turned into an NFunNode, and its name, parameters and type are copied into a
    // new NEventNode that the popup shows as the current value; a null spec passes null. The
    // picked node goes to WebDialogCallback together with spec and callback.
    public final void showObjectSelector(float x, float y, @Nullable FunctionSpec spec, @NotNull Function1<? super FunctionSpec, Unit> callback) {
        NodeDialogHelper current = this.jianObjectSelectDialog;
        CompositeSource source = this.listener;
        if (current == null) {
            this.jianObjectSelectDialog = source.createPopup();
        }

        NEventNode eventNode;
        if (spec != null) {
            eventNode = new NEventNode();
            NFunNode funNode = spec.toNode();
            eventNode.setName(funNode.getName());
            eventNode.setPars(funNode.getPars());
            eventNode.setType(funNode.getType());
        } else {
            eventNode = null;
        }

        NodeDialogHelper selectDialog = this.jianObjectSelectDialog;
        if (selectDialog != null) {
            selectDialog.show(x, y, eventNode, ((StudioCardBase) source.target).buildLeiNode(), 5, n -> { new WebDialogCallback(spec, callback, 9).invoke(n, null); return Unit.INSTANCE; });
        }
    }

    // Unlike showObjectSelector, this creates a new popup on every call, does not store it, and
    // shows no current node.
    public final void showStringSelector(float x, float y, @NotNull String value, @NotNull Function1<? super String, Unit> callback) {
        CompositeSource source = this.listener;
        source.createPopup().show(x, y, null, ((StudioCardBase) source.target).buildLeiNode(), 6, n -> { new NodeBiCallback(callback, 1).invoke(n, null); return Unit.INSTANCE; });
    }

    // Each row needs a FunctionSpec under "obj" and a non-null comment. "名称" and "返回类型" are always
    // written, with "通用" used when returnType is null. "参数" and "操作" are written only when
    // non-null, and "注释" only when the comment is non-empty. For example, a spec named "f" with
    // null params, body and returnType and an empty comment exports as {"名称": "f", "返回类型": "通用"}.
    @NotNull
    public final ARRNode exportNodes() {
        ARRNode result = new ARRNode();
        Iterator<DataItem> iterator = this.listView.getList().iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next().values.get("obj");
            FunctionSpec param1 = (FunctionSpec) obj;
            EONNode node = new EONNode();
            node.put("名称", new StrNode(param1.name));
            ARRNode params = param1.params;
            if (params != null) {
                node.put("参数", params);
            }

            Node body = param1.body;
            if (body != null) {
                node.put("操作", body);
            }

            String tag = param1.returnType;
            if (tag == null) {
                tag = "通用";
            }

            node.put("返回类型", new StrNode(tag));
            String ref = param1.comment;
            if (ref.length() > 0) {
                node.put("注释", new StrNode(ref));
            }

            result.put(node);
        }

        return result;
    }

    // setEventMode changes only this flag and leaves the row label unchanged; only setCardName
    // updates both.
    public boolean eventMode;

    @Nullable
    public final NodeDialogHelper getJianObjectSelectDialog() {
        return jianObjectSelectDialog;
    }

    public final void setJianObjectSelectDialog(@Nullable NodeDialogHelper dialog) {
        jianObjectSelectDialog = dialog;
    }

    public final float getDownX() {
        return downX;
    }

    public final void setDownX(float downX) {
        this.downX = downX;
    }

    public final float getDownY() {
        return downY;
    }

    public final void setDownY(float downY) {
        this.downY = downY;
    }

    @NotNull
    public final String getKEY() {
        return key;
    }

    public final void setKEY(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public final CompositeSource getListener() {
        return listener;
    }

    @NotNull
    public final ListView getListView() {
        return listView;
    }

    public final void setEventMode(boolean eventMode) {
        this.eventMode = eventMode;
    }

    public static final class EventCardAdapter extends MapItemAdapter implements SwipeRevealCallback.ItemMoveListener {
        @NotNull
        public String label;

        @Override
        public final void onItemMove(int from, int to) {
            // Swapping the adapter's data, which is the ListView's list, keeps the stored order
            // the same as the shown order, so exportNodes writes the dragged order.
            Collections.swap(getData(), from, to);
            notifyItemMoved(from, to);
        }

        @Override
        protected void convert(@NotNull com.chad.library.adapter.base.BaseViewHolder holder, @NotNull DataItem item) {
            if (holder != null && item != null) {
                Object obj = item.values.get("obj");
                FunctionSpec spec = (FunctionSpec) obj;
                // The row title is the spec's signature() text, not its bare name.
                holder.setText(R.id.ttName, spec.signature());
                // The notes line shows only when the comment is non-empty (setGone takes isGone),
                // and its text is prefixed with "// ".
                if (spec.comment.length() == 0) {
                    holder.setGone(R.id.ttNotes, true);
                } else {
                    holder.setGone(R.id.ttNotes, false);
                    holder.setText(R.id.ttNotes, "// " + spec.comment);
                }

                TextView codeView = (TextView) holder.getView(R.id.ttCode);
                Node body = spec.body;
                if (body != null) {
                    // E3Node and E2Node bodies use the key colour, JsNode uses js and StrNode uses
                    // tStr. A null body or any other node type leaves the code view's text and
                    // colour as they were.
                    int pos;
                    if (body instanceof E3Node) {
                        pos = R.color.key;
                        codeView.setTextColor(ColorUtils.getColor(pos));
                        codeView.setText(((E3Node) body).getValue());
                    } else if (body instanceof E2Node) {
                        pos = R.color.key;
                        codeView.setTextColor(ColorUtils.getColor(pos));
                        codeView.setText(((E2Node) body).getValue());
                    } else if (body instanceof JsNode) {
                        pos = R.color.js;
                        codeView.setTextColor(ColorUtils.getColor(pos));
                        codeView.setText(((JsNode) body).getValue());
                    } else if (body instanceof StrNode) {
                        pos = R.color.tStr;
                        codeView.setTextColor(ColorUtils.getColor(pos));
                        codeView.setText(((StrNode) body).getValue());
                    }
                }

                // Every bind copies the current label, so a mode change reaches a row when it is
                // next bound.
                holder.setText(R.id.btnConfig, this.label);
                int[] content = this.getChildClickIds();
                if (content != null) {
                    // The registered ids are copied and attached on every bind, so recycled row
                    // views always carry them.
                    holder.addOnClickListener(Arrays.copyOf(content, content.length));
                }
            }

        }

        public EventCardAdapter() {
            super(0, null);
            throw new NullPointerException();
        }

        /**
         * layoutResId is the row layout, and data becomes the list that onItemMove swaps.
         */
        public EventCardAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }
    }

}
