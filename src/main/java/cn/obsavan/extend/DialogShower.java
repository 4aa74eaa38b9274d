/*
 * One of two popups is shown from this Function1, and the constructor decides which. The (list, x,
 * y) form, called with an activity, builds a log list dialog from LogItem entries; each entry
 * becomes a ListItem with its keyword, time, type, message and data, and the inflated view is
 * anchored with Widget.showAnchoredPopup. The (x, y, settings view) form offers a fixed first
 * entry with id -1 followed by every type 2 KuoZhanSql record. It marks the entry whose id equals
 * the current theme setting and opens a selection dialog at the same offsets.
 */
package cn.obsavan.extend;

import adapter.ItemAdapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.ViewCallback;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.ListDialogShower;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.page.extend.ReaderSettingsView;
import cn.obsavan.page.ivue.listview.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import debug.LogItem;

import org.litepal.LitePal;

import app.settings.AppSettings;

import app.text.StrFormat;

public final class DialogShower implements Function1 {
    public final int type;
    public final float offsetX;
    public final float offsetY;
    public final Object data;

    public DialogShower(float offsetX, float offsetY, ReaderSettingsView data) {
        type = 1;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.data = data;
    }

    @Override
    public final Object invoke(Object value) {
        switch (type) {
            case 0:
                {
                    ArrayList entries = (ArrayList) data;
                    AppCompatActivity activity = (AppCompatActivity) value;
                    View view = View.inflate(activity, cn.obsavan.mbrowser.R.layout.e3_dia_log, null);
                    ListView listView = (ListView) view.findViewById(cn.obsavan.mbrowser.R.id.listView);
                    // The adapter is built on the list view's own list, so requireNonNull fails
                    // early if the ListView has no backing list yet.
                    listView.bindAdapter(
                            new ItemAdapter(cn.obsavan.mbrowser.R.layout.e3_dia_log_item,
                            Objects.requireNonNull(listView.getList())), 14);
                    Iterator iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        LogItem entry = (LogItem) iterator.next();
                        ListItem item = new ListItem();
                        item.setName(entry.getKeyword());
                        // Date takes the time as epoch milliseconds, and the formatter uses the
                        // device's default time zone.
                        long time = entry.getTime();
                        // HH gives a 24-hour time, so 13:05:09 shows as
                        // 13:05:09.
                        String timeText = new SimpleDateFormat("HH:mm:ss").format(new Date(time));
                        item.setT(timeText);
                        item.setT2(entry.getType());
                        item.setMsg(entry.getMsg());
                        item.setUrl(entry.getData());
                        // Any entry with message text gets " ..." after its name, so a name "load"
                        // with a message shows as "load ..."; an empty message leaves the name
                        // unchanged.
                        if (item.getMsg().length() > 0) {
                            item.setName(item.getName() + " ...");
                        }
                        listView.addItem(item);
                    }
                    // The inflated view, the list view and the original entries go to a
                    // ViewCallback of kind 5, which showAnchoredPopup receives as its last
                    // argument.
                    ViewCallback setup = new ViewCallback(view, 5, listView, entries);
                    Widget.showAnchoredPopup(view, offsetX, this.offsetY, 0, 0, setup);
                    return Unit.INSTANCE;
                }
            default:
                {
                    ReaderSettingsView settingsView = (ReaderSettingsView) data;
                    ArrayList list = new ArrayList<>();
                    // Id -1 marks this fixed entry apart from the record entries, so a theme
                    // setting of -1 selects it.
                    list.add(new ListItem(-1, App.Companion.getString2(cn.obsavan.mbrowser.R.string.单栏), null));
                    Iterator iterator = StrFormat.findIterator(LitePal.where("type=2"), KuoZhanSql.class);
                    while (iterator.hasNext()) {
                        KuoZhanSql sql = (KuoZhanSql) iterator.next();
                        ListItem item = new ListItem();
                        // The record's long id is cast to int, and that int is what the theme
                        // setting is compared against below.
                        item.setId((int) sql.getId());
                        item.setName(sql.getName());
                        list.add(item);
                    }
                    int theme = AppSettings.getTheme();
                    Iterator listIterator = list.iterator();
                    while (listIterator.hasNext()) {
                        ListItem item = (ListItem) listIterator.next();
                        // The first match is marked and the loop stops; if no id equals the
                        // setting, nothing is selected. Example: theme 5 with records 3 and 5
                        // marks the record with id 5.
                        if (item.getId() == theme) {
                            item.setSelected(true);
                            break;
                        }
                    }
                    App.Companion app = App.Companion;
                    String title = app.getString2(cn.obsavan.mbrowser.R.string.切换主题);
                    androidx.camera.camera2.adapter.d onSelect = new androidx.camera.camera2.adapter.d(list, settingsView, 17);
                    // The list with its selection flag, the title and both offsets go to
                    // ListDialogShower of kind 0 through withActivity.
                    app.withActivity(new ListDialogShower(title, list, offsetX, this.offsetY, onSelect, 0));
                    return Unit.INSTANCE;
                }
        }
    }

    public DialogShower(ArrayList data, float offsetX, float offsetY) {
        type = 0;
        this.data = data;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
