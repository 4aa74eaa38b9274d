package cn.obsavan.page;

import android.view.View;

import binding.BindingClickListener;

/**
 * Forwards complete button clicks to HomePage.onClick with the view.
 */
public final class CompleteClickListener extends BindingClickListener {
  public final HomePage page;

  public CompleteClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
