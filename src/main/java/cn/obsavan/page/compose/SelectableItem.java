package cn.obsavan.page.compose;

import cn.obsavan.apps.utils.HashCodes;

import strings.StringBuilders;

public final class SelectableItem {
    /**
     * Equality uses all three fields, and so does hashCode, keeping the two consistent.
     */
    public final String itemId;
    public final String label;
    public final boolean selected;
    public SelectableItem(String string, String string2, boolean bl) {
        this.itemId = string;
        this.label = string2;
        this.selected = bl;
    }
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof SelectableItem) {
            SelectableItem other = (SelectableItem)object;
            // itemId and label must not be null, or equals and hashCode throw
            // NullPointerException.
            return this.itemId.equals(other.itemId) && this.label.equals(other.label) && this.selected == other.selected;
        }
        return false;
    }
    @Override
    public final int hashCode() {
        return HashCodes.combine(this.itemId.hashCode() * 31, 31, this.label) + Boolean.hashCode(this.selected);
    }
    @Override
    public final String toString() {
        return StringBuilders.of("\u9879(id=", this.itemId, ", label=", this.label, ", selected=").append(this.selected).append(")").toString();
    }
}
