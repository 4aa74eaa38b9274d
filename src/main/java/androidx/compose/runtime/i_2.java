/*
 * Function2 bound to a SlotWriter and a RememberManager. It unboxes the Integer first argument and
 * passes it with the second argument to GapComposerKt.b.
 */
package androidx.compose.runtime;

import androidx.compose.runtime.composer.RememberManager;
import androidx.compose.runtime.composer.gapbuffer.SlotWriter;

import kotlin.jvm.functions.Function2;

public final class i_2 implements Function2 {
    public final RememberManager a;
    public final SlotWriter b;

    /**
     * The writer comes first here but is stored in b, and the manager is passed first to
     * GapComposerKt.b.
     */
    public i_2(SlotWriter slotWriter, RememberManager rememberManager) {
        this.a = rememberManager;
        this.b = slotWriter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return GapComposerKt.b(this.a, this.b, ((Integer) obj).intValue(), obj2);
    }
}
