/*
 * Callback bound to an ExIfView. Kind 0 handles a click on a view by toggling the owner's open
 * state. Any other kind takes an Integer menu index and either switches the branch mode or passes
 * the owner to its delete listener.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.extend.studio.coder.editor.token.ExIf;
import cn.nr19.jian.token.ENodes;

import functions.ValueCallback2;

import kotlin.Unit;

public final class ExIfAction implements ValueCallback2 {
    public final int kind;
    public final ExIfView owner;

    public ExIfAction(ExIfView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                ((View) obj).getClass();
                owner.toggleOpen();
                return Unit.INSTANCE;
            default:
                int intValue = (Integer) obj;
                ExIfView viewCondition = owner;
                // Index 0 shows MODE_IF0 with no condition, and 1 shows MODE_IF1 with an empty
                // ENodes condition. Index 2 hands the owner to delItemClickListener, and other
                // indexes do nothing.
                if (intValue != 0) {
                    if (intValue != 1) {
                        if (intValue == 2) {
                            viewCondition.delItemClickListener.invoke(viewCondition);
                        }
                    } else {
                        ExIf.Companion.getClass();
                        viewCondition.showMode(new ENodes(), ExIf.MODE_IF1);
                    }
                } else {
                    ExIf.Companion.getClass();
                    viewCondition.showMode(null, ExIf.MODE_IF0);
                }
                return Unit.INSTANCE;
        }
    }
}
