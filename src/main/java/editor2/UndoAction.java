/*
 * Replaces a range of an EditorText's text, rewrites the top of its change history and then
 * restores the caret.
 */
package editor2;

import android.text.Selection;

import com.github.ahmadaghazadeh.editor.processor.utils.text.TextChange;

public final class UndoAction implements Runnable {
    public final EditorText editor;
    public final int length;

    public final int replace;
    public final String s;
    public final int selection;

    @Override
    public final void run() {
        EditorText editorText = this.editor;
        // The flag is set for the whole replace and cleared only after history and selection are
        // updated.
        editorText.applyingChange = true;
        // Replaces [replace, replace + length) with s; a length of 0 makes this a plain insert.
        editorText.getText().replace(this.replace, this.length + this.replace, this.s);
        // Discards the top entry and takes the one beneath it. If s is non-empty, that entry gets
        // s as its new text and is pushed back; otherwise it stays removed.
        this.editor.changeHistory.pop();
        TextChange pop = this.editor.changeHistory.pop();
        if (!this.s.equals("")) {
            pop.newText = this.s;
            this.editor.changeHistory.push(pop);
        }
        Selection.setSelection(this.editor.getText(), this.selection);
        this.editor.applyingChange = false;
    }

    public UndoAction(EditorText editorText, int i, int i2, String str, int i3) {
        this.editor = editorText;
        this.replace = i;
        this.length = i2;
        this.s = str;
        this.selection = i3;
    }
}
