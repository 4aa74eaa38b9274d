/*
 * Turns edit-list items into an EON keyed by item name and builds new items.
 */
package edlist;

import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.nr19.jian.object.EON;
import cn.nr19.u.view.list.list_ed.EdListItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class EdListUtils {
    /**
     * Type 1 values become Integer through toIntValue. Type 2 and every other type store
     * getValue() unchanged. An empty list gives an empty EON.
     */
    @NotNull
    public static EON toEon(@NotNull List<EdListItem> list) {
        EON eon = new EON();
        for (EdListItem next : list) {
            int type = next.getType();
            if (type != 1) {
                if (type != 2) {
                    eon.put(next.getName(), (Object) next.getValue());
                } else {
                    eon.put(next.getName(), (Object) next.getValue());
                }
            } else {
                // type 1 items hold numbers
                eon.put(next.getName(), (Object) Integer.valueOf(StringUtilsKt.toIntValue(next.getValue())));
            }
        }
        return eon;
    }

    /**
     * Only img, name and type are set here; the item's value is left unset.
     */
    @NotNull
    public static EdListItem createItem(int type, @NotNull String img, @NotNull String name) {
        EdListItem edListItem = new EdListItem();
        edListItem.setImg(img);
        edListItem.setName(name);
        edListItem.setType(type);
        return edListItem;
    }
}
