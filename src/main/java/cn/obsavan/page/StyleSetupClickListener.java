/*
 * Debounced click handler for the style setup button that hands the clicked view to
 * HomePage.onClick, as HomePage_ViewBinding wires it.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class StyleSetupClickListener extends DebouncingOnClickListener {
  public final HomePage page;

  public StyleSetupClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
