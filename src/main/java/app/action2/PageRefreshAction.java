/*
 * Callback that receives a Page, as ConditionalPageOpener passes from UrlRouter.openUrl, and shows
 * it through UrlRouter.openPage. It uses the animate and replace flags fixed at construction.
 */
package app.action2;

import cn.obsavan.theme.app.Page;

import java.util.HashMap;

import functions.ValueCallback2;
import kotlin.Unit;

public final class PageRefreshAction implements ValueCallback2 {
   public final boolean animate;
   public final boolean replace;

   public PageRefreshAction(boolean animate, boolean replace) {
      this.animate = animate;
      this.replace = replace;
   }

   @Override
   public final Object invoke(Object value) {
      Page page = (Page)value;
      HashMap<String, Boolean> routes = UrlRouter.tempFiles;
      UrlRouter.openPage(page, this.animate, this.replace);
      return Unit.INSTANCE;
   }
}
