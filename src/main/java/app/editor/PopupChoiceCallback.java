/*
 * Handles the index chosen on the popup card built by EditorActions.sendTextTo. It reads the label
 * at that index and opens the matching action menu at the same point, with the original text and
 * finish callback.
 */
package app.editor;

import app.action4.ActionMenus;

import java.util.ArrayList;

import functions.ValueCallback2;

import kotlin.Unit;

public final class PopupChoiceCallback implements ValueCallback2 {

    public final ArrayList items;
    public final float x;
    public final float y;
    public final EditorActions owner;
    public final String text;
    public final ValueCallback2 callback;

    public PopupChoiceCallback(ArrayList arrayList, float f, float f2, EditorActions editorActions, String str, ValueCallback2 valueCallback2) {
        this.items = arrayList;
        this.x = f;
        this.y = f2;
        this.owner = editorActions;
        this.text = str;
        this.callback = valueCallback2;
    }

    @Override
    public final Object invoke(Object obj) {
        int selected = (Integer) obj;
        // The index must be within items, or get throws IndexOutOfBoundsException. The label found
        // there is passed on as the menu type.
        Object item = items.get(selected);
        item.getClass();
        String type = (String) item;
        KrListener view = owner.view.getKrListener();
        ActionMenus.showActionMenu(x, y, view, type, text, callback);
        return Unit.INSTANCE;
    }
}
