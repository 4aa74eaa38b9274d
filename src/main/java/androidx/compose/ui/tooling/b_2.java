/*
 * Applies a user's pick from a setup item to the setup data, then notifies the builder. Kind 1
 * turns a picked index into a size, shows it in a TextView and stores it as a NumNode under key b
 * in the captured EONNode. Any other kind looks up the picked index in a captured String array and
 * puts that option into the builder's eon map under the same key. Both branches call notifyChanged
 * only after the value is stored.
 */
package androidx.compose.ui.tooling;

import android.widget.TextView;

import androidx.compose.runtime.Composer;

import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.NumNode;

import functions.BiFunction;

import java.io.Serializable;
import java.util.AbstractMap;

import kotlin.Unit;

import app.jian.SetupItemBuilder;

public final class b_2 implements BiFunction {
    public final int a;
    public final Object c;
    public final String b;
    public final Object d;

    /**
     * Fixes kind 1, so d must be the node map here.
     */
    public b_2(SetupItemBuilder builder, EONNode nodes, String key) {
        a = 1;
        this.c = builder;
        this.d = nodes;
        b = key;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (a) {
            case 1:
                {
                    SetupItemBuilder builder = (SetupItemBuilder) this.c;
                    EONNode nodes = (EONNode) this.d;
                    int intValue = (Integer) first;
                    TextView view = (TextView) second;
                    // Indexes 0 to 2 give -2, -1 and 0 unscaled, and higher indexes step by 20;
                    // for example, index 3 gives 20 and index 5 gives 60.
                    int size = intValue - 2;
                    if (size > 0) {
                        size *= 20;
                    }
                    view.setText(SetupItemBuilder.sizeToText(size));
                    NumNode node = new NumNode(size);
                    nodes.put(b, node);
                    builder.notifyChanged();
                    return Unit.INSTANCE;
                }
            default:
                {
                    SetupItemBuilder builder = (SetupItemBuilder) this.c;
                    String[] options = (String[]) this.d;
                    // Only the second argument is used here, and an index outside the array throws
                    // before the map changes.
                    int intValue = (Integer) second;
                    AbstractMap eon = builder.getEon();
                    String option = options[intValue];
                    eon.put(b, option);
                    builder.notifyChanged();
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * For any kind other than 1, extra must be a String array, because the default branch casts d
     * that way.
     */
    public b_2(Object target, String key, Serializable extra, int kind) {
        a = kind;
        c = target;
        b = key;
        d = extra;
    }
}
