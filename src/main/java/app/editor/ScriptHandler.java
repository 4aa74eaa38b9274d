/*
 * Acts on an MkItemView in one of two modes. Mode 0 receives source text, parses it into an E3Node
 * and sets that as the view's code. Any other mode receives a menu index and, for index 0, opens a
 * text input dialog whose result goes to a CallbackDispatcher in mode 9 on the same view.
 */
package app.editor;

import app.player.CallbackDispatcher;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.nr19.jian.token.E3Node;
import functions.ValueCallback2;
import kotlin.Unit;

public final class ScriptHandler implements ValueCallback2 {
    public final int mode;
    public final MkItemView owner;

    public ScriptHandler(MkItemView mkItemView, int i) {
        this.mode = i;
        this.owner = mkItemView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                String p0 = (String) obj;
                E3Node node = new E3Node(p0);
                owner.setCode(node);
                return Unit.INSTANCE;
            default:
                // Indexes other than 0 fall through and do nothing.
                int intValue = ((Integer) obj).intValue();
                MkItemView mkItemView = owner;
                if (intValue == 0) {
                    String string2 = App.Companion.getString2(R.string.文本);
                    DialogUtils2.showInputDialog(string2, string2, "", 1, new CallbackDispatcher(mkItemView, 9)::invoke);
                }
                return Unit.INSTANCE;
        }
    }
}
