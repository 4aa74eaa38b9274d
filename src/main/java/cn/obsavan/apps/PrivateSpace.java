/*
 * Guards the private space with a salted SHA-256 password and an optional biometric prompt. The
 * password is stored as two setup strings: a random salt and the hash of salt plus password.
 * Values kept under older keys are migrated on each check. authenticate picks the route: an
 * unlocked session, first-time setup, the biometric prompt or the password dialog. It also hides
 * or shows bookmark trees.
 */
package cn.obsavan.apps;

import app.settings.SetupPrefs;

import app.text.StrFormat;

import app.ui.CallbackDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.MultiActionFunction;
import cn.obsavan.mbrowser.R;

import functions.Action;
import functions.ValueCallback2;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class PrivateSpace {
    /**
     * Process-wide session flag; once true, authenticate runs onSuccess with no prompt. It is
     * volatile so a write is seen by every thread that reads it.
     */
    public static volatile boolean unlocked = false;
    public static volatile int unlockCount = 0;

    public static String sha256Hex(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] mBytes = str.getBytes(Charsets.UTF_8);
            mBytes.getClass();
            // Each digest byte is turned into text by this function, and the pieces are joined
            // with no separator, prefix or suffix.
            ValueCallback2 multiActionFunction = new MultiActionFunction(3);
            StringBuilder out = new StringBuilder();
            out.append("");
            int i3 = 0;
            for (byte bB : instance.digest(mBytes)) {
                i3++;
                if (i3 > 1) {
                    out.append((CharSequence) "");
                }
                out.append((CharSequence) multiActionFunction.invoke(Byte.valueOf(bB)));
            }
            out.append((CharSequence) "");
            return out.toString();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static boolean hasPassword() {
        migrateLegacyPassword();
        String setupString = SetupPrefs.getSetupString("私密空间_密", "");
        setupString.getClass();
        return setupString.length() > 0;
    }

    public static boolean checkPassword(String input) {
        String setupString;
        migrateLegacyPassword();
        setupString = SetupPrefs.getSetupString("私密空间_盐", "");
        String setupString2 = SetupPrefs.getSetupString("私密空间_密", "");
        setupString.getClass();
        // Both salt and hash must be non-empty; otherwise every input is rejected.
        if (setupString.length() != 0) {
            setupString2.getClass();
            if (setupString2.length() != 0) {
                // Hashes the salt followed by the input, the same order savePassword uses.
                return sha256Hex(setupString + input).equals(setupString2);
            }
        }
        return false;
    }

    public static void ensurePassword(Action onSuccess) {
        // hasPassword runs the legacy migration first, so an old password counts as set.
        if (hasPassword()) {
            onSuccess.invoke();
            return;
        }
        DialogUtils2.showMultiLineInput(
                App.Companion.getString2(R.string.设置私密空间密码),
                App.Companion.getString2(R.string.隐藏密码须为4到8位数字),
                new CallbackDispatcher(onSuccess, 14)::invoke
        );
    }

    public static void setBookmarkHidden(long id, boolean hidden) {
        Bookmark bookmark = LitePal.find(Bookmark.class, id);
        if (bookmark != null) {
            bookmark.setHidden(hidden);
            bookmark.save();
            // Type 15 is a folder: apply the same state to everything filed under it
            if (bookmark.getType() == 15) {
                // Recursing into each child folder gives a whole tree the same hidden state; for
                // example, showing a folder also shows its subfolders' bookmarks.
                Iterator iterator = StrFormat.findIterator(LitePal.where("catalog=?", String.valueOf(id)), Bookmark.class);
                while (iterator.hasNext()) {
                    setBookmarkHidden(((Bookmark) iterator.next()).getId(), hidden);
                }
            }
        }
    }

    public static void savePassword(String input) {
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        // A UUID with its dashes removed gives a 32-character salt that is new on every save, so
        // the same password stores a different hash each time.
        String strO = StringsKt.replace(uuid, "-", "", false);
        SetupPrefs.putSetupString("私密空间_盐", strO);
        SetupPrefs.putSetupString("私密空间_密", sha256Hex(strO + input));
    }

    public static void authenticate(@NotNull final Action onSuccess, @NotNull final Action onFailure) {
        final AppCompatActivity appCompatActivity;
        // Checked first, so once the space is unlocked neither biometrics nor a password is
        // requested.
        if (unlocked) {
            onSuccess.invoke();
            return;
        }
        if (!hasPassword()) {
            // With no password yet, the setup dialog is shown instead; onFailure is not passed on
            // this path.
            ensurePassword(new androidx.camera.camera2.pipe.core.d(1, onSuccess));
            return;
        }
        // Biometrics are used only when the setting is on (default true), an activity exists and a
        // weak biometric can authenticate; otherwise control falls through to the password dialog.
        if (SetupPrefs.getSetupBoolean("私密空间_指纹", true)) {
            appCompatActivity = App.Companion.getInstance().getActivity();
            if (appCompatActivity != null && BiometricManager.from(appCompatActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                // The activity is read again before the prompt is built; if it is gone, onFailure
                // runs and no dialog is shown.
                AppCompatActivity appCompatActivity2 = App.Companion.getInstance().getActivity();
                if (appCompatActivity2 == null) {
                    onFailure.invoke();
                    return;
                }
                BiometricPrompt biometricPrompt = new BiometricPrompt(appCompatActivity2, ContextCompat.getMainExecutor(appCompatActivity2), new BiometricAuthCallback(onSuccess, onFailure));
                // The negative button set here produces error code 13 in BiometricAuthCallback,
                // which opens the password dialog.
                BiometricPrompt.PromptInfo bmtPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(App.Companion.getString2(R.string.私密空间))
                        .setSubtitle(App.Companion.getString2(R.string.验证以进入私密空间))
                        .setNegativeButtonText(App.Companion.getString2(R.string.使用密码))
                        .setAllowedAuthenticators(255)
                        .build();
                bmtPromptInfo.getClass();
                biometricPrompt.authenticate(bmtPromptInfo);
                return;
            }
        }
        // A wrong password here only shows a toast, so onFailure is never called on this path.
        DialogUtils2.showMultiLineInput(
                App.Companion.getString2(R.string.私密空间),
                App.Companion.getString2(R.string.请输入密码),
                new PasswordCallback(0, onSuccess)
        );
    }

    // Copies a password stored under the old "隐藏空间" keys to the current keys
    public static void migrateLegacyPassword() {
        String setupString = SetupPrefs.getSetupString("私密空间_密", "");
        setupString.getClass();
        // An existing current password is never overwritten.
        if (setupString.length() > 0) {
            return;
        }
        String setupString2 = SetupPrefs.getSetupString("隐藏空间_密", "");
        String setupString3 = SetupPrefs.getSetupString("隐藏空间_盐", "");
        setupString2.getClass();
        // Only a non-empty legacy hash is copied, and its salt is copied with it even if the salt
        // is empty.
        if (setupString2.length() != 0) {
            SetupPrefs.putSetupString("私密空间_密", setupString2);
            SetupPrefs.putSetupString("私密空间_盐", setupString3);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
