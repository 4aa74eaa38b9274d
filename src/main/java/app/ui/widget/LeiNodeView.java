/*
 * Vertical LinearLayout tied to one LeiNode and one JianContext, both fixed at construction. It
 * also holds a current Node and a change listener, both nullable and replaceable through setters.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.Node;

import kotlin.Unit;

import functions.ValueCallback2;

import jian.JianContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("SetTextI18n")
public final class LeiNodeView extends LinearLayout {

    /**
     * Set once in the constructor and never reassigned.
     */
    @NotNull
    public final LeiNode jianData;

    @NotNull
    public final JianContext listener;

    @Nullable
    public Node nObj;

    /**
     * The wildcard lets a callback that accepts any supertype of Node be stored; it starts null
     * until setOnDataChangeListener is called.
     */
    @Nullable
    public ValueCallback2<? super Node, Unit> onDataChangeListener;

    public static final int DEFAULT_TYPE = 0;

    public LeiNodeView(@NotNull Context context, @NotNull LeiNode jianData, @NotNull JianContext listener) {
        super(context);
        this.jianData = jianData;
        this.listener = listener;
        setOrientation(LinearLayout.VERTICAL);
    }

    @NotNull
    public final LeiNode getJianData() {
        return jianData;
    }

    @NotNull
    public final JianContext getListenern() {
        return listener;
    }

    @Nullable
    public final Node getNObj() {
        return nObj;
    }

    @Nullable
    public final ValueCallback2<Node, Unit> getOnDataChangeListener() {
        // The stored wildcard type is narrowed by an unchecked cast; the result is null when no
        // listener has been set.
        return (ValueCallback2<Node, Unit>) onDataChangeListener;
    }

    public final void setNObj(@Nullable Node node) {
        this.nObj = node;
    }

    public final void setOnDataChangeListener(@Nullable ValueCallback2<? super Node, Unit> valueCallback2) {
        this.onDataChangeListener = valueCallback2;
    }
}
