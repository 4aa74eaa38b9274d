/*
 * Debounced click handler for the more button. Like the other studio buttons, it forwards the view
 * to ExtendStudio.click.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MoreClickListener extends DebouncingOnClickListener {
  public final ExtendStudio studio;

  public MoreClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
