package cn.obsavan.toolutils.utils;

import functions.FiveArgCallback;
import functions.ItemClickCallback;

/**
 * Button result of the input dialog: the first three values it reports (the ft0, ft1 and ft2
 * texts) are handed on to callback.
 */
public final class InputResultHandler implements FiveArgCallback {
    public final ItemClickCallback callback;

    public InputResultHandler(ItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object fourth, Object fifth) {
        return callback.invoke(first, second, third);
    }
}
