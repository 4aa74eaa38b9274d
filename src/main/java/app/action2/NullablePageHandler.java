/*
 * Callback for an optional Page. A non-null page is shown through UrlRouter.openPage with the
 * stored animate and replace flags. A null page falls back to PageActionHandler kind 0, which
 * starts an external VIEW intent for url on the current activity.
 */
package app.action2;

import cn.obsavan.apps.App;
import cn.obsavan.theme.app.Page;

import java.util.HashMap;

import functions.ValueCallback2;
import kotlin.Unit;

public final class NullablePageHandler implements ValueCallback2 {
   public final boolean animate;
   public final boolean replace;
   public final String url;

   public NullablePageHandler(String url, boolean animate, boolean replace) {
      this.animate = animate;
      this.replace = replace;
      this.url = url;
   }

   @Override
   public final Object invoke(Object value) {
      Page page = (Page)value;
      if (page != null) {
         HashMap<String, Boolean> routes = UrlRouter.tempFiles;
         UrlRouter.openPage(page, this.animate, this.replace);
         return Unit.INSTANCE;
      } else {
         // Kind 0 skips a null url or one shorter than five characters, so this fallback may do
         // nothing.
         App.Companion.withActivity(new PageActionHandler(this.url, 0));
         return Unit.INSTANCE;
      }
   }
}
