package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards input-back button clicks to HomePage.onClick with the view.
 */
public final class BackClickListener extends BindingClickListener {
  public final HomePage page;

  public BackClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
