/*
 * Handles the pick from a two-entry 地址/文件 menu and forwards the resulting value to callback. Index
 * 0 opens a text input dialog titled and hinted 地址, whose result reaches callback through a
 * CardActionCallback. Index 1 asks target to pick a path at the stored offsets and passes the
 * result on through an ActionDispatcher. Any other index does nothing, and Unit is returned either
 * way.
 */
package app.action4;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import app.action3.ActionDispatcher;
import app.action3.CardActionCallback;

import app.editor.FileHost;

import kotlin.Unit;

import functions.ValueCallback2;

public final class AddressChoiceCallback implements ValueCallback2 {

    public final FileHost target;
    public final float offsetX;

    public final float offsetY;

    public final ValueSetCallback callback;

    public AddressChoiceCallback(FileHost target, float offsetX, float offsetY, ValueSetCallback callback) {
        this.target = target;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object o) {
        // o must be a boxed Integer; a null or a value of another type makes this cast throw.
        int discriminator = (int) o;
        ValueSetCallback valueSetCallback= callback;
        switch (discriminator) {
            case 0: {
                String label = App.Companion.getString2(R.string.地址);
                DialogUtils2.showInputDialog(label, label, "", 1,
                        new CardActionCallback(valueSetCallback, 23));
                break;
            }
            case 1: {
                ActionDispatcher dispatcher = new ActionDispatcher(
                        valueSetCallback, 16);
                // The picker is anchored at the same point the menu was opened from.
                target.pickPath(offsetX, offsetY, (ValueCallback2) dispatcher);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
