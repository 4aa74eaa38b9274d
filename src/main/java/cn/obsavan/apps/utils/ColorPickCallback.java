package cn.obsavan.apps.utils;

import android.view.View;

import androidx.cardview.widget.CardView;

import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DiaUtils;

import com.blankj.utilcode.util.ColorUtils;

import functions.ValueCallback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Choice of the 选择颜色 / 不设定 popup of a colour row. 0 opens the colour picker at the row's
 * current colour; the picked colour is shown on the swatch, kept on its R.id.TAG tag as an RGB
 * string and handed to the callback. 1 hides the swatch and hands over an empty string.
 */
public final class ColorPickCallback implements ValueCallback2 {
    public final int color;
    public final CardView card;
    public final Function1 callback;

    public ColorPickCallback(int color, CardView card, Function1 callback) {
        this.color = color;
        this.card = card;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        int index = (Integer) obj;
        if (index == 0) {
            DiaUtils.INSTANCE.showColorPicker(color, picked -> {
                String text = ColorUtils.int2RgbString(picked);
                card.setCardBackgroundColor(picked);
                card.setVisibility(View.VISIBLE);
                card.setTag(R.id.TAG, text);
                callback.invoke(text);
                return Unit.INSTANCE;
            });
        } else if (index == 1) {
            card.setVisibility(View.GONE);
            card.setTag(R.id.TAG, "");
            callback.invoke("");
        }
        return Unit.INSTANCE;
    }
}
