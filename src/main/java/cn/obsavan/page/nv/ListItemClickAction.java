/*
 * Acts on a menu choice for a home page swipe gesture row, given as an Integer index. 0 clears the
 * action, 1 opens a text editor prefilled with the current value, and 2 opens a file or app picker
 * placed at the touch point. The last two report back through ItemSelectCallback, which stores the
 * result under the up- or down-swipe key chosen by upSwipe.
 */
package cn.obsavan.page.nv;

import android.view.View;

import app.files.ViewHelper;
import app.settings.SetupPrefs;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.FileOrAppPicker;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import functions.ValueCallback2;
import kotlin.Unit;


public final class ListItemClickAction implements ValueCallback2 {
    public final EdListItem listItem;
    public final UiSetupPage page;
    public final int position;
    public final boolean upSwipe;
    public final View view;
    public ListItemClickAction(EdListItem listItem, UiSetupPage page, int position, boolean upSwipe, View view) {
        this.listItem = listItem;
        this.page = page;
        this.position = position;
        this.upSwipe = upSwipe;
        this.view = view;
    }
    @Override
    public final Object invoke(Object o) {
        EdListView listView = page.getListView();
        // Any index other than 0, 1 or 2 changes nothing.
        switch (((int) o)){
            case 0:
                // Clearing stores an empty string rather than removing the preference.
                listItem.setValue("");
                listView.re(position);
                
                if(upSwipe){
                    SetupPrefs.putSetupString("主页上滑功能", "");
                }else{
                    SetupPrefs.putSetupString("主页下滑功能", "");
                }
                break;
            case 1:
                // Mode 1 makes the callback take the typed string as it is.
                DialogUtils2.showSingleLineInput(App.Companion.getString2(R.string.编辑),
                        App.Companion.getString2(R.string.编辑简操作), listItem.getValue(), 
                        new ItemSelectCallback(listItem,page,position,upSwipe,1)
                        );
                break;
            case 2:
                // Mode 0 makes the callback read the string data of the picked item.
                ValueCallback2 callback = new ItemSelectCallback(listItem,page,position,upSwipe,0);
                // The picker is placed at the list's recorded down X position and the on-screen Y
                // position of the clicked view.
                App.Companion.withActivity(new FileOrAppPicker(listView.getDownX(), ViewHelper.getScreenY(view).floatValue(),callback));
        }
        return Unit.INSTANCE;
    }
}
