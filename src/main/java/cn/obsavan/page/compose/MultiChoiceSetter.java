/*
 * Mirrors each multi-choice click into the array given at construction by setting checked[n] to
 * the new state, so any holder of the same array sees the choices; an n outside the array throws.
 */
package cn.obsavan.page.compose;

import android.content.DialogInterface;

public final class MultiChoiceSetter
        implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;
    public MultiChoiceSetter(boolean[] blArray) {
        this.checked = blArray;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int n, boolean bl) {
        this.checked[n] = bl;
    }
}
