/*
 * Defers to MarqueeModifierNode$runAnimation$2.f and returns its result on each call.
 */
package androidx.compose.foundation;

import kotlin.jvm.functions.Function0;

public final class l_2 implements Function0 {
    @Override
    public final Object invoke() {
        return MarqueeModifierNode$runAnimation$2.f();
    }
}
