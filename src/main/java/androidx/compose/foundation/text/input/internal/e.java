/*
 * Static helper asking the InputMethodManager to accept stylus handwriting delegation for the
 * given view.
 */
package androidx.compose.foundation.text.input.internal;

import android.view.View;

public final class e {
    public static void b(android.view.inputmethod.InputMethodManager inputMethodManager, View view) {
        inputMethodManager.acceptStylusHandwritingDelegation(view);
    }
}
