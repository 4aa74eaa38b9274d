/*
 * Mutable holder for NodeSwipeView's measure results: its onMeasure writes cachedWidthSpec,
 * cachedWidth and cachedHeight, then reuses that size while the width spec is unchanged and no
 * update is flagged.
 */
package app.editor.condition;

import android.view.View;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class MeasureCache {
    public int cachedFlag;
    public int cachedWidthSpec;
    public int cachedWidth;
    public int cachedHeight;

    @NotNull
    public final ArrayList<ArrayList<View>> childViews = new ArrayList<>();

    @NotNull
    public final ArrayList<Integer> rowHeights = new ArrayList<>();

    @NotNull
    public final ArrayList<Integer> rowWidths = new ArrayList<>();
}
