/*
 * Turns an index into the pair (index, element at that index) and passes both to the stored
 * item-content function, returning its result.
 */
package cn.obsavan.page.extend;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FvIndexedItemFunction implements Function1 {
    public final androidx.compose.material3.x0 itemContent;
    public final List items;

    public FvIndexedItemFunction(androidx.compose.material3.x0 content, List list) {
        this.itemContent = content;
        this.items = list;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int intValue = ((Number) obj).intValue();
        Integer itemNum = Integer.valueOf(intValue);
        // An index outside the list makes List.get throw before itemContent runs.
        Object item = this.items.get(intValue);
        return this.itemContent.invoke(itemNum, item);
    }
}
