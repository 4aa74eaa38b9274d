/*
 * Compose body for one app card. Given a callback and the composer's change mask, it builds or
 * reuses three remembered actions, each closing over the callback and the captured handler, and
 * passes them with the captured item to UpdateSheet.appCard. When the mask says nothing changed,
 * the composer may skip to the end of the group instead.
 */
package cn.obsavan.apps.utils;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.action.LambdaDispatcher;
import app.task.DispatchLambda;

import kotlin.Unit;

public final class ShowAppComposable implements functions.ItemClickCallback {
   public final DialogUtils.AppItem item;
   public final androidx.camera.camera2.adapter.g handler;

   public ShowAppComposable(DialogUtils.AppItem item, androidx.camera.camera2.adapter.g handler) {
      this.item = item;
      this.handler = handler;
   }

   @Override
   public final Object invoke(Object arg1, Object arg2, Object arg3) {
      functions.ValueCallback2 callback = (functions.ValueCallback2)arg1;
      Composer composer = (Composer)arg2;
      int changed = (Integer)arg3;
      callback.getClass();
      int flags = changed;
      // If bits 1–2 are empty, they are filled with 4 for a changed callback instance or 2 for an
      // unchanged one.
      if ((changed & 6) == 0) {
         if (composer.changedInstance(callback)) {
            flags = changed | 4;
         } else {
            flags = changed | 2;
         }
      }

      boolean shouldRun;
      checkSkip: {
         // Skipping is offered only when flags&19 equals 18. For example, a caller mask of 16 plus
         // an unchanged callback gives flags 18; any other value forces the body to run.
         if ((flags & 19) == 18) {
            shouldRun = false;
            if ((flags & 1) == 0) {
               break checkSkip;
            }
         }

         shouldRun = true;
      }

      if (composer.shouldExecute(shouldRun, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2125702808, flags, -1, "cn.obsavan.apps.utils.UpdateSheet.showApp.<anonymous> (UpdateSheet.kt:89)");
         }

         // From here flags holds only the callback's change bits, so flags == 4 means the callback
         // is a new instance and every remembered action must be rebuilt.
         flags &= 14;
         boolean dirty = flags == 4 | composer.changed(this.handler);
         Object remembered = composer.rememberedValue();
         if (dirty || remembered == Composer.Companion.getEmpty()) {
            remembered = new DeferredAction(callback, this.handler);
            composer.updateRememberedValue(remembered);
         }

         functions.Action primaryAction = (functions.Action)remembered;
         dirty = flags == 4 | composer.changed(this.handler);
         Object remembered2 = composer.rememberedValue();
         if (dirty || remembered2 == Composer.Companion.getEmpty()) {
            remembered2 = new LambdaDispatcher(callback, this.handler, 15);
            composer.updateRememberedValue(remembered2);
         }

         functions.Action secondaryAction = (functions.Action)remembered2;
         boolean keyChanged;
         if (flags == 4) {
            keyChanged = true;
         } else {
            keyChanged = false;
         }

         // The three remembers are read in a fixed order. Each is rebuilt when the callback
         // changed, the handler changed, or its slot is still empty.
         dirty = composer.changed(this.handler);
         Object remembered3 = composer.rememberedValue();
         if (keyChanged | dirty || remembered3 == Composer.Companion.getEmpty()) {
            remembered3 = new DispatchLambda(callback, this.handler, 18);
            composer.updateRememberedValue(remembered3);
         }

         functions.Action tertiaryAction = (functions.Action)remembered3;
         UpdateSheet.appCard(this.item, primaryAction, secondaryAction, tertiaryAction, composer, 0);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
