/*
 * Receives a dialog or permission result and runs the action when the result is acceptable. Kind 0
 * takes the typed password and unlocks the private space. Any other kind takes a Boolean and runs
 * the action only when it is true, otherwise it shows a missing-permission toast.
 */
package cn.obsavan.apps;

import cn.obsavan.mbrowser.R;

import functions.Action;
import functions.ValueCallback2;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class PasswordCallback implements functions.ValueCallback2 {
    public final int kind;
    public final functions.Action action;

    public PasswordCallback(int kind, functions.Action action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke(Object v) {
        switch (this.kind) {
            case 0:
                functions.Action action = this.action;
                String str = (String) v;
                str.getClass();
                // Surrounding whitespace is trimmed before hashing, so " 1234 " checks the same as
                // "1234".
                if (PrivateSpace.checkPassword(StringsKt.trim((CharSequence) str).toString())) {
                    PrivateSpace.unlocked = true;
                    PrivateSpace.unlockCount++;
                    action.invoke();
                } else {
                    App.Companion.toastRes(R.string.密码错误);
                }
                return Unit.INSTANCE;
            default:
                functions.Action action2 = this.action;
                if (((Boolean) v).booleanValue()) {
                    action2.invoke();
                } else {
                    App.Companion.toastRes(R.string.无文件读写权限);
                }
                return Unit.INSTANCE;
        }
    }
}
