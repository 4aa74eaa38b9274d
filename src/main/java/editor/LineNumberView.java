/*
 * Gutter view that draws a logical line number beside the editor, plus a divider at its right
 * edge. On each draw it works out the visible layout rows from the editor's scroll position and
 * line height. It maps the start offset of each row to a logical line through linesCollection,
 * numbers only the rows where that line changes, and then calls the editor's onLineNumbersDrawn.
 * It redraws on every scroll change.
 */
package editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import com.github.ahmadaghazadeh.editor.document.commons.LinesCollection;

import paint.EditorPaint;
import scroll.Scrollable;

public final class LineNumberView extends View implements Scrollable {
    public CodeEditor editor = null;
    public EditorPaint numberPaint;
    public EditorPaint dividerPaint;
    public int lastLine;
    public int firstLine;
    public LinesCollection linesCollection;

    public LineNumberView(Context context) {
        super(context);
        if (!this.isInEditMode()) {
            numberPaint = new EditorPaint(true);
            numberPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
            numberPaint.setColor(App.Companion.getContext().getColor(R.color.back));

            dividerPaint = new EditorPaint(false);
            dividerPaint.setColor(App.Companion.getContext().getColor(R.color.kuanlv));
            dividerPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Example: scrollY 410, top padding 10 and line height 20 give firstLine 20; with an editor
     * height of 500, lastLine is (410+500)/20 = 45, capped at lineCount-1.
     */
    public void getTopAndBottomLayoutLines() {
        if (editor == null) {
            return;
        }
        firstLine = Math.abs((editor.getScrollY() - editor.getLayout().getTopPadding()) / editor.getLineHeight());
        lastLine = (editor.getScrollY() + editor.getHeight()) / editor.getLineHeight();
        if (firstLine < 0) {
            firstLine = 0;
        }
        if (lastLine > editor.getLineCount() - 1) {
            lastLine = editor.getLineCount() - 1;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dividerPaint != null) {
            // A thin vertical divider drawn two pixels from the right edge, full height.
            canvas.drawLine(getWidth() - 2, 0, getWidth() - 1, getHeight(), dividerPaint);
        }

        if (editor == null) {
            super.onDraw(canvas);
            return;
        }
        getTopAndBottomLayoutLines();

        if (linesCollection != null) {
            // Only the first visual row of each logical line gets a number
            for (int i = firstLine > 0 ? firstLine - 1 : 0; i <= lastLine; i++) {
                int line = linesCollection.getLineForIndex(editor.getLayout().getLineStart(i));
                // Row 0 has no previous row, so -1 makes sure it always gets a number.
                int previousLine = -1;
                if (i != 0) {
                    previousLine = linesCollection.getLineForIndex(editor.getLayout().getLineStart(i - 1));
                }
                int xPos, yPos;
                int padLeft = 5;

                // getLineBounds returns the row's baseline in editor coordinates; subtracting
                // scrollY moves it into this view's coordinates.
                yPos = editor.getLineBounds(i, null) - editor.getScrollY();
                xPos = padLeft;

                if (previousLine != line) {
                    // Lines from linesCollection are zero-based and are shown one-based.
                    line++;
                    canvas.drawText(Integer.toString(line), ((float) xPos), ((float) yPos), numberPaint);
                }
            }
        }
        editor.onLineNumbersDrawn();
    }

    @Override
    public final void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        this.invalidate();
    }
}
