/*
 * Debounced click handler for the run button that hands the clicked view to ExtendStudio.click, as
 * ExtendStudio_ViewBinding wires it.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class RunClickListener extends DebouncingOnClickListener {
  public final ExtendStudio studio;

  public RunClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
