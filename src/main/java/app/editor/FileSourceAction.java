/*
 * Turns a picked menu index into a way of choosing a source. Index 0 asks the owning
 * ExtendEditView to pick a path at the stored screen position, index 1 opens a one-line input
 * dialog, and any other index does nothing. Either result is handed to a callback built around the
 * stored list view.
 */
package app.editor;

import app.action3.CardActionCallback;
import app.ui.SwitchConsumer;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import functions.ValueCallback2;
import kotlin.Unit;

public final class FileSourceAction implements ValueCallback2 {
    public final ExtendEditView owner;
    public final float posX;
    public final Float posY;
    public final ListView listView;

    public FileSourceAction(ExtendEditView owner, float posX, Float posY, ListView listView) {
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;
        this.listView = listView;
    }

    @Override
    public final Object invoke(Object p) {
        int intValue = ((Integer) p).intValue();
        ListView listView = this.listView;
        if (intValue != 0) {
            if (intValue == 1) {
                String string2 = App.Companion.getString2(R.string.网络文件);
                DialogUtils2.showInputDialog(string2, App.Companion.getString2(R.string.地址), "", 1, new SwitchConsumer(listView, 27));
            }
        } else {
            // posY is a boxed Float that is unboxed here, so it must not be null when index 0 is
            // chosen.
            float f = posY;
            this.owner.pickPath(posX, f, new CardActionCallback(listView, 16));
        }
        return Unit.INSTANCE;
    }
}
