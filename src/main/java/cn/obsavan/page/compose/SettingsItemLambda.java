/*
 * A two-argument callback with two modes, set by which constructor is used. The constructor taking
 * a Function0 gives kind 0, which calls ScriptManagerUiKtKt.emptyState as a composable restart
 * block. The constructor taking a SetupItemBuilder gives kind 1, which wires a click listener onto
 * a value TextView next to a SeekBar. The two constructors take the same values in different
 * orders.
 */
package cn.obsavan.page.compose;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.jian.ItemClickListener;
import app.jian.SetupItemBuilder;

public final class SettingsItemLambda implements Function2 {
    public final int kind;
    public final String title;
    public final int level;
    public final int max;
    public final Object callback;
    public final String summary;
    public final String unit;

    public SettingsItemLambda(String title, int level, int max, SetupItemBuilder itemBuilder, String summary, String unit) {
        kind = 1;
        this.title = title;
        this.level = level;
        this.max = max;
        callback = itemBuilder;
        this.summary = summary;
        this.unit = unit;
    }

    public SettingsItemLambda(String title, String summary, String unit, Function0 action, int level, int max) {
        kind = 0;
        this.title = title;
        this.summary = summary;
        this.unit = unit;
        callback = action;
        this.level = level;
        this.max = max;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0:
                Function0 action = (Function0) callback;
                Composer composer = (Composer) first;
                ((Integer) second).getClass();
                // In kind 0, level becomes the changed flags with bit 0 forced on, and max is
                // passed as the last int argument.
                ScriptManagerUiKtKt.emptyState(title, summary, unit, action, composer, RecomposeScopeImplKt.updateChangedFlags(level | 1), max);
                return Unit.INSTANCE;
            default:
                SetupItemBuilder itemBuilder = (SetupItemBuilder) callback;
                SeekBar seek = (SeekBar) first;
                TextView value = (TextView) second;

                seek.getClass();
                value.getClass();
                // Each call installs a new ItemClickListener, replacing the view's previous one,
                // and hands it both views and all captured fields.
                value.setOnClickListener(new ItemClickListener(title, level, max, itemBuilder, summary, value, unit, seek));
                return Unit.INSTANCE;
        }
    }
}
