/*
 * Many small click handlers share this one View.OnClickListener, and type chooses the body; arg
 * and target are cast to whatever that branch needs. The branches clear a list and close its
 * dialog, forward a value to a callback, or build and show an extension menu. Others hide the
 * keyboard before closing a dialog, close a dialog and finish MainActivity, or open a colour
 * picker for a card. Callers must pair each type with matching arg and target objects, since a
 * wrong pairing fails at the cast when the view is clicked.
 */
package cn.obsavan.extend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ColorPickCallback;
import cn.obsavan.apps.utils.UiSetupCallback;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.extend.studio.mk._theme.nav.NavButtonView;
import cn.obsavan.extend.studio.mk._theme.nav.QvNav;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.FvExtend;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;


import app.dialog.PopupManager;

import edlist.EdListUtils;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import app.files.ViewHelper;
import com.blankj.utilcode.util.KeyboardUtils;

public final class ClickAction implements View.OnClickListener {
    public final int type;
    public final Object arg;
    public final Object target;

    public ClickAction(Object arg, Object target, int type) {
        this.type = type;
        this.arg = arg;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        Object arg = this.arg;
        switch (type) {
            case 0:
                {
                    ArrayList list = (ArrayList) arg;
                    PopupManager.DismissableDialog dialog = (PopupManager.DismissableDialog) target;
                    // The list is emptied in place, so any other holder of the same ArrayList also
                    // sees it empty.
                    list.clear();
                    dialog.dismiss();
                    return;
                }
            case 1:
                // kind 1: nothing constructs it; QvNav.onNavClick isn't in the tree
                return;
            // Here arg is a one-argument callback and target its argument, which is passed over
            // exactly as stored, null included.
            case 2:
                {
                    ((Function1) arg).invoke(target);
                    return;
                }
            case 3:
                {
                    Context context = (Context) arg;
                    FvExtend extend = (FvExtend) target;
                    EdListView listView = new EdListView(context);
                    listView.setBackgroundResource(R.drawable.bg_r6);
                    App.Companion app = App.Companion;
                    listView.add(EdListUtils.createItem(16, "img:qm", app.getString2(R.string.创建)));
                    listView.add(EdListUtils.createItem(16, "img:wenjian", app.getString2(R.string.安装)));
                    // Kind 15 entries carry empty text and sit between groups of kind 16 entries;
                    // each kind 16 entry holds an icon key and a label, and the order added is the
                    // order of the list.
                    listView.add(new EdListItem(15, ""));
                    listView.add(new EdListItem(15, ""));
                    listView.add(EdListUtils.createItem(16, "img:bianji", app.getString2(R.string.批量操作)));
                    listView.add(EdListUtils.createItem(16, "img:shezhi", app.getString2(R.string.扩展设置)));
                    listView.add(EdListUtils.createItem(16, "", app.getString2(R.string.分组管理)));
                    listView.add(new EdListItem(15, ""));
                    listView.add(EdListUtils.createItem(16, "img:xiazai", app.getString2(R.string.扩展市场)));
                    listView.add(new EdListItem(15, ""));
                    listView.add(EdListUtils.createItem(16, "", app.getString2(R.string.私密空间)));
                    // Only the clicked view's vertical screen position is taken; it goes with the
                    // list, view and extension to UiSetupCallback of kind 3.
                    Float y = ViewHelper.getScreenY(view);
                    app.withActivity(new UiSetupCallback(listView, view, extend, y, 3));
                    return;
                }
            case 4:
                {
                    Activity activity = (Activity) arg;
                    Dialog dialog = (Dialog) target;
                    KeyboardUtils.hideSoftInput(activity);
                    dialog.dismiss();
                    return;
                }
            case 5:
                {
                    Function1 callback = (Function1) arg;
                    TextView textView = (TextView) target;
                    callback.invoke(textView);
                    return;
                }
            case 6:
                {
                    Dialog dialog = (Dialog) arg;
                    MainActivity activity = (MainActivity) target;
                    int mode = 0;
                    // The dialog is dismissed before the activity finishes, so it is not left
                    // attached to the window of a finishing activity.
                    dialog.dismiss();
                    activity.finish();
                    return;
                }
            default:
                {
                    CardView cardView = (CardView) arg;
                    Function1 callback = (Function1) target;
                    // The fallback -1 equals 0xFFFFFFFF, opaque white, and is kept when parsing
                    // fails.
                    int color = -1;
                    try {
                        Object tag = cardView.getTag(R.id.TAG);
                        // A tag such as "#FF0000" parses to 0xFFFF0000, red with full alpha; a
                        // non-string tag fails the cast and is caught the same way.
                        color = Color.parseColor((String) tag);
                    } catch (Exception e) {
                        // a missing or invalid tag keeps the default color
                    }
                    // The popup is placed at the card's screen position, and ColorPickCallback
                    // receives the parsed colour along with the card and callback; the two strings
                    // are passed as given.
                    DialogUtils.showListPopup(DisplayUtils.getScreenX(cardView), DisplayUtils.getScreenY(cardView),
                            new ColorPickCallback(color, cardView, callback),
                            "\u9009\u62e9\u989c\u8272", "\u4e0d\u8bbe\u5b9a");
                    return;
                }
        }
    }
}
