package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards more button clicks to ExtendStudio.click with the view.
 */
public final class MoreClickListener extends BindingClickListener {
  public final ExtendStudio studio;

  public MoreClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
