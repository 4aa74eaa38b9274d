/*
 * Debounced tap handler for the logo image that forwards the view to HomePage.onClick. Long
 * presses on that image use another listener.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class LogoImgClickListener extends DebouncingOnClickListener {
  public final HomePage page;

  public LogoImgClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
