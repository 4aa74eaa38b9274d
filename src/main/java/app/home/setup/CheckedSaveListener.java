/*
 * Stores a switch's checked state in the given EON settings under the supplied key and re-renders
 * the view's "LOGO" section at once, so the preview follows each toggle.
 */
package app.home.setup;

import android.widget.CompoundButton;

import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.nr19.jian.object.EON;

public final class CheckedSaveListener implements CompoundButton.OnCheckedChangeListener {
    public final EON settings;
    public final String key;
    public final HomeLayoutSetupView view;

    public CheckedSaveListener(EON settings, String key, HomeLayoutSetupView view){
        this.settings = settings;
        this.key = key;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.put(key,isChecked);
        view.updateData("LOGO",settings);
    }
}
