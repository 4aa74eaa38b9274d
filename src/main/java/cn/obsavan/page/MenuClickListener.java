package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards menu button clicks to ExtendStudio.click with the view.
 */
public final class MenuClickListener extends BindingClickListener {
  public final ExtendStudio studio;

  public MenuClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
