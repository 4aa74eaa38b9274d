/*
 * Opens a text editor page in a RootFragment when invoked. It wires the complete and exit buttons,
 * inflates the editor layout as the fragment's root, and fills it with content. It then shows a
 * list of quick-insert snippets chosen by mode. The complete button gets a DialogClickListener
 * built with the caller's callback, and a tap on a snippet goes to a ListActionHandler over the
 * same list. A null title falls back to a string resource, and the fragment's title and view are
 * set only after the root is fully built.
 */
package app.fragment;

import app.text.CommonHelpers;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.browser.DispatchClickListener;
import app.callback.DialogClickListener;
import app.ui.ListActionHandler;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import java.util.ArrayList;

import kotlin.Unit;

import functions.Action;
import functions.ValueCallback2;

public final class TextEditorAction implements Action {
    public final RootFragment host;
    public final String title;
    public final Context context;
    public final int mode;
    public final String content;
    public final ValueCallback2 callback;

    public TextEditorAction(RootFragment host, String title, Context context, int mode, String content, ValueCallback2 callback) {
        this.host = host;
        this.title = title;
        this.context = context;
        this.mode = mode;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        String text = this.title;
        if (text == null) {
            text = context.getString(R.string.编辑);
            text.getClass();
        }
        RootFragment fragment = this.host;
        fragment.getMView().findViewById(R.id.btnComplete).setOnClickListener(new DialogClickListener(fragment, callback, 3));
        fragment.getMView().findViewById(R.id.btnExit).setOnClickListener(new DispatchClickListener(fragment, 21));
        View editor = View.inflate(fragment.getCtx(), R.layout.widget_texteditor, null);
        editor.getClass();
        // The new root must be stored before the lookups below, because they all go through
        // getMRoot.
        fragment.setMRoot(editor);
        ((TextView) fragment.getMRoot().findViewById(R.id.td)).setText(content);
        ListView tipsList = (ListView) fragment.getMRoot().findViewById(R.id.listTips);
        tipsList.setupGrid(R.layout.o_t_g_wxian, 1, true);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = tipsList.getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ListActionHandler(fragment, tipsList, 7));
        }
        // The tips box is shown by default so that each known mode only has to pick its snippets;
        // unknown modes hide it again below.
        fragment.getMRoot().findViewById(R.id.tipsbox).setVisibility(View.VISIBLE);
        // quick-insert tips depending on the editor mode
        int type = mode;
        String[] tips;
        // Modes 0, 1, 3, 4 and 6 each get a fixed snippet set. Any other mode, such as 2 or 5,
        // hides the tips box and leaves tips null, so the list is never filled.
        if (type != 0) {
            if (type != 1) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 6) {
                            fragment.getMRoot().findViewById(R.id.tipsbox).setVisibility(View.GONE);
                            tips = null;
                        } else {
                            // Mode 6 offers regular-expression metacharacters and escapes.
                            tips = new String[]{"\\", "^", "$", ".", "*", "?", "+", "-", "|", "[", "]", "(", ")", "{",
                                    "}", "\\w", "\\n", "\\b", "\\d", "\\D", "\\W", "\\f", "\\s", "\\S", "\\num"};
                        }
                    } else {
                        tips = new String[]{"#PC", "#IE", "#IOS"};
                    }
                } else {
                    tips = new String[]{"*", "^", "##", "|", "||", "@@", "[", "]", "class", "id", "=", "^", "*", "~",
                            "\"", "'"};
                }
            } else {
                tips = new String[]{"http://", "https://", "www.", ".cn", ".com", ".", "/", "#URL#", "#KEY#", "#PN#",
                        ".net", ".xyz", ".top"};
            }
        } else {
            tips = new String[]{".", "(", ")", ",", "#", "$", ".get(", ".t()", ".c()", ".json(", ".bt()", ".a(",
                    ".href()", ".byt(", ".tz2(", ".ty(", ".z(", ".z2(", ".i(", ".or()", ".bt()", ".th(##)", ".d(",
                    ".en(", ".ct("};
        }
        // Each snippet becomes a list entry through CommonHelpers.addListItem, and then the whole
        // list is handed to the tips ListView in one set call.
        if (tips != null) {
            ArrayList list = new ArrayList<>();
            int length = tips.length;
            for (int i = 0; i < length; i++) CommonHelpers.addListItem(tips[i], list);
            ((ListView) fragment.getMRoot().findViewById(R.id.listTips)).set(list);
        }
        fragment.setTitle(text);
        fragment.setView(fragment.getMRoot());
        return Unit.INSTANCE;
    }
}
