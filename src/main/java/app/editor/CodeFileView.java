/*
 * Shows one file's text in a code editor and writes it back. The constructor picks a syntax
 * language from the file extension, loads the file once and attaches the editor as the only child
 * view. save() later writes the editor's current text to the path held in FileData.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.files.UrlUtils;

import cn.obsavan.extend.studio.coder.codeer.CodeEditor;

import language.CssLanguage;
import language.HtmlLanguage;
import language.JsLanguage;

import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;
import com.blankj.utilcode.util.FileIOUtils;

@SuppressLint({"ViewConstructor"})
public final class CodeFileView extends FrameLayout implements FileHost {

    @NotNull
    public CodeEditor editor;

    @NotNull
    public FileData fileData;

    public CodeFileView(@NotNull AppCompatActivity appCompatActivity, @NotNull FileData fileData) {
        super(appCompatActivity);
        appCompatActivity.getClass();
        fileData.getClass();
        this.fileData = fileData;
        String extension = UrlUtils.getExtension(getFileData().path);
        editor = new CodeEditor(appCompatActivity);
        // The extension match ignores case. "js" gives JsLanguage, "html" or "htm" gives
        // HtmlLanguage and "css" gives CssLanguage. Any other extension, for example "txt", also
        // falls back to JsLanguage.
        editor.setLanguage(StringsKt.equals(extension, "js", true) ? new JsLanguage() : (StringsKt.equals(extension, "html", true) || StringsKt.equals(extension, "htm", true)) ? new HtmlLanguage() : StringsKt.equals(extension, "css", true) ? new CssLanguage() : new JsLanguage());
        editor.setReadOnly(false);
        editor.setShowExtendedKeyboard(Boolean.TRUE);
        // The file is read only here, so later changes to it on disk are not shown in the editor.
        editor.loadText(FileIOUtils.readFile2String(getFileData().path));
        addView(editor);
    }

    @Override
    @NotNull
    public FileData getFileData() {
        return this.fileData;
    }

    @NotNull
    public final CodeEditor getRoot() {
        return this.editor;
    }

    @Override
    public final void save() {
        String path = getFileData().path;
        String text = editor.getText();
        // A null editor text is saved as an empty file instead of being passed on to the writer.
        if (text == null) {
            text = "";
        }
        FileIOUtils.writeFileFromString(path, text);
    }

    // Only changes the path that save() writes to; the text already loaded into the editor stays
    // as it is.
    public void setFileData(@NotNull FileData fileData) {
        fileData.getClass();
        this.fileData = fileData;
    }

    public final void setRoot(@NotNull CodeEditor jianEditor) {
        jianEditor.getClass();
        this.editor = jianEditor;
    }
}
