/*
 * Mutable box of edge coordinates and two Rect buffers. It also computes the screen end of a
 * dragged floating view.
 */
package app.view;

import android.graphics.Rect;

import app.floating.DragFloatView;

import org.jetbrains.annotations.NotNull;

public final class ViewBounds {
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int height;
    public int offsetX;


    @NotNull
    public Rect tempRect;
    @NotNull
    public Rect clipRect;

    public final float computeEnd(DragFloatView view) {
        // Adds width and translation to right; for example, right 100, width 50 and translationX
        // 10 give 160.
        return (float) (this.right + view.getWidth()) + view.getTranslationX();
    }
}
