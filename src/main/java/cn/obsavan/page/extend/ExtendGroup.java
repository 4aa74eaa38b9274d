/*
 * Mutable record for one collapsible extension group: its id, its display name and whether it is
 * expanded.
 */
package cn.obsavan.page.extend;

import org.jetbrains.annotations.NotNull;

public final class ExtendGroup {
    public long groupId;
    @NotNull
    public String name;
    public boolean expanded;
    
    public ExtendGroup() {
        this.name = "";
    }

    public ExtendGroup(int i) {
    }
}
