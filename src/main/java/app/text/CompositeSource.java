/*
 * Wraps one target object that plays a different role depending on which constructor ran: an
 * ArrayList filled through add2 and addAll, a SparseArray, or a studio card that backs the
 * ScriptHost methods. The ScriptHost methods cast target to StudioCardBase to reach its host view,
 * root node and data card, so they work only on instances built with the Object constructor. Two
 * of them show a pop-up list card at the given point through App.withActivity and pass the pick to
 * an action object built from the options, the card and the callback.
 */
package app.text;

import android.util.SparseArray;

import functions.ValueCallback2;
import app.action3.CardActionCallback;
import app.editor.KrListener;
import app.host.ScriptHost;
import app.ui.MultiLambda;
import editor.NodeBuilder;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.extend.studio.mk.IndexSelectAction;
import cn.obsavan.extend.studio.mk.StudioCardBase;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.extend.studio.mk.card.MkVarListItem;
import cn.nr19.jian.token.LeiNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class CompositeSource implements ScriptHost {
    /**
     * Holds the ArrayList, SparseArray or card given at construction; its real type decides which
     * methods can run without a ClassCastException.
     */
    public final Object target;

    public CompositeSource(int capacity) {
        this.target = new ArrayList(capacity);
    }

    @Override
    public void runWithNode(NodeBuilder nodeBuilder, LeiNode leiNode, ValueCallback2 callback) {
        // A null node means the whole card, so a node is built fresh from the card.
        if (leiNode == null) {
            leiNode = ((StudioCardBase) this.target).buildLeiNode();
        }
        KrListener coreView = getCoreView();
        // Without a host view nothing happens and the callback is never invoked.
        if (coreView != null) {
            coreView.editNode(nodeBuilder, leiNode, callback);
        }
    }

    public CompositeSource() {
        this.target = new SparseArray();
    }

    @Override
    public void sendText(float x, float y, String text, ValueCallback2 callback) {
        // Unlike runWithNode, this does not check the host for null.
        KrListener coreView = ((StudioCardBase) this.target).getHost();
        coreView.showTextInput(x, y, text, callback);
    }

    @Override
    public void sendTextTo(float x, float y, String text, ValueCallback2 callback) {
        ArrayList options = new ArrayList();
        // The three fixed labels are copied into a mutable list that both the select action and
        // the list card are built from, so their positions line up.
        Collection defaults = ArraysKt.asList(new String[]{"读源码", "打开", "其它"});
        CollectionsKt.addAll(options, defaults.toArray(new String[0]));
        final IndexSelectAction indexSelectAction = new IndexSelectAction(options, x, y, (StudioCardBase) this.target, text, callback);
        String[] optionArray = (String[]) options.toArray(new String[0]);
        String[] items = Arrays.copyOf(optionArray, optionArray.length);
        ArrayList listItems = new ArrayList();
        // Turns every option into an entry of the list card
        for (int index = 0; index < items.length; index++) {
            listItems.add(new ListItem(items[index]));
        }
        // The card opens at the given point and the select action handles whichever entry is
        // picked.
        App.Companion.withActivity(new ListCardBuilder(listItems, 0, x, y, indexSelectAction));
    }

    public CompositeSource(Object target) {
        this.target = target;
    }

    @Override
    public KrListener getCoreView() {
        return ((StudioCardBase) this.target).getHost();
    }

    @Override
    public LeiNode getRootNode() {
        return ((StudioCardBase) this.target).buildLeiNode();
    }

    public final void add2(Object element) {
        ((ArrayList) this.target).add(element);
    }

    @Override
    public void onPointer(float x, float y, final CardActionCallback actionCallback) {
        KrCardData dataCard = ((StudioCardBase) this.target).findDataCard();
        HashMap names = new HashMap();
        if (dataCard != null) {
            Iterable dataList = dataCard.getDataList();
            if (dataList != null) {
                for (MkVarListItem item : (Iterable<MkVarListItem>) dataList) {
                    // Only named entries without children count; putting names into a map drops
                    // duplicates, so each name appears once.
                    if (item.getName().length() > 0 && !item.hasChild()) {
                        names.put(item.getName(), 1);
                    }
                }
            }
        }
        ArrayList variables = new ArrayList();
        Set keys = names.keySet();
        // HashMap key order is not insertion order, so the menu does not follow the order of the
        // data card's list.
        CollectionsKt.addAll(variables, keys.toArray(new String[0]));
        // With no usable names a toast is shown and actionCallback is never called.
        if (variables.size() == 0) {
            App.Companion.toast("未定义变量");
            return;
        }
        final MultiLambda multiLambda = new MultiLambda(actionCallback, variables, 10);
        String[] variableArray = (String[]) variables.toArray(new String[0]);
        String[] items = Arrays.copyOf(variableArray, variableArray.length);
        ArrayList listItems = new ArrayList();
        // Turns every variable name into an entry of the list card
        for (int index = 0; index < items.length; index++) {
            listItems.add(new ListItem(items[index]));
        }
        App.Companion.withActivity(new ListCardBuilder(listItems, 0, x, y, multiLambda));
    }

    public final void addAll(Object value) {
        // Null adds nothing.
        if (value == null) {
            return;
        }
        ArrayList list = (ArrayList) this.target;
        // Supported shapes are tested in turn: arrays, then Collection, which gets a bulk addAll
        // before the general Iterable path, then a bare Iterator, which is drained and left
        // exhausted. Passing new String[]{"a", "b"} to a list holding x leaves x, a, b.
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            // Empty arrays skip the capacity growth and add nothing.
            if (!(values.length == 0)) {
                list.ensureCapacity(list.size() + values.length);
                Collections.addAll(list, values);
            }
            return;
        }
        if (value instanceof Collection) {
            list.addAll((Collection) value);
            return;
        }
        if (value instanceof Iterable) {
            Iterator iterator = ((Iterable) value).iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        } else {
            if (!(value instanceof Iterator)) {
                // Any other type, such as a Map or a String, is rejected with its class in the
                // message.
                StringBuilder sb = new StringBuilder("Don't know how to spread ");
                sb.append(value.getClass());
                throw new UnsupportedOperationException(sb.toString());
            }
            Iterator iterator = (Iterator) value;
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        }
    }
}
