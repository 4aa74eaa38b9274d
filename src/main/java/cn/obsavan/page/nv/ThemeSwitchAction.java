/*
 * Opens a theme picker. The list starts with the built-in single-column entry under id -1, then
 * adds one entry for each extension record of type 2, and the entry for the current theme is
 * marked selected. The dialog opens at the stored coordinates, and its selection handler receives
 * the same list and the UiSetupPage.
 */
package cn.obsavan.page.nv;

import app.settings.AppSettings;
import app.text.StrFormat;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.ListDialogShower;
import cn.obsavan.mbrowser.R;

import functions.ValueCallback2;


import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Unit;

public final class ThemeSwitchAction implements ValueCallback2 {
    
    public final UiSetupPage page;
    public final float startX,startY;
    public ThemeSwitchAction(float x,float y,UiSetupPage page) {
        super();
        this.page= page;
        startX = x;
        startY = y;
    }
    
    @Override
    public Object invoke(Object o) {
        ListItem item;
        ArrayList list = new ArrayList();
        // The built-in entry always comes first, so the list is never empty even with no extension
        // records.
        list.add(new ListItem(-1, App.Companion.getString2(R.string.单栏), null));
        Iterator iterator = StrFormat.findIterator(LitePal.where("type=2"), KuoZhanSql.class);
        while (iterator.hasNext()) {
            KuoZhanSql kuoZhanSql = (KuoZhanSql) iterator.next();
            item = new ListItem();
            // Record ids are cast to int to fit ListItem ids.
            item.setId((int) kuoZhanSql.getId());
            item.setName(kuoZhanSql.getName());
            
            list.add(item);
        }
        // The scan stops at the first item whose id equals the stored theme, so at most one item
        // is selected.
        int theme = AppSettings.getTheme();
        Iterator it2 = list.iterator();
        while (true) {
            if (it2.hasNext()) {
                ListItem it3 = (ListItem) it2.next();
                if (it3.getId() == theme) {
                    it3.setSelected(true);
                    break;
                }
            } else {
                break;
            }
        }
        // The dialog opens against the current activity at the saved touch position.
        App.Companion.withActivity(new ListDialogShower(App.Companion.getString2(R.string.切换主题),list, startX, startY,new androidx.camera.camera2.adapter.d(list,page,20),0));
        return Unit.INSTANCE;
    }
}
