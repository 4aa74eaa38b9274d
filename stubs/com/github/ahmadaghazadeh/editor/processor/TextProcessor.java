package com.github.ahmadaghazadeh.editor.processor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the CodeEditor library's text view (the library is served by no registry here).
 * Written from the project's callers, which only redraw it through the View methods.
 */
public class TextProcessor extends EditText {

    public TextProcessor(Context context) {
        super(context);
    }

    public TextProcessor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
