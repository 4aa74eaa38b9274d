// Stand-in for the code editor view the app carries in this package (the ahmadaghazadeh CodeEditor,
// served by no registry here). Written from the app's callers: a monospace multi-line text field with
// setLanguage/getLanguage, setReadOnly, setShowExtendedKeyboard, loadText, setText and getText. There is no
// syntax highlighting; the language is only kept.
package cn.obsavan.extend.studio.coder.codeer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import language.Language;

public class CodeEditor extends FrameLayout {
    private final EditText editText;
    private Language language;
    private boolean showExtendedKeyboard;

    public CodeEditor(Context context) {
        this(context, null);
    }

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setTypeface(Typeface.MONOSPACE);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setHorizontallyScrolling(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Language getLanguage() {
        return language;
    }

    public void setReadOnly(boolean readOnly) {
        editText.setFocusable(!readOnly);
        editText.setFocusableInTouchMode(!readOnly);
        editText.setCursorVisible(!readOnly);
    }

    public void setShowExtendedKeyboard(Boolean show) {
        showExtendedKeyboard = show != null && show;
    }

    public void loadText(String text) {
        editText.setText(text == null ? "" : text);
    }

    public void setText(String text) {
        loadText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
