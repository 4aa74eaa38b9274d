/*
 * Callback that opens the stored Page on the BaseTabFragment it receives, using the stored animate
 * and replace flags. A value of any other type throws ClassCastException.
 */
package app.action2;

import cn.obsavan.theme.app.Page;

import app.fragment2.BaseTabFragment;

import functions.ValueCallback2;
import kotlin.Unit;

public final class PageLoader implements ValueCallback2 {
   public final boolean animate;
   public final Page page;
   public final boolean replace;

   public PageLoader(Page page, boolean animate, boolean replace) {
      this.page = page;
      this.animate = animate;
      this.replace = replace;
   }

   @Override
   public final Object invoke(Object value) {
      BaseTabFragment tab = (BaseTabFragment)value;
      tab.openPage(this.page, this.animate, this.replace);
      return Unit.INSTANCE;
   }
}
