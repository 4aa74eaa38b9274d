package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards file-location button clicks to ExtendStudio.click with the view.
 */
public final class FileLocationClickListener extends BindingClickListener {
  public final ExtendStudio studio;

  public FileLocationClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
