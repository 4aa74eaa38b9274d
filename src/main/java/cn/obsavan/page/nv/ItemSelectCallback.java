/*
 * Saves the action chosen for a home page swipe gesture and shows it in its settings row. Mode 0
 * receives a picked ListItem and takes the string stored under its 点击 data key; other modes
 * receive the string itself. slideUp picks which of the two swipe preference keys is written.
 */
package cn.obsavan.page.nv;

import cn.wellalix.widget.listview.ListItem;
import cn.nr19.u.view.list.list_ed.EdListItem;

import app.settings.SetupPrefs;

import functions.ValueCallback2;
import kotlin.Unit;


public final class ItemSelectCallback implements ValueCallback2 {
    public final int mode;
    public final EdListItem listItem;
    
    public final UiSetupPage page;
    public final int position;
    public final boolean slideUp;
    public ItemSelectCallback(EdListItem edListItem,UiSetupPage page, int position, boolean slideUp,int mode) {
        super();this.mode= mode;
        this.listItem = edListItem;
        this.page=page;
        this.position=position;
        this.slideUp=slideUp;
    }
    @Override
    public final Object invoke(Object o) {
        
        String val;
        switch (mode){
            case 0:
                ListItem item = (ListItem) o;
                Object data = item.getData("点击");
                // An item without string data is ignored: the row is not changed and nothing is
                // saved.
                if(data == null || !(data instanceof String)){
                    return Unit.INSTANCE;
                }
                val = (String) data;
                break;
            default:
                val = (String) o;
                break;
        }
        // The row is updated and redrawn before the preference is written.
        listItem.setValue(val);
        page.getListView().re(position);
        if(slideUp){
            SetupPrefs.putSetupString("主页上滑功能", val);
        }else{
            SetupPrefs.putSetupString("主页下滑功能", val);
        }
        return Unit.INSTANCE;
    }
}
