/*
 * Reacts to the choice of what to insert, with all menus anchored at (startX, startY). Choice 0
 * builds a ValueSetCallback in path mode and an AddressChoiceCallback over it. It then shows a
 * 地址/文件 menu, so the value chosen or typed there is written into the item owner refers to. Choice
 * 1 shows a 对话框 dialog with three editable fields. Its result goes to a RequestTracker that pairs
 * the host with an ActionDispatcher over owner. Other choices show nothing.
 */
package app.action4;

import app.text.CommonHelpers;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.apps.utils.ListDialogShower;
import cn.obsavan.apps.utils.TaskLambda;
import cn.obsavan.mbrowser.R;

import cn.nr19.u.view.list.list_ed.EdListItem;

import app.action3.ActionDispatcher;

import app.registry.RequestTracker;

import app.editor.FileHost;

import java.util.ArrayList;

import kotlin.Unit;

import functions.ValueCallback2;


public final class InsertTypeCallback implements ValueCallback2 {

    public final float startX;

    public final float startY;

    public final FileHost target;
    public final TaskLambda owner;

    public InsertTypeCallback(float startX, float startY, FileHost target, TaskLambda owner) {
        this.startX = startX;
        this.startY = startY;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object o) {
        // The unboxing cast throws if o is null or not an Integer.
        int discriminator = (int) o;
        float x = startX;
        float y = startY;
        FileHost host = target;
        TaskLambda task = owner;
        switch (discriminator) {
            case 0: {
                // Kind 1 selects ValueSetCallback's non-zero branch, which casts the incoming
                // value to a String path and stores it as 打开("path"); kind 0 would expect a
                // ListItem instead.
                ValueSetCallback valueSetCallback = new ValueSetCallback(
                        task, 0x1);
                AddressChoiceCallback addressChoiceCallback = new AddressChoiceCallback(host,
                        x, y, valueSetCallback);
                String[] arr = {App.Companion.getString2(R.string.地址),
                        App.Companion.getString2(R.string.文件)};
                ArrayList list = new ArrayList();
                // the helper appends an entry for arr[i] and returns the next index
                for (int i = 0; i < 2; i++) CommonHelpers.addListItem(arr[i], list);
                // The entries follow arr's order, so 地址 and 文件 line up with
                // AddressChoiceCallback's cases 0 and 1.
                App.Companion.withActivity(new ListCardBuilder(list, 0, x, y,
                        addressChoiceCallback));
                break;
            }
            case 1: {
                ActionDispatcher dispatcher = new ActionDispatcher(
                        task, 0x11);
                ArrayList edListItems = new ArrayList();
                // There are three fields: 视图 has type 0, and 宽度 and 高度 have type 1. All three pass
                // valueType 0.
                edListItems.add(new EdListItem("视图", App.Companion.getString2(R.string.视图), "", 0,
                        0));
                edListItems.add(new EdListItem("宽度", App.Companion.getString2(R.string.宽度), "", 0x1,
                        0));
                edListItems.add(new EdListItem("高度", App.Companion.getString2(R.string.高度), "", 0x1,
                        0));
                // The localized 对话框 string is used as the dialog's title.
                String string = App.Companion.getString2(R.string.对话框);
                ListDialogShower listDialogShower = new ListDialogShower(
                        string, edListItems,
                        x, y,
                        new RequestTracker(host, dispatcher), 1);
                App.Companion.withActivity(listDialogShower);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
