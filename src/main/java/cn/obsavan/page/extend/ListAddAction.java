/*
 * Adds incoming values to a shared list, with the behaviour fixed by the mode given at
 * construction. Mode 0 takes a single string, mode 1 appends a whole list, and any other mode
 * either fills an empty list or attaches the items as children of its last entry.
 */
package cn.obsavan.page.extend;

import app.text.CommonHelpers;
import app.text.StrFormat;
import cn.obsavan.extend.studio.mk.card.KrCardData;
import cn.obsavan.extend.studio.mk.card.MkVarListItem;
import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class ListAddAction implements ValueCallback2 {
    public final int mode;
    public final ArrayList list;

    public ListAddAction(ArrayList list, int mode) {
        this.mode = mode;
        this.list = list;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        int mode = this.mode;
        ArrayList list = this.list;
        switch (mode) {
            case 0:
                String name = (String) obj;
                if (StringsKt.trim(name).toString().length() > 0) {
                    CommonHelpers.addListItem(name, list);
                }
                // Mode 0 returns FALSE rather than Unit, and a blank or whitespace-only name adds
                // nothing.
                return Boolean.FALSE;
            case 1:
                ArrayList items = (ArrayList) obj;
                int cardDefault = KrCardData.DEFAULT_VALUE;
                list.addAll(items);
                return Unit.INSTANCE;
            default:
                // When the list is not empty, its final element must be an MkVarListItem or the
                // cast throws ClassCastException; getFromEnd with 1 selects that element.
                ArrayList tags = (ArrayList) obj;
                int tagDefault = KrCardData.DEFAULT_VALUE;
                // An empty list takes the items directly; otherwise they become children of the last entry
                if (list.size() == 0) {
                    list.addAll(tags);
                } else {
                    ((MkVarListItem) StrFormat.getFromEnd(list, 1)).setChild(tags);
                }
                return Unit.INSTANCE;
        }
    }
}
