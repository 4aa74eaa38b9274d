/*
 * Builds and reacts to two editor popups, chosen by constructor. Mode 0 shows an anchored list of
 * the lines of a text plus an extra add row. Mode 1 turns a menu index into an input dialog or a
 * ready-made call string. Mode 0 is built from an ExtendEditView and mode 1 from a KrListener. In
 * both modes the result ends in the caller's ValueCallback2, and the stored x and y anchor the
 * popup or the text input.
 */
package app.editor;

import app.action2.ActivityResultHandler;
import app.files.CommonUtils;
import app.ui.ListClickHandler;

import android.view.View;
import android.widget.TextView;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import functions.ValueCallback2;

import java.util.List;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class ListDialogAction implements ValueCallback2 {
    public final int mode;
    /**
     * owner, payload and items are typed Object because their contents depend on mode. Mode 0
     * keeps an ExtendEditView, the text and the callback; mode 1 keeps a KrListener, the callback
     * and the option list. invoke casts them back by mode, so each cast must match the constructor
     * that was used.
     */
    public final Object owner;
    public final float posX;
    public final float posY;
    public final Object payload;
    public final Object items;

    public ListDialogAction(ExtendEditView owner, String title, float x, float y, ValueCallback2 callback) {
        this.mode = 0;
        this.owner = owner;
        this.payload = title;
        this.posX = x;
        this.posY = y;
        this.items = callback;
    }

    public ListDialogAction(KrListener owner, float x, float y, ValueCallback2 callback, List list) {
        this.mode = 1;
        this.owner = owner;
        this.posX = x;
        this.posY = y;
        this.payload = callback;
        this.items = list;
    }

    @Override
    public final Object invoke(Object p) {
        switch (mode) {
            case 0:
                ExtendEditView owner = (ExtendEditView) this.owner;
                String title = (String) this.payload;
                ValueCallback2 callback = (ValueCallback2) this.items;

                View contentView = View.inflate(owner.getContext(), R.layout.widget_dialog_list2, null);
                ((TextView) contentView.findViewById(R.id.ttName)).setText(App.Companion.getString2(R.string.注入脚本文件));
                final ListView listView = (ListView) contentView.findViewById(R.id.listView);
                listView.setupGrid(R.layout.o_t_auto, 1, false);
                // A newline is appended before splitting and blank pieces are skipped, so the text
                // a, an empty line, b gives the rows a and b only.
                List lines = StringsKt.split(title + "\n", new String[]{"\n"}, false, 0);
                for (Object obj : lines) {
                    if (StringsKt.trim((String) obj).toString().length() > 0) {
                        listView.addItem(new ListItem((String) obj));
                    }
                }
                // The add row is appended last, so it is counted in the height below.
                ListItem addEntry = new ListItem(App.Companion.getString2(R.string.添加));
                addEntry.setNameColor(App.Companion.getColor(R.color.selectBack));
                listView.addItem(addEntry);
                listview.CheckableItem nAdapter = listView.getNAdapter();
                if (nAdapter != null) {
                    nAdapter.setOnItemClickListener(new ListClickHandler(listView, owner, 16));
                }
                // Height in dp grows by 45 per row, with a larger base for short lists. For
                // example, 1 row gives 190+45=235, 4 rows give 145+180=325, and 6 rows give
                // 100+270=370; 2 and 3 rows both give 280.
                int heightPisel = 100 + (listView.getList().size() * 45);
                if (listView.getList().size() < 3) {
                    heightPisel = 190 + (45 * listView.getList().size());
                } else if (listView.getList().size() < 6) {
                    heightPisel = 145 + (listView.getList().size() * 45);
                }
                int widthPx = CommonUtils.dpToPx(220);
                int heightPx = CommonUtils.dpToPx(heightPisel);
                final int i2 = 12;
                // The popup is 220 dp wide and anchored at posX, posY. Its function is built from
                // the content view, the list and the caller's callback.
                Widget.showAnchoredPopup(contentView, posX, posY, widthPx, heightPx, (kotlin.jvm.functions.Function1) new androidx.compose.material3.e(contentView, i2, listView, callback));
                return Unit.INSTANCE;
            default:
                KrListener krlistener = (KrListener) this.owner;
                ValueCallback2 valueCallback2 = (ValueCallback2) this.payload;
                List<String> list = (List) this.items;
                int intValue = ((Integer) p).intValue();
                // Indexes 0 to 2 are fixed options. Any other index reads the option list at that
                // same index, so the list must have an entry there.
                if (intValue != 0) {
                    if (intValue == 1) {
                        String string2 = App.Companion.getString2(R.string.地址);
                        DialogUtils2.showInputDialog(string2, string2, "", 1, new androidx.compose.animation.core.h(valueCallback2, 4));
                    } else if (intValue != 2) {
                        // For example, index 3 with list entry x sends 打开("x") to the callback.
                        valueCallback2.invoke("打开(\"" + list.get(intValue) + "\")");
                    } else {
                        krlistener.showTextInput(posX, posY, "", new ActivityResultHandler(valueCallback2, 5));
                    }
                } else {
                    // Index 0 opens an input titled by the 输入变量名 string, and the typed value goes
                    // to a wrapper around the callback.
                    DialogUtils2.showInputDialog(App.Companion.getString2(R.string.输入变量名), "为空则地址", "", 1, new androidx.compose.runtime.snapshots.c_2(valueCallback2, 2)::invoke);
                }
                return Unit.INSTANCE;
        }
    }
}
