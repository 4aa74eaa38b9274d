/*
 * Receives the result of a settings dialog and applies it to one row of a UiSetupPage list. Mode 0
 * takes a typed home page address; any other mode takes an index into the page animation names.
 * Either way the row's value is updated and only that list position is redrawn.
 */
package cn.obsavan.page.nv;

import app.fragment2.BaseViewFragment;
import app.settings.AppSettings;
import app.settings.SetupPrefs;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.nr19.u.view.list.list_ed.EdListItem;

import functions.ValueCallback2;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class HomeUrlCallback implements ValueCallback2 {
    
    
    
    public final int mode;
    public final EdListItem listItem;
    
    public final UiSetupPage page;
    
    public final int position;
    
    public HomeUrlCallback(EdListItem listItem,UiSetupPage page,int position,int mode) {
        super();
        this.mode= mode;
        this.listItem = listItem;
        this.page=page;
        this.position=position;
    }
    
    @Override
    public final Object invoke(Object o) {
        switch(mode){
            case 0:
                String url = (String) o;
                // A blank or whitespace-only entry resets the home page to m:home; otherwise the
                // trimmed text is stored, so " a.com " is saved as "a.com".
                if (StringsKt.trim(url).toString().length() == 0) {
                    AppSettings.setHomeUrl("m:home");
                } else {
                    AppSettings.setHomeUrl(StringsKt.trim(url).toString());
                }
                // Reads the stored value back, so the row shows what was actually saved.
                listItem.setValue(AppSettings.getHomeUrl());
                page.getListView().re(position);
                return Unit.INSTANCE;
            default:
                int val = (int) o;
                // Only a changed choice is persisted and posts the action to the activity; picking
                // the current animation again just refreshes the row.
                if(AppSettings.pageAnim != val) {
                    AppSettings.pageAnim = val;
                    SetupPrefs.putSetupInt(val, "pageAnim");
                    App.Companion.withActivity(new WrappedCallbackFunction(new BaseViewFragment(3), 2));
                }
                
                // val must be 0, 1 or 2 to index the three names in pageAnimList.
                listItem.setValue(page.getPageAnimList()[val]);
                page.getListView().re(position);
                
                return Unit.INSTANCE;
        }
        
        
    }
}
