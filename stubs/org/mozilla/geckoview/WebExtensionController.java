// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. WebExtensionController: keeps the list of installed add-ons in memory.
// No add-on package is read: an install asks the prompt delegate, then records an extension named by its address
// and tells the add-on manager delegate.
package org.mozilla.geckoview;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebExtensionController {
    private final GeckoRuntime runtime;
    private final Map<String, WebExtension> installed = new LinkedHashMap<>();
    private PromptDelegate promptDelegate;
    private AddonManagerDelegate addonManagerDelegate;
    private final Map<GeckoSession, Boolean> activeTabs = new java.util.WeakHashMap<>();

    WebExtensionController(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public static class EnableSource {
        public static final int USER = 1;
        public static final int APP = 2;
    }

    public interface PromptDelegate {
        default GeckoResult<WebExtension.PermissionPromptResponse> onInstallPromptRequest(
                WebExtension extension, String[] permissions, String[] origins, String[] dataCollectionPermissions) {
            return null;
        }

        default GeckoResult<AllowOrDeny> onOptionalPrompt(
                WebExtension extension, String[] permissions, String[] origins, String[] dataCollectionPermissions) {
            return null;
        }

        default GeckoResult<AllowOrDeny> onUpdatePrompt(
                WebExtension currentlyInstalled, String[] newPermissions, String[] newOrigins, String[] newDataCollectionPermissions) {
            return null;
        }
    }

    public interface AddonManagerDelegate {
        default void onInstalling(WebExtension extension) {
        }

        default void onInstalled(WebExtension extension) {
        }

        default void onInstallationFailed(WebExtension extension, WebExtension.InstallException installException) {
        }

        default void onReady(WebExtension extension) {
        }
    }

    public void setPromptDelegate(PromptDelegate delegate) {
        promptDelegate = delegate;
    }

    public void setAddonManagerDelegate(AddonManagerDelegate delegate) {
        addonManagerDelegate = delegate;
    }

    public synchronized GeckoResult<List<WebExtension>> list() {
        return GeckoResult.fromValue(new ArrayList<>(installed.values()));
    }

    private static WebExtension.MetaData metaFor(String uri) {
        WebExtension.MetaData meta = new WebExtension.MetaData();
        String seg = Uri.parse(uri).getLastPathSegment();
        meta.name = seg != null ? seg : uri;
        meta.baseUrl = uri;
        return meta;
    }

    public GeckoResult<WebExtension> install(String uri) {
        return install(uri, null);
    }

    public GeckoResult<WebExtension> install(String uri, String installMethod) {
        // The address doubles as the id, so installing one address twice replaces the earlier
        // record; GeckoView takes the id from the add-on itself.
        WebExtension ext = new WebExtension(uri, uri, false, metaFor(uri));
        GeckoResult<WebExtension.PermissionPromptResponse> answer = promptDelegate == null ? null
                : promptDelegate.onInstallPromptRequest(ext, ext.metaData.requiredPermissions,
                ext.metaData.requiredOrigins, ext.metaData.requiredDataCollectionPermissions);
        if (answer == null) answer = GeckoResult.fromValue(new WebExtension.PermissionPromptResponse(true, false, false));
        return answer.then(r -> {
            if (r == null || !Boolean.TRUE.equals(r.isPermissionsGranted)) {
                WebExtension.InstallException e = new WebExtension.InstallException(-100, ext.metaData.name, "cancelled");
                if (addonManagerDelegate != null) addonManagerDelegate.onInstallationFailed(ext, e);
                return GeckoResult.fromException(e);
            }
            if (addonManagerDelegate != null) addonManagerDelegate.onInstalling(ext);
            synchronized (this) {
                installed.put(ext.id, ext);
            }
            if (addonManagerDelegate != null) {
                addonManagerDelegate.onInstalled(ext);
                addonManagerDelegate.onReady(ext);
            }
            return GeckoResult.fromValue(ext);
        });
    }

    public synchronized GeckoResult<WebExtension> ensureBuiltIn(String uri, String id) {
        WebExtension ext = installed.get(id);
        if (ext == null) {
            ext = new WebExtension(uri, id, true, metaFor(uri));
            installed.put(id, ext);
        }
        return GeckoResult.fromValue(ext);
    }

    /**
     * No AddonManagerDelegate call is made on removal, unlike GeckoView, which reports the
     * add-on's uninstalling and uninstalled steps.
     */
    public synchronized GeckoResult<Void> uninstall(WebExtension extension) {
        installed.remove(extension.id);
        return GeckoResult.fromValue(null);
    }

    /**
     * source is ignored here, and one call sets enabled; GeckoView passes the source on to the
     * engine.
     */
    public GeckoResult<WebExtension> enable(WebExtension extension, int source) {
        extension.metaData.enabled = true;
        return GeckoResult.fromValue(extension);
    }

    public GeckoResult<WebExtension> disable(WebExtension extension, int source) {
        extension.metaData.enabled = false;
        return GeckoResult.fromValue(extension);
    }

    /**
     * allowed is ignored and nothing changes, while GeckoView turns private browsing on or off for
     * the add-on.
     */
    public GeckoResult<WebExtension> setAllowedInPrivateBrowsing(WebExtension extension, boolean allowed) {
        return GeckoResult.fromValue(extension);
    }

    /**
     * Only the permissions are added: origins and data collection permissions are ignored and no
     * prompt is shown, whereas GeckoView grants the origins too.
     */
    public synchronized GeckoResult<WebExtension> addOptionalPermissions(String extensionId, String[] permissions,
                                                                         String[] origins, String[] dataCollectionPermissions) {
        WebExtension ext = installed.get(extensionId);
        if (ext == null) return GeckoResult.fromException(new IllegalArgumentException(extensionId));
        List<String> granted = new ArrayList<>(java.util.Arrays.asList(ext.metaData.grantedOptionalPermissions));
        for (String p : permissions) if (!granted.contains(p)) granted.add(p);
        ext.metaData.grantedOptionalPermissions = granted.toArray(new String[0]);
        return GeckoResult.fromValue(ext);
    }

    public synchronized void setTabActive(GeckoSession session, boolean active) {
        activeTabs.put(session, active);
    }
}
