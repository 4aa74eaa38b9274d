/*
 * Long press handler for the logo text. It hands the view to HomePage.onLongClick and returns true
 * to consume the event.
 */
package cn.obsavan.page;

import android.view.View;

public final class LogoTextLongClickListener implements View.OnLongClickListener {
  public final HomePage page;

  public LogoTextLongClickListener(HomePage page) {
    this.page = page;
  }

  @Override
  public final boolean onLongClick(View view) {
    page.onLongClick(view);
    return true;
}
}
