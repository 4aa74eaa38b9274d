/*
 * Debounced click handler for the menu button. It forwards the clicked view to ExtendStudio.click,
 * which decides what to do by view.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MenuClickListener extends DebouncingOnClickListener {
  public final ExtendStudio studio;

  public MenuClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
