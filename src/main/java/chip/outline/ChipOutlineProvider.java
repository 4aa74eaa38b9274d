/*
 * Gives a Chip view an outline taken from its ChipDrawable, so the view's shadow and clipping
 * follow the drawable's shape.
 */
package chip.outline;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getOutline(View view, @NonNull Outline outline) {
        ChipDrawable delegate = (ChipDrawable) chip.getChipDrawable();
        if (delegate != null) {
            delegate.getOutline(outline);
        } else {
            // With no chip drawable, the outline gets alpha 0, so no shadow is drawn from it.
            outline.setAlpha(0f);
        }
    }
}
