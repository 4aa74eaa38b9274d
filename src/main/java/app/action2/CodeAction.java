/*
 * Deferred action that opens stored text in one of two ways. Kind 0 passes code as a link to
 * UrlRouter.openLink. Any other kind caches the text and opens the in-app code page, passing only
 * the returned cache key in the address.
 */
package app.action2;

import java.util.HashMap;

import functions.Action;
import kotlin.Unit;

public final class CodeAction implements Action {
   public final String code;
   public final int kind;

   public CodeAction(String code, int kind) {
      this.kind = kind;
      this.code = code;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         UrlRouter.openLink(this.code, "", false, false, false, false, 48);
         return Unit.INSTANCE;
      default:
         HashMap<String, Boolean> routes = UrlRouter.tempFiles;
         String text = this.code;
         // Null code is cached as an empty string, so cacheText always receives a non-null value.
         if (text == null) {
            text = "";
         }

         UrlRouter.openInApp("m:code?tmp=".concat(UrlRouter.cacheText(text)));
         return Unit.INSTANCE;
      }
   }
}
