/*
 * Debounced click handler that forwards the clicked view to HomePage.onClick. HomePage_ViewBinding
 * attaches it to the input back button.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class BackClickListener extends DebouncingOnClickListener {
  public final HomePage page;

  public BackClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final void doClick(View view) {
    page.onClick(view);
  }
}
