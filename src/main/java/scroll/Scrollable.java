package scroll;

/**
 * A view that follows the editor's scrolling (line numbers, fast-scroll thumb).
 */
public interface Scrollable {
    void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert);
}
