package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards edit-mode button clicks to ExtendStudio.click with the clicked view.
 */
public final class EditModeClickListener extends BindingClickListener {
  public final ExtendStudio studio;

  public EditModeClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
