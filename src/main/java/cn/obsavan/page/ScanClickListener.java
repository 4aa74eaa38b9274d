/*
 * Debounced click handler for the scan button. ButterKnife's base class ignores rapid repeat taps
 * before it calls HomePage.onClick.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class ScanClickListener extends DebouncingOnClickListener {
  public final HomePage page;

  public ScanClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
