// Stand-in for GeckoView (org.mozilla.geckoview, a browser engine no registry here serves): a plain replacement
// with only the members the app calls. WebExtension: an installed add-on's id, address and manifest data, and
// the delegates the app binds to it; an Action's click is handed to its extension's action delegate.
package org.mozilla.geckoview;

import android.graphics.Bitmap;

public class WebExtension {
    public final String id;
    public final String location;
    public final boolean isBuiltIn;
    public final MetaData metaData;
    ActionDelegate actionDelegate;
    TabDelegate tabDelegate;

    public WebExtension(String location, String id, boolean isBuiltIn, MetaData metaData) {
        this.location = location;
        this.id = id;
        this.isBuiltIn = isBuiltIn;
        this.metaData = metaData;
    }

    public void setActionDelegate(ActionDelegate delegate) {
        actionDelegate = delegate;
    }

    public void setTabDelegate(TabDelegate delegate) {
        tabDelegate = delegate;
    }

    /**
     * These fields are plain mutable values with defaults (enabled, an empty icon, empty
     * permission lists), and the controller stub writes to them; in GeckoView they are final and
     * filled in by the engine.
     */
    public static class MetaData {
        public String name;
        public String version;
        public String description;
        public String fullDescription;
        public String baseUrl;
        public String optionsPageUrl;
        public boolean enabled = true;
        public Image icon = new Image(null);
        public @androidx.annotation.NonNull String[] requiredPermissions = new String[0];
        public @androidx.annotation.NonNull String[] requiredOrigins = new String[0];
        public @androidx.annotation.NonNull String[] requiredDataCollectionPermissions = new String[0];
        public @androidx.annotation.NonNull String[] optionalPermissions = new String[0];
        public @androidx.annotation.NonNull String[] grantedOptionalPermissions = new String[0];
        public @androidx.annotation.NonNull String[] grantedOptionalOrigins = new String[0];
    }

    /** An add-on's icon; without an engine there is only the bitmap it was given, if any. */
    public static class Image {
        private final Bitmap bitmap;

        public Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public GeckoResult<Bitmap> getBitmap(int size) {
            if (bitmap == null) return GeckoResult.fromException(new IllegalStateException("no icon"));
            return GeckoResult.fromValue(Bitmap.createScaledBitmap(bitmap, size, size, true));
        }
    }

    public static class Action {
        final WebExtension extension;
        public final String title;
        public final Boolean enabled;

        public Action(WebExtension extension, String title, Boolean enabled) {
            this.extension = extension;
            this.title = title;
            this.enabled = enabled;
        }

        /** Fills what this Action leaves unset from the default one. */
        public Action withDefault(Action defaultValue) {
            return new Action(extension, title != null ? title : defaultValue.title,
                    enabled != null ? enabled : defaultValue.enabled);
        }

        /** The user clicked the button: its extension is asked for its popup. */
        public void click() {
            // Here a click goes straight to the action delegate's onTogglePopup, drops its result
            // and does nothing without a delegate; in GeckoView the click is passed to the
            // extension in the engine.
            if (extension != null && extension.actionDelegate != null) {
                extension.actionDelegate.onTogglePopup(extension, this);
            }
        }
    }

    public interface ActionDelegate {
        default void onBrowserAction(WebExtension extension, GeckoSession session, Action action) {
        }

        default void onPageAction(WebExtension extension, GeckoSession session, Action action) {
        }

        default GeckoResult<GeckoSession> onOpenPopup(WebExtension extension, Action action) {
            return null;
        }

        default GeckoResult<GeckoSession> onTogglePopup(WebExtension extension, Action action) {
            return null;
        }
    }

    public static class CreateTabDetails {
        public final String url;
        public final Boolean active;

        public CreateTabDetails(String url, Boolean active) {
            this.url = url;
            this.active = active;
        }
    }

    public static class UpdateTabDetails {
        public final String url;
        public final Boolean active;

        public UpdateTabDetails(String url, Boolean active) {
            this.url = url;
            this.active = active;
        }
    }

    public interface TabDelegate {
        default GeckoResult<GeckoSession> onNewTab(WebExtension source, CreateTabDetails createDetails) {
            return null;
        }

        default void onOpenOptionsPage(WebExtension source) {
        }
    }

    public interface SessionTabDelegate {
        default GeckoResult<AllowOrDeny> onCloseTab(WebExtension source, GeckoSession session) {
            return GeckoResult.deny();
        }

        default GeckoResult<AllowOrDeny> onUpdateTab(WebExtension source, GeckoSession session, UpdateTabDetails details) {
            return GeckoResult.deny();
        }
    }

    /** The per-session delegates of each extension. */
    public static class SessionController {
        /**
         * The delegate is stored on the extension itself, so it replaces the one set through
         * WebExtension.setActionDelegate and is shared by every session; GeckoView keeps a
         * session's action delegate apart from the extension's default one.
         */
        public void setActionDelegate(WebExtension extension, ActionDelegate delegate) {
            extension.actionDelegate = delegate;
        }

        public void setTabDelegate(WebExtension extension, SessionTabDelegate delegate) {
            sessionTabDelegates.put(extension.id, delegate);
        }

        final java.util.Map<String, SessionTabDelegate> sessionTabDelegates = new java.util.HashMap<>();
        final java.util.Map<String, MessageDelegate> messageDelegates = new java.util.HashMap<>();

        public void setMessageDelegate(WebExtension extension, MessageDelegate delegate, String nativeApp) {
            messageDelegates.put(extension.id + "/" + nativeApp, delegate);
        }

        public MessageDelegate getMessageDelegate(WebExtension extension, String nativeApp) {
            return messageDelegates.get(extension.id + "/" + nativeApp);
        }
    }

    /** Messages an extension's content script sends to the app. */
    public interface MessageDelegate {
        default GeckoResult<Object> onMessage(String nativeApp, Object message, MessageSender sender) {
            return null;
        }
    }

    public static class MessageSender {
        public final WebExtension webExtension;
        public final GeckoSession session;
        public final String url;

        public MessageSender(WebExtension webExtension, GeckoSession session, String url) {
            this.webExtension = webExtension;
            this.session = session;
            this.url = url;
        }
    }

    public static class PermissionPromptResponse {
        public final Boolean isPermissionsGranted;
        public final Boolean isPrivateModeGranted;
        public final Boolean isTechnicalAndInteractionDataGranted;

        public PermissionPromptResponse(Boolean isPermissionsGranted, Boolean isPrivateModeGranted,
                                        Boolean isTechnicalAndInteractionDataGranted) {
            this.isPermissionsGranted = isPermissionsGranted;
            this.isPrivateModeGranted = isPrivateModeGranted;
            this.isTechnicalAndInteractionDataGranted = isTechnicalAndInteractionDataGranted;
        }
    }

    public static class InstallException extends Exception {
        public final int code;
        public final String extensionName;

        public InstallException(int code, String extensionName, String message) {
            super(message);
            this.code = code;
            this.extensionName = extensionName;
        }
    }
}
