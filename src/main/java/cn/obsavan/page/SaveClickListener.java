package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards save button clicks to ExtendStudio.click with the view.
 */
public final class SaveClickListener extends BindingClickListener {
  public final ExtendStudio studio;

  public SaveClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
