/*
 * Adapts two arguments by casting them and returning SaveableStateHolderImpl.d's result unchanged.
 */
package androidx.compose.runtime.saveable;

import functions.BiFunction;

public final class f implements BiFunction {
    @Override
    public final Object invoke(Object scope, Object holder) {
        return SaveableStateHolderImpl.d((SaverScope) scope, (SaveableStateHolderImpl) holder);
    }
}
