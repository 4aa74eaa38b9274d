/*
 * A value type for an item with an id, a label and a selected flag, whose equals, hashCode and
 * toString are all built from these three fields.
 */
package cn.obsavan.page.compose;

public final class SelectableItem {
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
            // A null itemId or label throws NullPointerException here and in hashCode.
            return this.itemId.equals(other.itemId) && this.label.equals(other.label) && this.selected == other.selected;
        }
        return false;
    }
    @Override
    public final int hashCode() {
        // Example: id "a", label "b", selected true gives (97 * 31 + 98) * 31 + 1231 = 97486.
        return (this.itemId.hashCode() * 31 + this.label.hashCode()) * 31 + Boolean.hashCode(this.selected);
    }
    @Override
    public final String toString() {
        return new StringBuilder("\u9879(id=").append(this.itemId).append(", label=").append(this.label).append(", selected=").append(this.selected).append(")").toString();
    }
}
