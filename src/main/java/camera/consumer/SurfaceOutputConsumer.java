/*
 * Passes a SurfaceOutput event to one of two CameraX surface processors. Kind 0 goes to the
 * DefaultSurfaceProcessor handler, and any other kind to the DualSurfaceProcessor one. Each
 * handler receives the target processor, the stored output and the event.
 */
package camera.consumer;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.core.util.Consumer;

public class SurfaceOutputConsumer implements Consumer {
   public final int kind;
   public final SurfaceOutput output;
   public final Object target;

   public SurfaceOutputConsumer(Object target, SurfaceOutput output, int kind) {
      this.kind = kind;
      this.target = target;
      this.output = output;
   }

   @Override
   public final void accept(Object event) {
      int currentKind = this.kind;
      if (currentKind != 0) {
         // For a nonzero kind, target must be a DualSurfaceProcessor, and for kind 0 a
         // DefaultSurfaceProcessor, or the cast throws.
         DualSurfaceProcessor.e((DualSurfaceProcessor)this.target, this.output, (SurfaceOutput.Event)event);
      } else {
         DefaultSurfaceProcessor.h((DefaultSurfaceProcessor)this.target, this.output, (SurfaceOutput.Event)event);
      }
   }
}
