/*
 * Watches text edits for two owners chosen by kind. With kind 0 the owner is a HelpPanel: after
 * each change the panel's list is cleared, an FvActionHandler of kind 1 is run through the
 * activity, and every E3FunSql row of type 1 whose name contains the text is added. Any other kind
 * treats the owner as a WebResListView and filters its list on every character change.
 */
package cn.obsavan.page.extend;

import android.text.Editable;
import android.text.TextWatcher;

import app.text.StrFormat;
import cn.obsavan.page.local.LocalVueFrame;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.E3FunSql;

import java.util.Iterator;

import org.litepal.LitePal;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final LocalVueFrame owner;
    public SearchTextWatcher(LocalVueFrame codeView, int kind) {
        this.kind = kind;
        this.owner = codeView;
    }
    private final void handleEdit(Editable s) {

    }

    private final void handleBefore( CharSequence s, int start, int count, int after) {

    }

    private final void handleChange(CharSequence s, int start, int before, int count) {

    }

    private final void handleAfter(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                HelpPanel panel = (HelpPanel) owner;
                HelpPanel.HelpListView listContent = panel.getListContent();
                // Clearing happens before the query, so null or empty text ends with no rows added
                // here.
                listContent.getList().clear();
                App.Companion.withActivity(new FvActionHandler(listContent, 1));
                if (s != null && s.length() != 0) {
                    // The text is wrapped in % for a contains match and bound as a parameter;
                    // typing ab queries name like %ab%. A % or _ that the user types still acts as
                    // a wildcard.
                    Iterator it = StrFormat.findIterator(LitePal.where("name like ? and type=1", "%" + s + "%"), E3FunSql.class);
                    while (it.hasNext()) {
                        E3FunSql sql = (E3FunSql) it.next();
                        panel.getListContent().addSql(sql);
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (kind) {
            case 0:

                break;
            default:
        }
    }

    @Override
    public final void onTextChanged(CharSequence s,  int start, int before, int count) {
        switch (kind) {
            case 0:

                break;
            default:
                // String.valueOf turns a null sequence into the text "null".
                WebResListView wv = (WebResListView) owner;
                wv.getListView().filter(String.valueOf(s));
        }
    }
}
