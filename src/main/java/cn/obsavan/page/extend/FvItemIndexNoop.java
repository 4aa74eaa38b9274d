/*
 * Takes an index and reads the list element there without using it, returning null for every valid
 * index.
 */
package cn.obsavan.page.extend;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FvItemIndexNoop implements Function1 {
    public final List items;

    public FvItemIndexNoop(List list) {
        this.items = list;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int intValue = ((Number) obj).intValue();
        this.items.get(intValue);
        return null;
    }
}
