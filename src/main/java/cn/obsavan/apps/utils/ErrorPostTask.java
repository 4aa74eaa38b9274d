package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.TextView;

import app.jian.SetupItemBuilder;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.NumNode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the text typed into a size input dialog. Kind 2 (the only one constructed, by
 * ActionClickListener2): a whole number is stored under key, shown on the value label and the
 * builder is told; other text changes nothing.
 */
public final class ErrorPostTask implements Function1<Object, Object> {
    public final EONNode node;
    public final String key;
    public final View itemView;
    public final View valueView;
    public final SetupItemBuilder builder;
    public final int kind;

    public ErrorPostTask(EONNode node, String key, View itemView, View valueView, SetupItemBuilder builder, int kind) {
        this.node = node;
        this.key = key;
        this.itemView = itemView;
        this.valueView = valueView;
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object text) {
        int size;
        try {
            size = Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return Unit.INSTANCE;
        }
        ((TextView) valueView).setText(SetupItemBuilder.sizeToText(size));
        node.put(key, new NumNode(size));
        builder.notifyChanged();
        return Unit.INSTANCE;
    }
}
