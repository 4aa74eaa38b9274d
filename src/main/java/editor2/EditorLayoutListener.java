/*
 * Re-lays out a CodeEditor's bottom bar and editor area whenever a global layout pass reports a
 * new content-view height.
 */
package editor2;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.obsavan.extend.studio.coder.codeer.CodeEditor;

// Keeps the 100px bottom bar at the bottom and the editor above it whenever the height changes.
public final class EditorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CodeEditor editor;

    public final FrameLayout.LayoutParams bottomParams;

    public EditorLayoutListener(CodeEditor editor2, FrameLayout.LayoutParams layoutParams) {
        this.editor = editor2;
        this.bottomParams = layoutParams;
    }

    @Override
    public final void onGlobalLayout() {
        CodeEditor editor2 = this.editor;
        int height = editor2.contentView.getHeight();
        // lastHeight holds the last height handled, so layout passes at an unchanged height do
        // nothing; without this check each pass would set new params and request yet another
        // layout.
        if (editor2.lastHeight != height) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            // The top margin puts the bar's top 100px above the content bottom; for example,
            // height 1920 gives a margin of 1820.
            layoutParams.setMargins(0, height - 100, 0, 0);
            editor2.bottomBar.setLayoutParams(layoutParams);
            // The params object passed to the constructor is mutated and reused on each change;
            // its 100px bottom margin leaves room for the bar.
            FrameLayout.LayoutParams layoutParams2 = this.bottomParams;
            layoutParams2.setMargins(0, 0, 0, 100);
            editor2.editorLayout.setLayoutParams(layoutParams2);
            editor2.lastHeight = height;
        }
    }
}
