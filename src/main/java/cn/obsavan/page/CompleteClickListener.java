/*
 * Debounced click handler for the complete button that passes the clicked view on to
 * HomePage.onClick, as HomePage_ViewBinding wires it.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class CompleteClickListener extends DebouncingOnClickListener {
  public final HomePage page;

  public CompleteClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
