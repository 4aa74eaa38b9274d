/*
 * Forwards a long press to the TagListView's three-argument long-click listener, passing the view
 * stored at construction, that view's id, and the item.
 */
package app.list;

import android.view.View;

import cn.obsavan.toolutils.listview.TagListView;

import functions.ItemClickCallback;

public final class TagLongClickListener implements View.OnLongClickListener {
   public final TagListView list;
   public final View view;
   public final DataItem item;

   public TagLongClickListener(TagListView list, View view, DataItem item) {
      this.list = list;
      this.view = view;
      this.item = item;
   }

   @Override
   public final boolean onLongClick(View clicked) {
      kotlin.jvm.functions.Function3 listener = this.list.onItemLongClickListener;
      if (listener != null) {
         View anchor = this.view;
         listener.invoke(anchor, anchor.getId(), this.item);
      }

      // Returning false leaves the long click unconsumed, so Android treats it as not handled
      // here.
      return false;
   }
}
