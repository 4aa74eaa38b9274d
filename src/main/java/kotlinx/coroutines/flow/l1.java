/*
 * Generic flow contract that extends two parent interfaces and redeclares the suspending emit,
 * which takes a value and a continuation.
 */
package kotlinx.coroutines.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface l1<T> extends q1_2<T>, e<T> {
    boolean b(T value);

    @NotNull
    kotlinx.coroutines.flow.internal.r c();

    void e();

    @Override
    @Nullable
    Object emit(T value, @NotNull Continuation<? super Unit> continuation);
}
