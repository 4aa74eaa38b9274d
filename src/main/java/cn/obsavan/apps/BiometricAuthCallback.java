/*
 * Turns BiometricPrompt outcomes into the private-space unlock state that
 * PrivateSpace.authenticate relies on. A success sets the shared unlock flag and runs onSuccess.
 * Pressing the negative button switches to the password dialog, whose PasswordCallback unlocks the
 * same way. Cancellations run onFailure quietly, and other errors show the error text first.
 */
package cn.obsavan.apps;

import androidx.biometric.BiometricPrompt;

import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import functions.Action;

import kotlin.Unit;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final Action<Unit> onSuccess;
    public final Action<Unit> onFailure;

    public BiometricAuthCallback(Action<Unit> onSuccess, Action<Unit> onFailure) {
        super();
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult p0) {
        // Same two updates PasswordCallback makes after a correct password, so later authenticate
        // calls skip any prompt.
        PrivateSpace.unlocked = true;
        PrivateSpace.unlockCount++;
        onSuccess.invoke();
    }

    @Override
    public void onAuthenticationError(final int code, final CharSequence errString) {
        // 13: the negative button ("use password") was pressed
        if (code == 13) {
            DialogUtils2.showMultiLineInput(
                    App.Companion.getString2(R.string.私密空间),
                    App.Companion.getString2(R.string.请输入密码),
                    new PasswordCallback(0, onSuccess)
            );
        } else if (code == 10 || code == 5) {
            // Codes 10 and 5 are BiometricPrompt's user-cancelled and cancelled errors, so these
            // fail without a toast.
            onFailure.invoke();
        } else {
            App.Companion.toast(errString.toString());
            onFailure.invoke();
        }
    }
}
