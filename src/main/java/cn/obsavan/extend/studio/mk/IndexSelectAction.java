/*
 * Receives a list index, takes the string at that position and opens an action menu at the stored
 * screen coordinates. The menu gets the source card's host as listener, the picked name, the label
 * and the follow-up action.
 */
package cn.obsavan.extend.studio.mk;

import java.util.ArrayList;

import app.action4.ActionMenus;
import app.editor.KrListener;

import functions.ValueCallback2;
import kotlin.Unit;

public final class IndexSelectAction implements ValueCallback2 {
    public final ArrayList list;

    public final float posX;

    public final float posY;

    public final StudioCardBase source;

    public final String label;

    public final ValueCallback2 action;

    public IndexSelectAction(ArrayList list,
                                    float posX, float posY, StudioCardBase source,
                                    String label, ValueCallback2 action) {

        this.list = list;
        this.posX = posX;
        this.posY = posY;
        this.source = source;
        this.label = label;
        this.action = action;
    }

    @Override
    public final Object invoke(Object it) {
        // The argument must be an Integer within the list's bounds, and the element must be a
        // String. Otherwise the cast or the get throws before any menu appears.
        String name = (String) list.get((Integer) it);
        KrListener listener = source.getHost();
        ActionMenus.showActionMenu(posX, posY, listener, name, label, action);

        return Unit.INSTANCE;
    }
}
