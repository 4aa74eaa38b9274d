/*
 * Callback that acts only on a Boolean true: it opens url through UrlRouter.openUrl. A
 * PageRefreshAction then shows the resulting page with the stored animate and replace flags. A
 * false value does nothing, and a null value fails the unboxing with NullPointerException.
 */
package app.action2;

import java.util.HashMap;

import functions.ValueCallback2;
import kotlin.Unit;

public final class ConditionalPageOpener implements ValueCallback2 {
   public final boolean animate;
   public final boolean flag;
   public final String name;
   public final boolean replace;
   public final String url;

   public ConditionalPageOpener(String url, String name, boolean flag, boolean animate, boolean replace) {
      this.url = url;
      this.name = name;
      this.flag = flag;
      this.animate = animate;
      this.replace = replace;
   }

   @Override
   public final Object invoke(Object value) {
      if (((Boolean)value).booleanValue()) {
         HashMap<String, Boolean> routes = UrlRouter.tempFiles;
         String url = this.url;
         String name = this.name;
         boolean flag = this.flag;
         // The page that openUrl produces reaches PageRefreshAction, which hands it to
         // UrlRouter.openPage.
         PageRefreshAction onPage = new PageRefreshAction(this.animate, this.replace);
         UrlRouter.openUrl(url, name, flag, onPage);
      }

      return Unit.INSTANCE;
   }
}
