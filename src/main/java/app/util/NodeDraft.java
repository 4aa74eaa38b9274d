/*
 * Mutable holder for an optional ARRNode with an enabled flag, true by default, and title, hint
 * and description strings that start empty.
 */
package app.util;

import cn.nr19.jian.token.ARRNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeDraft {
    @Nullable
    public ARRNode node;
    public boolean enabled = true;
    @NotNull
    public String title = "";
    @NotNull
    public String hint = "";
    @NotNull
    public String description = "";
}
