/*
 * Glide resource for a plain drawable, which reports a byte size estimated from its intrinsic
 * dimensions.
 */
package app.glide.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class DrawableSizeResource extends DrawableResource<Drawable> {
   public DrawableSizeResource(Drawable drawable) {
      super(drawable);
   }

   @Override
   public final int getSize() {
      Drawable drawable = this.drawable;
      // Assumes 4 bytes per pixel: a 100x50 drawable reports 20000. A dimension of -1 paired with
      // a positive one gives a negative product, for example -1 x 10 gives -40, which is clamped
      // to 1.
      return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
   }

   @Override
   public final void recycle() {
   }

   @NonNull
   @Override
   public final Class<Drawable> getResourceClass() {
      // Reports the drawable's runtime class rather than Drawable itself.
      return (Class<Drawable>) this.drawable.getClass();
   }
}
