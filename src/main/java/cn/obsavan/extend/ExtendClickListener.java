/*
 * Taps on a few views are handled by type. Type 1 shows a help message from string resources, and
 * any type other than 0 and 1 sends an ActionParams of kind 15 to the web page. Type 0 reads
 * LogView.DEFAULT_MODE and does nothing more, and that is the type LogView sets on its text view.
 */
package cn.obsavan.extend;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.extend.jian.ActionParams;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.mfp.nav.MfpNavView;

public final class ExtendClickListener implements View.OnClickListener {
    public final int type;

    public ExtendClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    int mode = LogView.DEFAULT_MODE;
                    return;
                }
            case 1:
                DialogUtils2.showMessage(App.Companion.getString2(R.string.help_tablayout_child_view));
                return;
            default:
                {
                    int mode = 0;
                    App.Companion.withWebPage(new ActionParams(15));
                    return;
                }
        }
    }
}
