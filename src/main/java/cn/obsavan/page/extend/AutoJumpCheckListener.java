/*
 * Saves a checkbox's new checked state as a boolean setup preference under one fixed key each time
 * it is toggled.
 */
package cn.obsavan.page.extend;

import android.widget.CompoundButton;

import app.settings.AppSettings;
import app.settings.SetupPrefs;

public final class AutoJumpCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        AppSettings loaded = AppSettings.INSTANCE;
        SetupPrefs.putSetupBoolean("为第三方下载器时自动跳转", z);
    }
}
