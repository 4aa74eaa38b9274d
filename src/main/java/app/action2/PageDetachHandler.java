package app.action2;

import cn.obsavan.theme.app.Page;

import app.fragment2.BaseTabFragment;

import functions.ValueCallback2;
import kotlin.Unit;

public final class PageDetachHandler implements ValueCallback2 {
   public final int kind;
   public final Page page;

   public PageDetachHandler(Page page, int kind) {
      this.kind = kind;
      this.page = page;
   }

   @Override
   public final Object invoke(Object value) {
      // Kind 0 shows the page on the tab.
      switch(this.kind) {
      case 0:
         BaseTabFragment tab = (BaseTabFragment)value;
         tab.showPage(this.page);
         return Unit.INSTANCE;
      default:
         // kind 1: nothing constructs it; Page.runUpUi isn't in the tree
         return Unit.INSTANCE;
      }
   }
}
