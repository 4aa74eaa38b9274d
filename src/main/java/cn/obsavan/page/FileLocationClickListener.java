/*
 * Debounced click handler for the file location button. ExtendStudio_ViewBinding attaches it, and
 * it hands the view to ExtendStudio.click.
 */
package cn.obsavan.page;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class FileLocationClickListener extends DebouncingOnClickListener {
  public final ExtendStudio studio;

  public FileLocationClickListener(ExtendStudio studio) {
    this.studio = studio;
  }

  @Override
  public final void doClick(View view) {
    studio.click(view);
  }
}
