package app.renroto;

import org.jetbrains.annotations.NotNull;

public interface ScriptLogger {
    void onMessage(@NotNull String str);

    void onEvent(int i, @NotNull String str, @NotNull String str2, @NotNull String str3);

    void onError(@NotNull String str);

    // Bit 2 of the mask selects the default for i, bit 4 the default for str2
    static void onEventDefaults(ScriptLogger logger, String str, int i, String str2, int mask) {
        if ((mask & 2) != 0) {
            i = 0;
        }
        if ((mask & 4) != 0) {
            str2 = "";
        }
        // str3 is always empty, and no mask bit lets a caller supply it.
        String str3 = "";
        // The order changes on forwarding: i goes first and str second.
        logger.onEvent(i, str, str2, str3);
    }
}
