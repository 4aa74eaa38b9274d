/*
 * Tree node data: optional parent link, child list, title, summary, lookup key and an arbitrary
 * attached object.
 */
package app.code;

import android.text.SpannableString;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class TreeItemDetail {
    @Nullable
    public TreeItemDetail parent;
    @Nullable
    public SpannableString title;
    @Nullable
    public SpannableString summary;
    @Nullable
    public Object tag;
    @Nullable
    public String key;
    @Nullable
    public List<TreeItemDetail> children;
}
