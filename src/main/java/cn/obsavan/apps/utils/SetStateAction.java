package cn.obsavan.apps.utils;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;

public final class SetStateAction implements Function0 {
    public final boolean ts;
    public final List items;
    public final MutableState state;

    public SetStateAction(boolean bl, List list, MutableState mutableState) {
        this.ts = bl;
        this.items = list;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // When ts is true the state becomes an empty set. Otherwise it becomes the set of all
        // indices of items.
        this.state.setValue(this.ts ? EmptySet.INSTANCE : kotlin.collections.CollectionsKt.toSet(kotlin.collections.CollectionsKt.getIndices(this.items)));
        return Unit.INSTANCE;
    }
}
