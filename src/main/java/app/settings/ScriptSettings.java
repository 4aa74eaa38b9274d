/*
 * Turns web scripts on or off: the flag is saved under a fixed key in the "webscript" store,
 * copied into WebScriptCache.loaded and passed in a WebScriptLoader to App.Companion.globalScope.
 */
package app.settings;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.WebScriptCache;
import cn.obsavan.apps.utils.WebScriptLoader;

import org.jetbrains.annotations.NotNull;

public final class ScriptSettings {
    @NotNull
    public static PrefStore scriptStore() {
        // Builds a new PrefStore on each call; instances share data because they use the same file
        // name.
        return new PrefStore("webscript");
    }

    public static void setEnabled(boolean v) {
        scriptStore().putBoolean("启用", v);
        WebScriptCache.loaded = v;
        App.Companion.globalScope(new WebScriptLoader(v));
    }
}
