/*
 * Runnable that replaces part of the editor's text, reworks the top of the undo stack to match,
 * and then places the cursor.
 */
package editor;

import android.text.Selection;

import com.github.ahmadaghazadeh.editor.processor.utils.text.TextChange;

public final class TextReplaceTask implements Runnable {
    public final CodeEditor editor;
    public final int start;
    public final int end;
    public final String text;
    public final int selection;

    public TextReplaceTask(CodeEditor editor, int start, int end, String text, int selection) {
        this.editor = editor;
        this.start = start;
        this.end = end;
        this.text = text;
        this.selection = selection;
    }

    @Override
    public void run() {
        // replacing stays true only for the span of this edit.
        editor.replacing = true;
        // end is used as a length: start 10 and end 4 replace characters 10 through 13.
        editor.getText().replace(start, start + end, this.text);
        // Drop the entry recorded by this replace and put the new text on the previous one
        editor.undoStack.pop();
        // This entry is taken off the stack; it goes back only when the replacement text is
        // non-empty.
        TextChange change = editor.undoStack.pop();
        String undoreplace = text;
        if (!(undoreplace.equals(""))) {
            change.newText = undoreplace;
            editor.undoStack.push(change);
        }
        // The cursor is moved to the given offset in the updated text.
        Selection.setSelection(editor.getText(), selection);
        editor.replacing = false;
    }
}
