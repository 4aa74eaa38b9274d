/*
 * Turns a long click into a call to a one-argument callback, but skips it while the owning tag
 * group reports it is moving a view.
 */
package app.editor.condition;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class LongClickCallback implements View.OnLongClickListener {
    public final View view;
    public final Function1 callback;
    public final JianTagGroup owner;

    public LongClickCallback(JianTagGroup jianTagGroup, Function1 callback, View view) {
        this.owner = jianTagGroup;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (!this.owner.getMoveView()) {
            // Hands over the view stored at construction, not the view that onLongClick received.
            this.callback.invoke(this.view);
        }
        // Returning false reports the long click as not consumed.
        return false;
    }
}
