/*
 * Routes a click to one of two host listeners chosen by kind, passing the row index fixed at
 * construction. Kind 0 treats target as a MenuView and calls its two-argument item listener with
 * the clicked view and the index. Any other kind treats target as a TextRowLayout and calls its
 * one-argument listener with the index alone. A missing listener makes the click do nothing.
 */
package app.fragment;

import android.view.View;
import android.widget.LinearLayout;

import cn.obsavan.page.ivue.MenuView;

import app.editor.condition.TextRowLayout;

import functions.BiFunction;
import functions.ValueCallback2;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final LinearLayout target;
    public final int index;

    public ClickDispatcher(LinearLayout target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // kind 0: target is a MenuView, otherwise a TextRowLayout
        switch (kind) {
            case 0: {
                kotlin.jvm.functions.Function2 onItemClickListener = ((MenuView) this.target).getOnItemClickListener();
                if (onItemClickListener != null) {
                    // Dereferences view so that a null view throws NullPointerException here
                    // instead of reaching the listener.
                    view.getClass();
                    onItemClickListener.invoke(view, this.index);
                }
                return;
            }
            default: {
                TextRowLayout textRowLayout = (TextRowLayout) this.target;
                // clicks are ignored while rows are being moved
                if (!textRowLayout.moveView) {
                    kotlin.jvm.functions.Function1 callback = textRowLayout.onItemClickListener;
                    if (callback != null) {
                        callback.invoke(this.index);
                    }
                }
                return;
            }
        }
    }
}
