/*
 * An IntUnaryOperator that hands each value to 火狐扩展管理.decrementCounter and returns its result.
 */
package cn.obsavan.gecko;

import java.util.function.IntUnaryOperator;

public final class IntOperator implements IntUnaryOperator {
    @Override // java.util.function.IntUnaryOperator
    public final int applyAsInt(int i) {
        return 火狐扩展管理.decrementCounter(i);
    }
}
