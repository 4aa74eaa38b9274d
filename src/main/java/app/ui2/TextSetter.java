/*
 * Writes the received string into a TextView; both kinds do the same thing.
 */
package app.ui2;

import android.widget.TextView;

import functions.ValueCallback2;
import kotlin.Unit;

public class TextSetter implements ValueCallback2{
    public final TextView tv;
    public final int kind;

    public TextSetter(TextView tv,int kind) {
        this.kind = kind;
        this.tv = tv;
    }

    @Override
    public Object invoke(Object o) {
        switch (kind) {
            case 0:{
                // The argument must be a String or null; any other type throws ClassCastException.
                final String it = (String)o;
                tv.setText(it);
                return Unit.INSTANCE;
            }
            default: {
                final String it = (String)o;
                tv.setText(it);

                return Unit.INSTANCE;
            }
        }
    }
}
