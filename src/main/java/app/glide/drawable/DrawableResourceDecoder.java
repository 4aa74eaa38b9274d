/*
 * Glide decoder that turns an already-loaded drawable into a DrawableSizeResource, ignoring the
 * requested width, height and options. Every Drawable is accepted, and a null input decodes to
 * null.
 */
package app.glide.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public final class DrawableResourceDecoder implements ResourceDecoder {
   @Override
   public final boolean handles(@NonNull Object obj, @NonNull Options options) {
      // The cast throws ClassCastException for a source that is not a Drawable, and any Drawable
      // is accepted.
      Drawable drawable = (Drawable) obj;
      return true;
   }

   @Override
   @Nullable
   public final Resource decode(@NonNull Object obj, int width, int height, @NonNull Options options) {
      Drawable drawable = (Drawable) obj;
      return drawable != null ? new DrawableSizeResource(drawable) : null;
   }
}
