/*
 * Serves the script-host calls of one JianEditorView. sendTextTo and onPointer both build a list
 * of labels, show it as a list card at the touch point and pass the chosen index to a callback
 * that holds the same list. That callback can then turn the index back into a label. sendText
 * skips the card and forwards straight to the view's KrListener.
 */
package app.editor;

import app.text.CommonHelpers;
import app.action3.CardActionCallback;
import app.studio.DispatchAction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.nr19.jian.token.NVarNode;

import app.host.ScriptHost;

import functions.ValueCallback2;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;

public final class EditorActions implements ScriptHost {
    public final JianEditorView view;

    public EditorActions(JianEditorView jianEditorView) {
        this.view = jianEditorView;
    }

    @Override // app.host.ScriptHost
    public final void sendTextTo(float x, float y, String text, ValueCallback2<? super String, Unit> finish) {
        text.getClass();
        ArrayList items = new ArrayList<>();
        // There are three fixed labels. Their order matters because PopupChoiceCallback reads the
        // chosen label back from this same list by index.
        kotlin.collections.CollectionsKt.addAll(items, CollectionsKt.listOf(new String[]{"读源码", "打开", "其它"}).toArray(new String[0]));
        PopupChoiceCallback choice = new PopupChoiceCallback(items, x, y, this, text, finish);
        String[] strArr = (String[]) items.toArray(new String[0]);
        String[] names = Arrays.copyOf(strArr, strArr.length);
        ArrayList cards = new ArrayList<>();
        // Each label becomes one card row in list order, so row i corresponds to items[i] and
        // names[i].
        for (int i = 0; i < names.length; i++) CommonHelpers.addListItem(names[i], cards);
        App.Companion.withActivity(new ListCardBuilder(cards, 0, x, y, choice));
    }

    @Override // app.host.ScriptHost
    public final KrListener getCoreView() {
        return this.view.getKrListener();
    }

    @Override // app.host.ScriptHost
    public final void onPointer(float x, float y, CardActionCallback callback) {
        // Only NVarNode entries among the collected nodes add a name, in the order they are
        // collected.
        Iterable iterable = view.getJianView().collectData().getNodes();
        ArrayList list = new ArrayList();

        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (element instanceof NVarNode) {
                list.add(((NVarNode) element).getName());
            }
        }
        // When there are no variables, only a toast appears and the callback is never invoked.
        if (list.size() == 0) {
            App.Companion.toast("未定义变量");
            return;
        }
        DispatchAction dispatchAction = new DispatchAction(callback, list, 2);
        String[] strArr = (String[]) list.toArray(new String[0]);
        String[] names = Arrays.copyOf(strArr, strArr.length);
        ArrayList cards = new ArrayList<>();
        for (int i = 0; i < names.length; i++) CommonHelpers.addListItem(names[i], cards);
        App.Companion.withActivity(new ListCardBuilder(cards, 0, x, y, dispatchAction));
    }

    @Override // app.host.ScriptHost
    public final void sendText(float x, float y, String text, ValueCallback2<? super String, Unit> finish) {
        // In ViewListener, showTextInput opens the file dialog through pickFile with relative
        // paths. As a result, finish receives a picked path rather than typed text.
        KrListener oy = this.view.getKrListener();
        oy.getClass();
        oy.showTextInput(x, y, text, finish);
    }
}
