package cn.obsavan.page.extend;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.utils.ExtendUtils;
import functions.FourArgCallback;
import functions.ValueCallback2;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mode 0 handles the share dialog's button index. Any other mode feeds the item list into a
 * Compose lazy list.
 */
public final class ConfirmCallback implements ValueCallback2 {
    public final int mode;
    public final List<ListItem> items;

    public ConfirmCallback(List<ListItem> list, int mode) {
        this.mode = mode;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj) {
        if (this.mode != 0) {
            LazyListScope scope = (LazyListScope) obj;
            List<ListItem> list = this.items;
            androidx.compose.material3.x0 keyFactory = new androidx.compose.material3.x0(9);
            // One lazy item per list entry. Keys and content types come from the same list.
            scope.items(list.size(), new ExtendItemList.ItemKey(keyFactory, list), new ExtendItemList.ItemContentType(list),
                    (FourArgCallback) ComposableLambdaKt.composableLambdaInstance(2039820996, true, new ExtendItemList.ItemContent(list)));
            return Unit.INSTANCE;
        }
        int intValue = ((Integer) obj).intValue();
        // Index 1 does nothing. Index 0 shares with isCloud true; every other index shares with
        // isCloud false.
        if (intValue != 1) {
            ArrayList ids = new ArrayList();
            Iterator<ListItem> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                // Only ids are passed on, in list order. An empty list gives an empty id list.
                ids.add(Long.valueOf(((ListItem) iterator.next()).getId()));
            }
            boolean isCloud = intValue == 0;
            ExtendUtils.shareExtensions(ids, isCloud);
        }
        return Unit.INSTANCE;
    }
}
