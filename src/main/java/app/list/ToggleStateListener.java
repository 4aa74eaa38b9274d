/*
 * Check-change listener bound to one DataItem; it reads the item's selected flag when a compound
 * button changes state.
 */
package app.list;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseViewHolder;

public final class ToggleStateListener implements CompoundButton.OnCheckedChangeListener {
   public final DataItem item;

   public ToggleStateListener(DataItem item, MapItemAdapter adapter, BaseViewHolder holder) {
      this.item = item;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // A null button throws NullPointerException here.
      button.getClass();
      boolean selected = this.item.selected;
   }
}
