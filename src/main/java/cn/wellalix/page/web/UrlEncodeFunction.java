/*
 * Either appends one byte to a StringBuilder in URL-encoded form, or, in mode 0, forwards an
 * activity to WebPage$ininWeb$1.onActivity together with the page and the flag. The constructor
 * used fixes the mode. target is a StringBuilder in mode 1 and a WebPage in mode 0.
 */
package cn.wellalix.page.web;

import androidx.appcompat.app.AppCompatActivity;

import nb.a_2;

public final class UrlEncodeFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final Object target;
    public final boolean spaceAsPlus;

    /**
     * Mode 1: spaceAsPlus turns byte 32, the space character, into '+' instead of its escaped
     * form.
     */
    public UrlEncodeFunction(StringBuilder target, boolean spaceAsPlus) {
        this.mode = 1;
        this.target = target;
        this.spaceAsPlus = spaceAsPlus;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                {
                    WebPage page = (WebPage) this.target;
                    AppCompatActivity activity = (AppCompatActivity) obj;
                    return WebPage$ininWeb$1.onActivity(this.spaceAsPlus, page, activity);
                }
            default:
                {
                    // Appends one byte, percent-encoded unless it is an allowed character.
                    StringBuilder sb = (StringBuilder) this.target;
                    Byte boxed = (Byte) obj;
                    byte byteValue = boxed;
                    // Membership in either allowed set is checked before the space rule, so a byte
                    // found in a set is copied as a char even when spaceAsPlus is on.
                    if (!a_2.a.contains(boxed) && !a_2.f.contains(boxed)) {
                        if (this.spaceAsPlus && byteValue == 32) {
                            sb.append('+');
                        } else {
                            // All other bytes are appended as the text a_2.g returns for them.
                            sb.append(a_2.g(byteValue));
                        }
                    } else {
                        sb.append((char) byteValue);
                    }
                    return kotlin.Unit.INSTANCE;
                }
        }
    }

    public UrlEncodeFunction(boolean spaceAsPlus, WebPage target) {
        this.mode = 0;
        this.spaceAsPlus = spaceAsPlus;
        this.target = target;
    }
}
