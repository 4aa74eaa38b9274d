// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. GeckoPreferenceController: engine preferences, kept in a map.
package org.mozilla.geckoview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeckoPreferenceController {
    static final Map<String, Object> PREFS = new ConcurrentHashMap<>();

    public static GeckoResult<Void> setGeckoPref(String pref, Object value, int branch) {
        PREFS.put(pref, value);
        return GeckoResult.fromValue(null);
    }

    public static GeckoResult<Void> clearGeckoUserPref(String pref) {
        PREFS.remove(pref);
        return GeckoResult.fromValue(null);
    }
}
