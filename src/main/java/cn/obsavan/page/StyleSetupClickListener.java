package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards style-setup button clicks to HomePage.onClick with the view.
 */
public final class StyleSetupClickListener extends BindingClickListener {
  public final HomePage page;

  public StyleSetupClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
