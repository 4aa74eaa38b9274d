/*
 * Handles a choice from a settings list dialog for one row of UiSetupPage, with the chosen index
 * passed as an Integer. Mode 0 maps the index through LanguageCodes to a language, saves it under
 * app_language, applies it through AppCompat's per-app locale setting and labels the row from the
 * saved value. Other modes treat index 0 as a reset of the home page to m:home, and any other
 * index opens a text input whose result is handled by HomeUrlCallback in mode 0.
 */
package cn.obsavan.page.nv;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import app.settings.AppSettings;
import app.settings.SetupPrefs;

import cn.obsavan.apps.App;
import cn.obsavan.apps.LanguageCodes;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;

import functions.ValueCallback2;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class LanguageAction implements ValueCallback2 {
    
    public final int mode;
    public final EdListItem listItem;
    
    public final UiSetupPage page;
    
    public final int position;
    
    public LanguageAction(EdListItem listItem,UiSetupPage page,int position,int mode) {
        super();
        this.mode= mode;
        this.listItem = listItem;
        this.page=page;
        this.position=position;
    }
    
    @Override
    public Object invoke(Object o) {
        int val = (int) o;
        switch (mode){
            case 0:
                String LanguageVal = LanguageCodes.languages[val];
                // lan stays "auto" unless a non-blank saved value is read below.
                String lan = "auto";
                // Only "zh" and "en" are supported; anything else follows the system
                if (!LanguageVal.equals("zh") && !LanguageVal.equals("en")) {
                    LanguageVal = "auto";
                }
                String saved = SetupPrefs.getSetupString("app_language", "auto");
                // A blank saved value counts as auto, so choosing auto when the saved value is
                // blank writes nothing and leaves the locales unchanged.
                if (!LanguageVal.equals(StringsKt.isBlank(saved) ? "auto" : saved)) {
                    SetupPrefs.putSetupString("app_language", LanguageVal);
                    
                    // Reads back the stored value, so the locale applied is the one actually
                    // saved.
                    String current = SetupPrefs.getSetupString("app_language", "auto");
                    if (StringsKt.isBlank(current)) {
                        current = "auto";
                    }
                    if (StringsKt.isBlank(current)) {
                        current = "auto";
                    }
                    LocaleListCompat localeListCompat;
                    // zh is applied as the zh-CN tag; auto uses an empty locale list, which makes
                    // AppCompat follow the system languages.
                    if (current.equals("zh")) {
                        localeListCompat = LocaleListCompat.forLanguageTags("zh-CN");
                    } else if (current.equals("en")) {
                        localeListCompat = LocaleListCompat.forLanguageTags("en");
                    } else {
                        localeListCompat = LocaleListCompat.getEmptyLocaleList();
                    }
                    // AppCompat may recreate running activities so they pick up the new locale.
                    AppCompatDelegate.setApplicationLocales(localeListCompat);
                }
                
                String value = SetupPrefs.getSetupString("app_language", "auto");
                if (StringsKt.isBlank(value)) {
                    value = "auto";
                }
                if (!StringsKt.isBlank(value)) {
                    lan = value;
                }
                
                // The label comes from the saved value, not the tapped index, so it matches what
                // is stored; for example, picking an unsupported language shows the automatic
                // label.
                listItem.setValue(lan.equals("zh") ? App.Companion.getString2(R.string.语言_简体中文)
                        : lan.equals("en") ? App.Companion.getString2(R.string.语言_英语)
                        : App.Companion.getString2(R.string.语言_自动));
                page.getListView().re(position);
                return Unit.INSTANCE;
            default:
                // Index 0 resets at once without a dialog; other indexes prefill the input with
                // the current home URL.
                if (val == 0) {
                    AppSettings.setHomeUrl("m:home");
                    listItem.setValue("m:home");
                    page.getListView().re(position);
                } else {
                    DialogUtils2.showSingleLineInput(App.Companion.getString2(R.string.主页地址), App.Companion.getString2(R.string.地址), AppSettings.getHomeUrl(), new HomeUrlCallback(listItem, page, position,0));
                }
                return Unit.INSTANCE;
        }
        
    }
}
