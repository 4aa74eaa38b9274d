/*
 * Debounced click handler for the edit mode button. ExtendStudio_ViewBinding attaches it, and it
 * passes the view to ExtendStudio.click.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class EditModeClickListener extends DebouncingOnClickListener {
  public final ExtendStudio studio;

  public EditModeClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
