/*
 * Draws line numbers in a gutter beside an EditorText. On each draw it works out the visible range
 * of layout rows from the editor's scroll offset and line height. It maps each row's start offset
 * to a logical line through the LinesCollection and prints a number only where that logical line
 * begins. editorView and lines must be set before numbers appear, and a scroll of this view only
 * triggers a redraw.
 */
package editor2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.view.View;

import com.github.ahmadaghazadeh.editor.document.commons.LinesCollection;

import listener.LineNumberProvider;
import paint.EditorPaint;

public final class LineNumberView extends View implements LineNumberProvider {
    public EditorText editorView = null;
    public int firstVisibleLine;
    public int lastVisibleLine;
    public EditorPaint lineNumberPaint;
    public LinesCollection lines;

    public EditorPaint borderPaint;

    public LineNumberView(Context context) {
        super(context);
        // In the layout preview both paints stay null; onDraw checks borderPaint before drawing
        // the border.
        if (!isInEditMode()) {
            EditorPaint textPaint = new EditorPaint(true);
            this.lineNumberPaint = textPaint;
            // 11 scaled by screen density; for example, density 2.0 gives 22px text.
            textPaint.setTextSize((getResources().getDisplayMetrics().density * 11.0f));
            this.lineNumberPaint.setColor(Color.rgb(113, 128, 120));
            EditorPaint textPaint2 = new EditorPaint(false);
            this.borderPaint = textPaint2;
            textPaint2.setColor(Color.rgb(113, 128, 120));
            this.borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    public void getTopAndBottomLayoutLines() {
        EditorText editorText = this.editorView;
        if (editorText != null) {
            int scrollY = editorText.getScrollY();
            Layout layout = this.editorView.getLayout();
            EditorText editorText2 = this.editorView;
            // Integer division truncates; for example, scrollY 300, top padding 0 and line height
            // 30 give row 10.
            this.firstVisibleLine = Math.abs((scrollY - layout.getTopPadding()) / editorText2.getLineHeight());
            int scrollY2 = this.editorView.getScrollY();
            EditorText editorText3 = this.editorView;
            // This uses the bottom edge; for example, (300 + 600) / 30 gives 30, which is clamped
            // below to the last existing row.
            int lineHeight = (scrollY2 + editorText3.getHeight()) / this.editorView.getLineHeight();
            this.lastVisibleLine = lineHeight;
            int i = this.firstVisibleLine;
            if (i < 0) {
                this.firstVisibleLine = 0;
            }
            if (lineHeight > this.editorView.getLineCount() - 1) {
                this.lastVisibleLine = this.editorView.getLineCount() - 1;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.borderPaint != null) {
            canvas.drawLine((float) (getWidth() - 2), 0.0f, (float) (getWidth() - 1), (float) getHeight(), this.borderPaint);
        }

        if (this.editorView == null) {
            super.onDraw(canvas);
            return;
        }
        getTopAndBottomLayoutLines();
        if (this.lines != null) {
            int start = this.firstVisibleLine;
            // Starting one row early lets a row partly scrolled off the top still get its number.
            if (start > 0) {
                start--;
            } else {
                start = 0;
            }
            while (start <= this.lastVisibleLine) {
                int line = this.lines.getLineForIndex(this.editorView.getLayout().getLineStart(start));
                // Row 0 compares against -1, so it is always numbered.
                int prevLine = start != 0 ? this.lines.getLineForIndex(this.editorView.getLayout().getLineStart(start - 1)) : -1;
                // The row's baseline in editor coordinates, shifted by the editor's scroll so the
                // number lines up with the visible row.
                int bounds = this.editorView.getLineBounds(start, null) - this.editorView.getScrollY();
                // Only the first visual row of a wrapped line gets a number.
                if (prevLine != line) {
                    canvas.drawText(Integer.toString(line + 1), 5.0f, (float) bounds, this.lineNumberPaint);
                }
                start++;
            }
        }
        // This runs whenever an editor is attached, even when lines is null.
        this.editorView.afterLineNumbersDrawn();
    }

    @Override
    public final void onScrollChanged(int i, int i2, int i3, int i4) {
        invalidate();
    }
}
