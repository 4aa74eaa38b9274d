/*
 * Wraps a non-null drawable as a Glide Resource. get() hands out a new drawable from the constant
 * state when one exists, so callers do not share mutable state; otherwise it returns the wrapped
 * instance. initialize() prepares bitmap data for drawing ahead of time.
 */
package app.glide.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {
   public final T drawable;

   public DrawableResource(T drawable) {
      Preconditions.checkNotNull(drawable, "Argument must not be null");
      this.drawable = drawable;
   }

   @Override
   @NonNull
   public final Object get() {
      // Drawables without a constant state cannot be copied, so every caller gets the same
      // instance.
      Drawable.ConstantState constantState = this.drawable.getConstantState();
      return constantState == null ? this.drawable : constantState.newDrawable();
   }

   @Override
   public void initialize() {
      Drawable drawable = this.drawable;
      // Only a BitmapDrawable's bitmap and a GifDrawable's first frame are prepared, and other
      // drawables need nothing.
      if (drawable instanceof BitmapDrawable) {
         ((BitmapDrawable)drawable).getBitmap().prepareToDraw();
      } else if (drawable instanceof GifDrawable) {
         ((GifDrawable)drawable).getFirstFrame().prepareToDraw();
      }
   }
}
