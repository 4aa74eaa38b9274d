/*
 * Row state for one tree entry: flags read by TreeAdapter, display title, backing detail and a
 * '-'-separated path.
 */
package app.code;

import android.text.SpannableString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeItem {
    public boolean selected;
    public boolean expanded;
    public boolean hasChildren;
    public boolean visible;
    @NotNull
    public TreeItemDetail detail = new TreeItemDetail();
    @Nullable
    public SpannableString title;
    @NotNull
    public String path = "1";
}
