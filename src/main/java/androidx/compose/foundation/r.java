package androidx.compose.foundation;

import android.graphics.RenderNode;

public final class r {
    public static RenderNode a() {
        return new RenderNode("AndroidEdgeEffectOverscrollEffect");
    }
}
